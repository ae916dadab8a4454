/*
 * Captures the host context and the Firebase instances in onAttach, so they are set before
 * onCreate and usable by subclasses from then on. The class also keeps at most one progress dialog
 * at a time and offers navigation helpers that open an activity, a Custom Tab or an external
 * browser.
 */
package br.com.quanoza.components;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;

import br.com.quanoza.activity.conta.ContaAtualizarDadosActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Base of the app's fragments: the host context, analytics, remote config and the shared screen
 * actions.
 */
public class TotelBaseFragment extends Fragment {

    protected Context mContext;
    protected FirebaseAnalytics mFirebaseAnalytics;
    protected FirebaseRemoteConfig mFirebaseRemoteConfig;
    private ProgressDialog dialogProgress;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    }

    /**
     * Goes through the host activity. When the host isn't a TotelBaseActivity, or getActivity
     * returns null after the fragment is detached, nothing is shown.
     */
    protected void avisoSair() {
        avisoSair(getActivity());
    }

    protected void avisoSair(Activity activity) {
        if (activity instanceof TotelBaseActivity) {
            ((TotelBaseActivity) activity).avisoSair();
        }
    }

    protected void showDialogProgress() {
        // Any earlier dialog is dismissed first, so a second call never leaves the old one on
        // screen without a reference.
        dismissDialogProgress();
        // Indeterminate and not cancellable, it stays up until dismissDialogProgress runs.
        dialogProgress = ProgressDialog.show(mContext, null, null, true, false);
    }

    protected void dismissDialogProgress() {
        if (dialogProgress != null && dialogProgress.isShowing()) {
            dialogProgress.dismiss();
        }
        // The reference is cleared even when the dialog wasn't showing, so a later dismiss does
        // nothing.
        dialogProgress = null;
    }

    /**
     * Opens the screen where the member completes the registration data.
     */
    protected void exibeAtualizarDados(Context context) {
        exibeTela(context, ContaAtualizarDadosActivity.class);
    }

    protected void exibeTela(Context context, Class<? extends Activity> tela) {
        exibeTela(new Intent(context, tela));
    }

    protected void exibeTela(Intent intent) {
        startActivity(intent);
    }

    protected void abrirNavegadorInterno(String url, Context context) {
        new CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(url));
    }

    protected void abrirNavegadorExterno(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
