/*
 * Describes one module of the app: its name, type string and url, and flags for internal handling
 * and GPS use, all read-only.
 */
package br.com.quanoza.dto;

/**
 * A module of the app; tipo is the name of its TipoModuloEnum.
 */
public class ModuloDTO {

    private Long id;
    private String nome;
    /**
     * TipoModuloEnum.of compares this by exact string with its constant names, so an unknown value
     * makes it return null.
     */
    private String tipo;
    private String url;
    private boolean interno;
    private boolean usaGps;

    public Long getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public String getTipo() {
        return tipo;
    }

    public String getUrl() {
        return url;
    }

    public boolean isInterno() {
        return interno;
    }

    public boolean isUsaGps() {
        return usaGps;
    }
}
