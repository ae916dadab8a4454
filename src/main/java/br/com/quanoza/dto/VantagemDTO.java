/*
 * Describes a benefit by id and name; its flag decides whether its use needs an amount, which
 * VantagemUsoRB carries.
 */
package br.com.quanoza.dto;

/**
 * A benefit of the club; pedirValorDesconto asks for the purchase amount before its use.
 */
public class VantagemDTO {

    private Long id;
    private String nome;
    private boolean pedirValorDesconto;

    public Long getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public boolean isPedirValorDesconto() {
        return pedirValorDesconto;
    }
}
