/*
 * Pairs a ModuloGrupoDTO with the buttons built for its modules; both are fixed at construction.
 */
package br.com.quanoza.dto;

import br.com.quanoza.to.BotaoModuloTO;

import java.util.List;

/**
 * A section of the home screen: a menu group and the buttons of its modules.
 */
public class SeparadorModel {

    private final ModuloGrupoDTO grupo;
    private final List<BotaoModuloTO> botoes;

    /**
     * The list is kept as given, not copied, so later changes to it show through getBotoes.
     */
    public SeparadorModel(ModuloGrupoDTO grupo, List<BotaoModuloTO> botoes) {
        this.grupo = grupo;
        this.botoes = botoes;
    }

    public ModuloGrupoDTO getGrupo() {
        return grupo;
    }

    public List<BotaoModuloTO> getBotoes() {
        return botoes;
    }
}
