/*
 * Holds only the card's name, which is read through its getter.
 */
package br.com.quanoza.dto;

/**
 * A card (form of payment) that a company accepts.
 */
public class CartaoDTO {

    private String nome;

    public String getNome() {
        return nome;
    }
}
