/*
 * Stand-in for Firebase Remote Config, which no registry here serves: only the members that the
 * app calls. fetch() reads the values that the console would hold from remote_config.properties
 * (stubs/firebase, on the class path); activate() makes them the ones that getBoolean and getLong
 * return (false and 0 for a missing key).
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Properties;

/**
 * fetch ignores its minimum interval, unlike Firebase, which serves cached values until that
 * interval passes, and it reads the file before returning a task that has already finished.
 */
public final class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private Properties buscados = new Properties();
    private Properties ativos = new Properties();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        try (InputStream in = FirebaseRemoteConfig.class.getResourceAsStream("/remote_config.properties")) {
            if (in == null) {
                throw new FileNotFoundException("remote_config.properties");
            }
            Properties valores = new Properties();
            valores.load(in);
            buscados = valores;
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public synchronized Task<Boolean> activate() {
        boolean mudou = !ativos.equals(buscados);
        ativos = buscados;
        return Tasks.forResult(mudou);
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(ativos.getProperty(key));
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(ativos.getProperty(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
