/*
 * Lists the module kinds by short code and resolves a ModuloDTO's type string to one of them.
 */
package br.com.quanoza.enums;

import br.com.quanoza.dto.ModuloDTO;

/**
 * The kinds of module that the home screen has a button for.
 */
public enum TipoModuloEnum {
    ME, CAGE, LI, AS, FO, TU, ED, FG, RV, GE, GR, EI, LL, PE, CVC, CAI, CVF, CVPR, CVV, CVS, SOI, TE, CL, CSH, VO, VOI;

    /**
     * The kind of a module, or null when the app does not know it.
     */
    public static TipoModuloEnum of(ModuloDTO modulo) {
        // A linear scan with case-sensitive equals; a null tipo matches nothing and gives null,
        // while a null modulo throws on getTipo.
        for (TipoModuloEnum tipo : values()) {
            if (tipo.name().equals(modulo.getTipo())) {
                return tipo;
            }
        }
        return null;
    }
}
