/*
 * Labels each benefit row with its name. The subclass decides what a tap does through abrir, which
 * ListaAdapter calls.
 */
package br.com.quanoza.adapter;

import android.content.Context;

import br.com.quanoza.dto.VantagemDTO;

import java.util.List;

/**
 * The club's benefits; a tap uses the benefit.
 */
public abstract class VantagemAdapter extends ListaAdapter<VantagemDTO> {

    public VantagemAdapter(Context context, List<VantagemDTO> vantagens) {
        super(vantagens);
    }

    @Override
    protected CharSequence texto(VantagemDTO vantagem) {
        return vantagem.getNome();
    }

    @Override
    protected abstract void abrir(VantagemDTO vantagem);
}
