/*
 * Wraps one page of results of any element type, together with the whole list's total and a flag
 * for further pages.
 */
package br.com.quanoza.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a list: total is the size of the whole list, mais tells whether pages follow.
 */
public class ResultadoPaginavelDTO<T> {

    private long total;
    private boolean mais;
    /**
     * Empty by default, so a page without results iterates without a null check.
     */
    private List<T> resultados = new ArrayList<>();

    public long getTotal() {
        return total;
    }

    public boolean isMais() {
        return mais;
    }

    public List<T> getResultados() {
        return resultados;
    }
}
