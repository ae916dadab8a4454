/*
 * Base class for the Robolectric tests. The first instance creates a ServidorApi on the port read
 * from R.string.api_url and keeps it in a static field for every later test. Each instance clears
 * the server's recorded logs and usos, so assertions see only the current test's requests. The
 * other helpers work on the paused main looper and on Robolectric's shadows: they wait for
 * conditions, read started intents and the latest alert, and walk view trees for texts.
 */
package br.com.quanoza;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.quanoza.util.SessaoUtil;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.ServidorApi;

/**
 * What the app's tests share: the API stand-in on the port of R.string.api_url, started once,
 * and waiting on the main looper for the server's answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Apoio {

    /**
     * Static, so one server serves every test in the JVM; the first constructor creates it.
     */
    protected static ServidorApi api;

    protected final Application app = RuntimeEnvironment.getApplication();

    protected Apoio() {
        try {
            if (api == null) {
                api = new ServidorApi(porta());
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // JUnit creates a new instance for each test method, so clearing here scopes the records
        // to one test.
        api.logs.clear();
        api.usos.clear();
    }

    /**
     * URI.getPort returns -1 when the URL names no port, so api_url must carry an explicit one.
     */
    protected int porta() {
        return URI.create(app.getString(R.string.api_url)).getPort();
    }

    /**
     * Writes the token where SessaoUtil.getContaTokenAuth reads it, so later app code that reads
     * the session finds it.
     */
    protected void entrar(String token) {
        SessaoUtil.setContaTokenAuth(app, token);
    }

    /** Runs the main looper, its clock too, until the condition holds; at most ten seconds. */
    protected static void esperar(BooleanSupplier condicao) {
        // Each round advances the looper clock by 20 ms, running posted and delayed work that is
        // due, then sleeps 10 ms of real time so work on other threads can finish and post its
        // results; 1000 rounds give 10 s of real sleep and 20 s of looper time.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condicao.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Fails the test instead of returning, so callers may rely on the condition having held.
        fail("condition not reached");
    }

    /**
     * Robolectric removes the intent it returns, so each call gives the next started activity, or
     * null when none is queued.
     */
    protected Intent proxima() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The alert shown last, if the dialog shown last is one, and its message. */
    protected static AlertDialog dialogo() {
        // Idles first, so dialogs posted to the main looper are shown before the latest one is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    protected static String mensagem() {
        // android.R.id.message is the platform id of an alert's message view; the result is null
        // when there is no alert or no message view.
        TextView mensagem = dialogo() == null ? null : dialogo().findViewById(android.R.id.message);
        return mensagem == null ? null : mensagem.getText().toString();
    }

    /** The screen that the action opens. */
    protected Intent abertaAo(Runnable acao) {
        // An intent queued before the action would be returned first, so earlier intents must be
        // taken with proxima beforehand.
        acao.run();
        // A one-element array lets the lambda store the intent it polled, since locals captured by
        // a lambda must be effectively final.
        Intent[] aberta = new Intent[1];
        esperar(() -> (aberta[0] = proxima()) != null);
        return aberta[0];
    }

    /** Pulls the list down to refresh it, as its SwipeRefreshLayout tells its listener. */
    protected static void puxar(View lista) {
        try {
            // mListener is SwipeRefreshLayout's private listener field; the list's direct parent
            // must be the SwipeRefreshLayout, and calling onRefresh directly skips the gesture and
            // the spinner.
            Field ouvinte = SwipeRefreshLayout.class.getDeclaredField("mListener");
            ouvinte.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) ouvinte.get(lista.getParent())).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static String tela(Intent intent) {
        // Example: the component br.com.quanoza.activity.utils.ConfiguracoesActivity gives
        // ConfiguracoesActivity, since the greedy pattern drops everything up to the last dot.
        return intent.getComponent() == null ? null : intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** The shown text view whose text is the given one. */
    protected static TextView achar(View view, String texto) {
        // Depth-first in preorder: the view itself, then each child in order; the first match
        // wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(texto)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView achado = achar(((ViewGroup) view).getChildAt(i), texto);
            if (achado != null) {
                return achado;
            }
        }
        return null;
    }

    /** The texts of the text views under a view, in order. */
    protected static List<String> textos(View view) {
        List<String> textos = new ArrayList<>();
        // Checks only the view's own visibility; a RecyclerView's children are only its laid-out
        // rows, so a list's texts cover the rows currently laid out.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            textos.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                textos.addAll(textos(((ViewGroup) view).getChildAt(i)));
            }
        }
        return textos;
    }
}
