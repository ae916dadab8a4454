/*
 * Labels each category row with its name and leaves the tap to a subclass, whose abrir
 * ListaAdapter calls with the tapped category.
 */
package br.com.quanoza.adapter;

import android.content.Context;

import br.com.quanoza.dto.CategoriaDTO;

import java.util.List;

/**
 * The benefit categories; a tap chooses the category.
 */
public abstract class CategoriaAdapter extends ListaAdapter<CategoriaDTO> {

    public CategoriaAdapter(Context context, List<CategoriaDTO> categorias) {
        super(categorias);
    }

    @Override
    protected CharSequence texto(CategoriaDTO categoria) {
        return categoria.getNome();
    }

    @Override
    protected abstract void abrir(CategoriaDTO categoria);
}
