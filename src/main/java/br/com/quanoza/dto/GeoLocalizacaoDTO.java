/*
 * Holds a latitude and a longitude as nullable Doubles; isValid is the check to pass before using
 * them.
 */
package br.com.quanoza.dto;

/**
 * The device's last known position.
 */
public class GeoLocalizacaoDTO {

    private Double latitude;
    private Double longitude;

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    /**
     * Both coordinates are present and on the globe.
     */
    public boolean isValid() {
        // Bounds are inclusive: latitude 90 with longitude -180 passes, latitude 90.5 fails.
        return latitude != null && longitude != null
                && Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180;
    }
}
