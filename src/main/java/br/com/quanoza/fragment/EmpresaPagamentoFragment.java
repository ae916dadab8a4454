/*
 * Builds a TextoFragment that lists the names of the cards the company accepts.
 */
package br.com.quanoza.fragment;

import br.com.quanoza.dto.CartaoDTO;
import br.com.quanoza.dto.EmpresaDTO;

/**
 * The cards that the company accepts, one a line.
 */
public class EmpresaPagamentoFragment extends TextoFragment {

    public static EmpresaPagamentoFragment newInstance(EmpresaDTO empresa) {
        StringBuilder cartoes = new StringBuilder();
        for (CartaoDTO cartao : empresa.getCartoes()) {
            cartoes.append(cartao.getNome()).append('\n');
        }
        // trim drops the newline after the last name, so names A and B give "A\nB"; no cards give
        // an empty text.
        return comTexto(new EmpresaPagamentoFragment(), cartoes.toString().trim());
    }
}
