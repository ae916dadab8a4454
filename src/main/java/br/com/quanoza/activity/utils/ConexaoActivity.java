/*
 * Shows the connection-error layout with a single retry button.
 */
package br.com.quanoza.activity.utils;

import android.content.Intent;
import android.os.Bundle;

import br.com.quanoza.R;
import br.com.quanoza.components.TotelBaseActivity;

/**
 * Tells that the server can't be reached. Retrying starts the app again when this screen was
 * opened during startup ("startup" extra); otherwise it goes back to the screen that opened it.
 */
public class ConexaoActivity extends TotelBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conexao);

        findViewById(R.id.tentar_novamente).setOnClickListener(v -> {
            // With the startup extra, a new SplashScreenActivity runs startup again; without it,
            // finishing alone reveals the screen underneath.
            if (getIntent().getBooleanExtra("startup", false)) {
                startActivity(new Intent(this, SplashScreenActivity.class));
            }
            // Runs in both cases, so this error screen never stays on the stack after a retry.
            finish();
        });
    }
}
