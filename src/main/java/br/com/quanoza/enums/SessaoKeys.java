/*
 * Each constant's name is the SharedPreferences key that SessaoUtil uses, so renaming a constant
 * leaves its stored value unreachable.
 */
package br.com.quanoza.enums;

/**
 * The keys of the values that SessaoUtil keeps.
 */
public enum SessaoKeys {
    PARCEIRO,
    PARAMETRO,
    FUNCIONALIDADES,
    FUNCIONALIDADES_MAP,
    TOKEN_FIREBASE,
    CONTA_TOKEN_AUTH,
    CLUBE_LOGIN,
    GEO_LOCALIZACAO,
    LOG_ACAO,
    PARAMETROS_BUSCA,
    PARAMETROS_BUSCA_CLUBE,
    APP_REVIEW
}
