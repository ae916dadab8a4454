/*
 * Base for the app's single-text lists. The view type picks a ProgressBar for a null entry and a
 * text row otherwise; binding fills the row from texto and wires the tap to abrir. Subclasses
 * choose the row view through criarLinha.
 */
package br.com.quanoza.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Rows of a list, one text each; a null item is the loading row. A tap on a row calls abrir.
 * The adapter shows the caller's own list, so the caller notifies each change.
 */
public abstract class ListaAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int CARREGANDO = 0;
    private static final int ITEM = 1;

    /**
     * The caller's list itself, not a copy: entries added or removed by the caller change what is
     * shown once the caller notifies the adapter.
     */
    private final List<T> itens;

    protected ListaAdapter(List<T> itens) {
        this.itens = itens;
    }

    protected abstract CharSequence texto(T item);

    /**
     * Does nothing by default, so rows of adapters that don't override it ignore taps.
     */
    protected void abrir(T item) {
    }

    /**
     * Any override must return a TextView, because onBindViewHolder casts itemView to one.
     */
    protected TextView criarLinha(ViewGroup parent) {
        return (TextView) LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    @Override
    public int getItemViewType(int position) {
        return itens.get(position) == null ? CARREGANDO : ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(viewType == CARREGANDO ? new ProgressBar(parent.getContext()) : criarLinha(parent)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final T item = itens.get(position);
        // Loading rows are left unbound, so texto and abrir never receive null.
        if (item != null) {
            TextView linha = (TextView) holder.itemView;
            linha.setText(texto(item));
            linha.setOnClickListener(v -> abrir(item));
        }
    }

    @Override
    public int getItemCount() {
        return itens.size();
    }
}
