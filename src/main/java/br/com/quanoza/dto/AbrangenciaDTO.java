/*
 * Gson fills the fields directly; the class offers getters only.
 */
package br.com.quanoza.dto;

/**
 * A city that the benefits club covers; its uuid is the area of the club's searches.
 */
public class AbrangenciaDTO {

    private String uuid;
    private String nome;

    public String getUuid() {
        return uuid;
    }

    public String getNome() {
        return nome;
    }
}
