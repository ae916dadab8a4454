/*
 * Builds each section row in code as a vertical LinearLayout holding a heading TextView and an
 * inner RecyclerView. On binding, the inner list gets a fresh ModuloAdapter over that section's
 * buttons. The outer list holds the sections and the inner lists hold the buttons.
 */
package br.com.quanoza.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.quanoza.R;
import br.com.quanoza.dto.SeparadorModel;

import java.util.List;

/**
 * The sections of the home screen: each shows its group's name over its module buttons.
 */
public class MenuSecaoAdapter extends RecyclerView.Adapter<MenuSecaoAdapter.SecaoHolder> {

    private final List<SeparadorModel> secoes;
    private final Context context;

    public MenuSecaoAdapter(List<SeparadorModel> secoes, Context context) {
        this.secoes = secoes;
        this.context = context;
    }

    /**
     * Keeps the heading and the inner list so that binding need not search the row's children.
     */
    static class SecaoHolder extends RecyclerView.ViewHolder {
        final TextView titulo;
        final RecyclerView botoes;

        SecaoHolder(LinearLayout secao, TextView titulo, RecyclerView botoes) {
            super(secao);
            this.titulo = titulo;
            this.botoes = botoes;
        }
    }

    @Override
    public SecaoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout secao = new LinearLayout(context);
        secao.setOrientation(LinearLayout.VERTICAL);
        // RecyclerView.LayoutParams are needed because the row is a direct child of the outer
        // RecyclerView. A WRAP_CONTENT height lets the section grow with its buttons.
        secao.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView titulo = new TextView(context);
        TextViewCompat.setTextAppearance(titulo, R.style.TextAppearance_MaterialComponents_Headline6);
        // setPadding takes raw pixels, not dp, so the spacing shrinks on denser screens.
        titulo.setPadding(16, 24, 16, 8);

        RecyclerView botoes = new RecyclerView(context);
        botoes.setLayoutManager(new LinearLayoutManager(context));
        // With nested scrolling off, the inner list scrolls along with the outer one instead of on
        // its own.
        botoes.setNestedScrollingEnabled(false);

        secao.addView(titulo);
        secao.addView(botoes);
        return new SecaoHolder(secao, titulo, botoes);
    }

    @Override
    public void onBindViewHolder(SecaoHolder holder, int position) {
        SeparadorModel secao = secoes.get(position);
        holder.titulo.setText(secao.getGrupo().getNome());
        // A new adapter is set on every bind, so a recycled row never keeps another section's
        // buttons.
        holder.botoes.setAdapter(new ModuloAdapter(context, secao.getBotoes()));
    }

    @Override
    public int getItemCount() {
        return secoes.size();
    }
}
