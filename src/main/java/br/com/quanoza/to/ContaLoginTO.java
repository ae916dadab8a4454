/*
 * SessaoUtil.getClubeLogin reads this from the session; only the remember flag is exposed.
 */
package br.com.quanoza.to;

/**
 * The stored club login; lembrar is the member's "remember me".
 */
public class ContaLoginTO {

    private boolean lembrar;

    public boolean isLembrar() {
        return lembrar;
    }
}
