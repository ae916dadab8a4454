/*
 * Shows the settings screen built from the settings XML resource and attaches behaviour to two of
 * its entries. The dark-mode switch changes the app-wide night mode, or is hidden when AppUtils
 * reports that dark mode isn't allowed. The notification entry opens the system app-details screen
 * instead of storing a value.
 */
package br.com.quanoza.activity.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import br.com.quanoza.R;
import br.com.quanoza.util.AppUtils;

public class SettingsFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Load the preferences from an XML resource
        setPreferencesFromResource(R.xml.settings, rootKey);

        // findPreference returns null when the XML has no entry with this key, so both blocks
        // below are skipped safely in that case.
        Preference enableDarkMode = findPreference("enable_dark_mode");
        if (enableDarkMode != null) {
            if (AppUtils.allowDarkMode()) {
                enableDarkMode.setOnPreferenceChangeListener((preference, newValue) -> {
                    // newValue is the switch's boxed Boolean, and comparing it with true gives
                    // false for anything other than Boolean.TRUE. When on, the app follows the
                    // system theme rather than forcing night mode; when off, it forces light mode.
                    if (newValue.equals(true)) {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                    } else {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    }
                    // Returning true lets the preference save the new switch state; false would
                    // reject the change.
                    return true;
                });
            } else {
                enableDarkMode.setVisible(false);
            }
        }

        Preference openAppNotificationSettings = findPreference("switch_push");
        if (openAppNotificationSettings != null) {
            openAppNotificationSettings.setOnPreferenceClickListener(preference -> {
                // The click opens the system settings page for the package named in the URI, so
                // the user manages notifications there.
                Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.setData(Uri.fromParts("package", "br.com.quanoza.associacao.sp.itatiba", null));

                startActivity(i);
                return true;
            });
        }
    }
}
