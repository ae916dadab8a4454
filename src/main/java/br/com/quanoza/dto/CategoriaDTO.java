/*
 * A category as the server sends it: an id, and the name that CategoriaAdapter shows.
 */
package br.com.quanoza.dto;

public class CategoriaDTO {

    private Long id;
    private String nome;

    public Long getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }
}
