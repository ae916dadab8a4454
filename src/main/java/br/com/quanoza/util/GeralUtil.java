/*
 * Holds a single static parser for amounts typed as text.
 */
package br.com.quanoza.util;

import java.math.BigDecimal;

public final class GeralUtil {

    private GeralUtil() {
    }

    /**
     * Reads an amount written the Brazilian way, as MoneyTextWatcher writes it ("R$ 1.234,56"):
     * the currency sign and the thousands dots are dropped and the comma is the decimal point.
     * Blank or unreadable text gives null.
     */
    public static BigDecimal parseBigDecimal(String texto) {
        // Example: "12,5" becomes 12.5; "abc" strips to empty and gives null; "1,2,3" becomes
        // "1.2.3", which BigDecimal rejects, so the result is null.
        String numero = texto == null ? "" : texto.replaceAll("[^0-9,]", "").replace(',', '.');
        if (numero.isEmpty()) {
            return null;
        }
        try {
            return new BigDecimal(numero);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
