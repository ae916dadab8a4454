/*
 * Shows each home-screen module as a full-width MaterialButton labelled with the module's name. A
 * tap calls the BotaoModuloTO's own onClick.
 */
package br.com.quanoza.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.quanoza.to.BotaoModuloTO;

import com.google.android.material.button.MaterialButton;

import java.util.List;

/**
 * The home screen's module buttons: each shows its module's name and runs its onClick.
 */
public class ModuloAdapter extends ListaAdapter<BotaoModuloTO> {

    public ModuloAdapter(Context context, List<BotaoModuloTO> botoes) {
        super(botoes);
    }

    @Override
    protected CharSequence texto(BotaoModuloTO botao) {
        return botao.getModulo().getNome();
    }

    @Override
    protected void abrir(BotaoModuloTO botao) {
        botao.onClick();
    }

    @Override
    protected TextView criarLinha(ViewGroup parent) {
        // MaterialButton is a TextView subclass, so it passes ListaAdapter's cast when the row is
        // bound.
        MaterialButton botao = new MaterialButton(parent.getContext());
        // The button takes the full width of the list and the height of its text.
        botao.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return botao;
    }
}
