/*
 * Holds only the partner's name, read back through SessaoUtil.getParceiro.
 */
package br.com.quanoza.dto;

/**
 * The partner (the association) that this app belongs to.
 */
public class ParceiroDTO {

    private String nome;

    public String getNome() {
        return nome;
    }
}
