/*
 * A request body with a single amount; BigDecimal keeps money values exact.
 */
package br.com.quanoza.rb;

import java.math.BigDecimal;

/**
 * The body of a benefit's use: the purchase amount, or null when none is asked.
 */
public class VantagemUsoRB {

    private BigDecimal valor;

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }
}
