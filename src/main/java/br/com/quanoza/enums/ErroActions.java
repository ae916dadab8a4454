/*
 * Ties each action to the integer id that a MensagemDTO carries; only one is defined.
 */
package br.com.quanoza.enums;

/**
 * The ids of the server's messages that lead to an action.
 */
public enum ErroActions {
    CADASTRO_INCOMPLETO(1);

    private final int id;

    ErroActions(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
