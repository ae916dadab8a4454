/*
 * Every screen gets Firebase Analytics and Remote Config instances in onCreate; subclasses can use
 * them after calling super.onCreate. avisoSair shows a warning dialog whose OK button clears the
 * stored token and opens ContaLoginActivity, leaving the current screen on the stack.
 */
package br.com.quanoza.components;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import br.com.quanoza.R;
import br.com.quanoza.activity.conta.ContaLoginActivity;
import br.com.quanoza.util.SessaoUtil;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Base of every screen: analytics and remote config, and the session-expired warning.
 */
public class TotelBaseActivity extends AppCompatActivity {

    protected FirebaseAnalytics mFirebaseAnalytics;
    protected FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    }

    /**
     * The server refused the stored token: OK clears it and opens the login screen.
     */
    public void avisoSair() {
        // Skips the dialog on a screen that is finishing, where showing a new window can fail.
        if (isFinishing()) {
            return;
        }
        // Not cancellable: Back and taps outside the dialog don't close it, so OK is the only way
        // out.
        new AlertDialog.Builder(this, R.style.TotelAlertDialog)
                .setTitle(R.string.aviso)
                .setMessage(R.string.sessao_expirada)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // The token is cleared before the login screen opens, so requests made from
                    // there carry no stale token.
                    SessaoUtil.setContaTokenAuth(this, null);
                    startActivity(new Intent(this, ContaLoginActivity.class));
                })
                .show();
    }
}
