/*
 * Chains two launches: the splash screen is built, abertaAo waits for the intent it starts, and
 * that intent's class is loaded by name and built with the same intent so its extras apply. Once
 * the screen shows more than two texts, its decor view is walked depth-first and printed.
 */
package br.com.quanoza;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.quanoza.activity.utils.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * Not part of the test suite: the README's start command. Starts the API stand-in, launches the
 * app from its splash screen in Robolectric (its host here), waits for the screen that the splash
 * opens and prints what it shows: the section titles, and the buttons in brackets.
 */
public class IniciarApp extends Apoio {

    /**
     * A 4000dp-tall screen lets lists lay out many more rows, so more of the screen reaches the
     * printout.
     */
    @Test
    @Config(qualifiers = "h4000dp")
    public void iniciar() throws Exception {
        Intent aberta = abertaAo(() -> Robolectric.buildActivity(SplashScreenActivity.class).setup());

        @SuppressWarnings("unchecked")
        Class<? extends Activity> tela = (Class<? extends Activity>) Class.forName(aberta.getComponent().getClassName());
        View raiz = Robolectric.buildActivity(tela, aberta).setup().get().getWindow().getDecorView();
        esperar(() -> textos(raiz).size() > 2);

        System.out.println("\n== " + tela.getSimpleName() + " ==");
        imprimir(raiz);
    }

    private static void imprimir(View view) {
        // isShown also requires every ancestor to be visible; empty texts are skipped, and a
        // Button, being a TextView, is printed in brackets.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            String texto = ((TextView) view).getText().toString();
            System.out.println(view instanceof Button ? "   [" + texto + "]" : texto);
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            imprimir(((android.view.ViewGroup) view).getChildAt(i));
        }
    }
}
