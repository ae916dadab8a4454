/*
 * Builds a TextoFragment with the company's name, a blank line, and then its description.
 */
package br.com.quanoza.fragment;

import br.com.quanoza.dto.EmpresaDTO;

/**
 * The company's name and description.
 */
public class EmpresaSobreFragment extends TextoFragment {

    public static EmpresaSobreFragment newInstance(EmpresaDTO empresa) {
        // A null description becomes empty, so the text ends after the blank line instead of
        // showing "null".
        String descricao = empresa.getDescricao() == null ? "" : empresa.getDescricao();
        return comTexto(new EmpresaSobreFragment(), empresa.getNome() + "\n\n" + descricao);
    }
}
