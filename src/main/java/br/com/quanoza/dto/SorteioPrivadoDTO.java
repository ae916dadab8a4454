/*
 * Holds one coupon code as a string, with no setter.
 */
package br.com.quanoza.dto;

/**
 * A coupon that the member holds.
 */
public class SorteioPrivadoDTO {

    private String cupom;

    public String getCupom() {
        return cupom;
    }
}
