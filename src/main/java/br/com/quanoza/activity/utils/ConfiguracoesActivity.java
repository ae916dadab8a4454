/*
 * Puts SettingsFragment in as the whole content, only when there is no saved state, so that after
 * recreation the restored fragment is kept and no duplicate is added.
 */
package br.com.quanoza.activity.utils;

import android.os.Bundle;

import br.com.quanoza.components.TotelBaseActivity;

/**
 * The settings screen, whose content is SettingsFragment.
 */
public class ConfiguracoesActivity extends TotelBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }
}
