/*
 * Checks that the first item of the home screen's toolbar menu opens the settings screen. It also
 * checks that the dark-mode preference toggles the app's default night mode, and that the push
 * preference opens the system's details page for this app.
 */
package br.com.quanoza;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceFragmentCompat;

import br.com.quanoza.activity.InicioActivity;
import br.com.quanoza.activity.utils.ConfiguracoesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ConfiguracoesTest extends Apoio {

    @Test
    public void menuDoInicioAbreAsConfiguracoes() {
        Toolbar barra = Robolectric.buildActivity(InicioActivity.class).setup().get().findViewById(R.id.action_bar);
        // The menu fills in after setup, so the test waits for items before invoking the first
        // one.
        esperar(() -> barra.getMenu().size() > 0);

        Intent aberta = abertaAo(() -> barra.getMenu().performIdentifierAction(barra.getMenu().getItem(0).getItemId(), 0));
        assertEquals("ConfiguracoesActivity", tela(aberta));
    }

    @Test
    public void modoEscuroENotificacoes() {
        ConfiguracoesActivity tela = Robolectric.buildActivity(ConfiguracoesActivity.class).setup().get();
        PreferenceFragmentCompat configuracoes = (PreferenceFragmentCompat) tela.getSupportFragmentManager().findFragmentById(android.R.id.content);

        // The first click sets MODE_NIGHT_NO and the second restores MODE_NIGHT_FOLLOW_SYSTEM, so
        // the two asserts depend on this order.
        configuracoes.findPreference("enable_dark_mode").performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        configuracoes.findPreference("enable_dark_mode").performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());

        // abertaAo waits for the intent the click starts; its data is the package: scheme followed
        // by the app's id.
        Intent aberta = abertaAo(() -> configuracoes.findPreference("switch_push").performClick());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, aberta.getAction());
        assertEquals("package:br.com.quanoza.associacao.sp.itatiba", aberta.getDataString());
    }
}
