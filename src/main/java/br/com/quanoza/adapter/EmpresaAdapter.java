/*
 * Labels each company row with its name through ListaAdapter. Subclasses must supply abrir, which
 * is public here, so code outside the adapter can open a company the same way a tap does.
 */
package br.com.quanoza.adapter;

import android.content.Context;

import br.com.quanoza.dto.EmpresaResumidoVO;

import java.util.List;

/**
 * The companies of the guide's list; a tap opens the company.
 */
public abstract class EmpresaAdapter extends ListaAdapter<EmpresaResumidoVO> {

    public EmpresaAdapter(Context context, List<EmpresaResumidoVO> empresas) {
        super(empresas);
    }

    @Override
    protected CharSequence texto(EmpresaResumidoVO empresa) {
        return empresa.getNome();
    }

    @Override
    public abstract void abrir(EmpresaResumidoVO empresa);
}
