/*
 * Static, stateless helpers for screens. The error path runs from parseMsg, which turns a failed
 * Retrofit response into a MensagemDTO, to showAlertError, which shows a title and a text in an
 * alert.
 */
package br.com.quanoza.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import br.com.quanoza.R;
import br.com.quanoza.dto.MensagemDTO;

import com.google.gson.Gson;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Response;

public final class AppUtils {

    private AppUtils() {
    }

    /**
     * The system has a dark theme to follow from Android 10 on.
     */
    public static boolean allowDarkMode() {
        // VERSION_CODES.Q is API level 29.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        // With nothing focused, the decor view's window token still identifies the window, so the
        // keyboard is hidden anyway.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Drops the loading row (the null item) from a list and tells its adapter.
     */
    public static void removeLoading(List<?> lista, RecyclerView.Adapter<?> adapter) {
        // Only the first null is removed; indexOf gives -1 when there is none, and then the
        // adapter is not notified.
        int posicao = lista.indexOf(null);
        if (posicao >= 0) {
            // The list shrinks before the adapter is told, so the adapter's count already matches
            // when it handles the removal.
            lista.remove(posicao);
            adapter.notifyItemRemoved(posicao);
        }
    }

    /**
     * The server's message in the error body of a response; a generic one when there is none.
     */
    public static MensagemDTO parseMsg(Response<?> response) {
        MensagemDTO msg = null;
        // try-with-resources closes the error body, and any failure while reading or parsing it
        // falls back to the generic message below.
        try (ResponseBody corpo = response.errorBody()) {
            if (corpo != null) {
                msg = new Gson().fromJson(corpo.charStream(), MensagemDTO.class);
            }
        } catch (Exception e) {
            msg = null;
        }
        // The fallback's id is 0, which no ErroActions value uses, so it leads to no action.
        return msg != null ? msg : new MensagemDTO("Ops!", "Ocorreu um erro!");
    }

    public static void showAlertError(Activity activity, String titulo, String texto) {
        // A dialog shown on a finishing activity can fail for lack of a valid window, so nothing
        // is shown then.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity, R.style.TotelAlertDialog)
                .setTitle(titulo)
                .setMessage(texto)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
