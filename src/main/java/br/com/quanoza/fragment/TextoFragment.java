/*
 * Shows one text in a padded, scrollable view. Subclasses build instances through comTexto, which
 * stores the text under the key "texto" in the arguments, and onCreateView reads it back from
 * there.
 */
package br.com.quanoza.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * A page that shows one text, the one given in its arguments.
 */
public class TextoFragment extends Fragment {

    /**
     * Keeping the text in the arguments bundle rather than in a field lets it survive the fragment
     * being recreated.
     */
    static <F extends TextoFragment> F comTexto(F fragment, CharSequence texto) {
        Bundle args = new Bundle();
        args.putCharSequence("texto", texto);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView texto = new TextView(inflater.getContext());
        // Padding is in raw pixels, not dp.
        texto.setPadding(32, 32, 32, 32);
        texto.setText(requireArguments().getCharSequence("texto"));

        ScrollView rolagem = new ScrollView(inflater.getContext());
        rolagem.addView(texto);
        return rolagem;
    }
}
