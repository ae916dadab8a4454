/*
 * Ties a home-screen button to its module, which is fixed at construction; each subclass supplies
 * what onClick does.
 */
package br.com.quanoza.to;

import br.com.quanoza.dto.ModuloDTO;

/**
 * A button of the home screen: its module, and what a tap does.
 */
public abstract class BotaoModuloTO {

    private final ModuloDTO modulo;

    public BotaoModuloTO(ModuloDTO modulo) {
        this.modulo = modulo;
    }

    public ModuloDTO getModulo() {
        return modulo;
    }

    public abstract void onClick();
}
