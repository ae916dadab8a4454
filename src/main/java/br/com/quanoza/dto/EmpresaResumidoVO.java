/*
 * Carries a company's id and name, read-only: nothing here sets them.
 */
package br.com.quanoza.dto;

/**
 * A company as the guide's list shows it.
 */
public class EmpresaResumidoVO {

    private Long id;
    private String nome;

    public Long getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }
}
