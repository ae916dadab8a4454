/*
 * Always reports exactly one item. Its text is set once, when the holder is created, so binding
 * has nothing to do. Setting this adapter on a RecyclerView shows the empty-result message in
 * place of the list.
 */
package br.com.quanoza.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.quanoza.R;

/**
 * Stands in for a list that came back empty: one row saying that nothing was found.
 */
public class MensagemNenhumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView mensagem = (TextView) LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        mensagem.setText(R.string.nenhum_registro);
        return new RecyclerView.ViewHolder(mensagem) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
