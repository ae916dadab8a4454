/*
 * Carries the server's answer for one company's details.
 */
package br.com.quanoza.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * A company of the guide with its opening hours and the cards it accepts; both lists are empty,
 * never null, when the server sends none.
 */
public class EmpresaDTO {

    private Long id;
    private String nome;
    private String descricao;
    /**
     * The initialisers run because Gson uses the implicit no-argument constructor; an explicit
     * null in the JSON would still overwrite them.
     */
    private List<String> horarios = new ArrayList<>();
    private List<CartaoDTO> cartoes = new ArrayList<>();

    public Long getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public String getDescricao() {
        return descricao;
    }

    public List<String> getHorarios() {
        return horarios;
    }

    public List<CartaoDTO> getCartoes() {
        return cartoes;
    }
}
