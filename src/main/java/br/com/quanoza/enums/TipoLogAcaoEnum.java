/*
 * Saved in the session under its constant name, as SessaoUtil.setLogAcao writes it.
 */
package br.com.quanoza.enums;

/**
 * How a company was reached, as its details screen reports it: GC from the guide's list, ME from
 * a home button.
 */
public enum TipoLogAcaoEnum {
    GC,
    ME
}
