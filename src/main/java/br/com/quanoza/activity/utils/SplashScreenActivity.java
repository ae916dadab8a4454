package br.com.quanoza.activity.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;

import br.com.quanoza.R;
import br.com.quanoza.activity.InicioActivity;
import br.com.quanoza.client.ClientApi;
import br.com.quanoza.components.TotelBaseActivity;
import br.com.quanoza.dto.ParceiroDTO;
import br.com.quanoza.to.ContaLoginTO;
import br.com.quanoza.util.SessaoUtil;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Configuration;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Classe que representa a splash screen inicial
 */

public class SplashScreenActivity extends TotelBaseActivity {
    /**
     * Request code passed to the Play update flow so its result can be told apart from other
     * activity results.
     */
    private static final int ATUALIZACAO_APP = 158;

    //This is the timeOut for splash screen
    public static int SPLASH_TIME_OUT = 1000;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        mContext = getApplicationContext();

        // The update check is asynchronous; the delayed partner request below is scheduled
        // whatever it finds.
        checkUpdates();

        // intialize the firebase
        initFirebase();

        // init bugsnag
        initBugsnag();

        //Setando o tempo do splash
        new Handler().postDelayed(() -> ClientApi.get(mContext).parceiro().enqueue(new Callback<ParceiroDTO>() {
            @Override
            public void onResponse(Call<ParceiroDTO> call, Response<ParceiroDTO> response) {
                // Only a successful response stores the partner and goes on; an HTTP error or a
                // network failure opens the connection screen. The body is stored as returned,
                // even if null.
                if (response.isSuccessful()) {
                    ParceiroDTO parceiroDTO = response.body();
                    SessaoUtil.setParceiro(getApplicationContext(), parceiroDTO);
                    // Remote config is fetched only after the partner is stored, so the start
                    // screen opens with both in place.
                    fetchRemoteConfigs();
                } else {
                    abrirManutencao();
                }
            }

            @Override
            public void onFailure(Call<ParceiroDTO> call, Throwable t) {
                abrirManutencao();
            }
        }), SPLASH_TIME_OUT);
    }

    /**
     * Any exception while creating the manager or asking for update info is swallowed, so startup
     * never stops here.
     */
    private void checkUpdates() {
        try {
            AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(mContext);

            // Verifica se há atualização disponível na loja
            Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

            appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
                try {
                    // IMMEDIATE is preferred over FLEXIBLE; if neither type is allowed, no flow
                    // starts and the splash continues.
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                        // Request the update.
                        if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, SplashScreenActivity.this, ATUALIZACAO_APP);
                        } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, SplashScreenActivity.this, ATUALIZACAO_APP);
                        }
                    }
                } catch (IntentSender.SendIntentException sendException) {
                    Bugsnag.notify(sendException);
                }
            });

        } catch (Exception exTop) {
            // não faz nada...
        }
    }

    /**
     * User metadata holds only booleans (stored login present, remember flag, token present) plus
     * a fixed partner id, never the login or token itself.
     */
    private void initBugsnag() {
        Configuration config = new Configuration("YOUR_BUGSNAG_API_KEY");
        config.setPersistUser(true);

        // metadados referentes ao usuário
        ContaLoginTO contaLogin = SessaoUtil.getClubeLogin(mContext);
        config.addMetadata("user", "exists", contaLogin != null);
        config.addMetadata("user", "partner", "c6948b49-6117-4f34-a406-8195d34b5497");

        if (contaLogin != null) {
            // The remember flag is added only when a stored login exists.
            config.addMetadata("user", "remember", contaLogin.isLembrar());
        }

        config.addMetadata("user", "auth", StringUtils.isNotBlank(SessaoUtil.getContaTokenAuth(mContext)));

        config.setReleaseStage("production");

        // All metadata is set on the configuration before start, so it is included from the first
        // report.
        Bugsnag.start(this, config);
    }

    private void initFirebase() {
        // initializes the firebase/google play services
        FirebaseApp.initializeApp(this);
        // With auto-init on, the messaging token is generated without an explicit request.
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        // guarda os valores relativo ao token do firebase e chave hash para depois enviar ao servidor
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            // On failure the previously stored token is kept.
            if (task.isSuccessful()) {
                // Get new Instance ID token
                String token = task.getResult();

                // atualiza o token do firebase
                SessaoUtil.setTokenFirebase(mContext, token);
            }
        });

    }

    /**
     * The start screen opens whether the fetch succeeds or fails; activate() runs only on success,
     * otherwise the values already active are kept.
     */
    private void fetchRemoteConfigs() {
        long cacheExpiration = 3600; // 1 hour in seconds.

        // With a debugger attached, cacheExpiration is set to 0, so each fetch will
        // retrieve values from the service.
        if (Debug.isDebuggerConnected()) {
            cacheExpiration = 0;
        }

        // cacheExpirationSeconds is set to cacheExpiration here, indicating the next fetch request
        // will use fetch data from the Remote Config service, rather than cached parameter values,
        // if cached parameter values are more than cacheExpiration seconds old.
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        mFirebaseRemoteConfig.activate();
                    }

                    // abre a tela de início mesmo se a busca falhar
                    abrirInicio();
                });
    }

    private void abrirInicio() {
        Intent intent = new Intent(this, InicioActivity.class);
        startActivity(intent);
        // finish() removes the splash from the back stack so Back does not return to it.
        finish();
    }

    private void abrirManutencao() {
        Intent intent = new Intent(this, ConexaoActivity.class);
        // Marks the connection screen as opened during startup; the splash finishes so it is not
        // resumed behind it.
        intent.putExtra("startup", true);
        startActivity(intent);
        finish();
    }
}
