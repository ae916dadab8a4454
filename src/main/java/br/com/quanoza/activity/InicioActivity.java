/*
 * Hosts InicioFragment as the whole content and adds one options-menu entry that opens
 * ConfiguracoesActivity.
 */
package br.com.quanoza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import br.com.quanoza.R;
import br.com.quanoza.activity.utils.ConfiguracoesActivity;
import br.com.quanoza.components.TotelBaseActivity;
import br.com.quanoza.fragment.InicioFragment;

/**
 * The home screen: the menu of modules, and the settings in its options menu.
 */
public class InicioActivity extends TotelBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and replacing it again would throw that state away.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new InicioFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.configuracoes).setOnMenuItemClickListener(item -> {
            startActivity(new Intent(this, ConfiguracoesActivity.class));
            return true;
        });
        // Returning true is what makes the options menu appear.
        return true;
    }
}
