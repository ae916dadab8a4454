/*
 * Names a menu group and holds its modules in list order.
 */
package br.com.quanoza.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of the home menu and its modules.
 */
public class ModuloGrupoDTO {

    private String nome;
    /**
     * Starts as an empty list, so a group built without modules iterates without a null check.
     */
    private List<ModuloDTO> modulos = new ArrayList<>();

    public String getNome() {
        return nome;
    }

    public List<ModuloDTO> getModulos() {
        return modulos;
    }
}
