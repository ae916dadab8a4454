/*
 * Starts on VantagemCategoriaFragment and swaps in VantagemListaFragment whenever a
 * VantagemCategoriaEvent or FidelidadeCategoriaEvent arrives on the default EventBus. The activity
 * listens only between onStart and onStop, so events posted while it is stopped are not handled
 * here.
 */
package br.com.quanoza.activity;

import android.os.Bundle;

import br.com.quanoza.components.TotelBaseActivity;
import br.com.quanoza.events.FidelidadeCategoriaEvent;
import br.com.quanoza.events.VantagemCategoriaEvent;
import br.com.quanoza.fragment.VantagemCategoriaFragment;
import br.com.quanoza.fragment.VantagemListaFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The benefits club: the categories first; choosing one or searching shows the benefits, with
 * the filter that the categories screen put in the session. Back returns to the categories.
 */
public class VantagemListaActivity extends TotelBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new VantagemCategoriaFragment()).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Pairs with the register in onStart; registering the same object twice without this
        // unregister would make EventBus throw.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onEvent(VantagemCategoriaEvent evento) {
        exibirVantagens();
    }

    @Subscribe
    public void onEvent(FidelidadeCategoriaEvent evento) {
        exibirVantagens();
    }

    private void exibirVantagens() {
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new VantagemListaFragment())
                .addToBackStack(null)
                .commit();
    }
}
