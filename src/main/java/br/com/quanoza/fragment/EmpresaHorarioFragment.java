/*
 * Builds a TextoFragment whose text is the company's hours joined by newlines; an empty list gives
 * an empty page.
 */
package br.com.quanoza.fragment;

import android.text.TextUtils;

import br.com.quanoza.dto.EmpresaDTO;

/**
 * The company's opening hours, one a line.
 */
public class EmpresaHorarioFragment extends TextoFragment {

    public static EmpresaHorarioFragment newInstance(EmpresaDTO empresa) {
        return comTexto(new EmpresaHorarioFragment(), TextUtils.join("\n", empresa.getHorarios()));
    }
}
