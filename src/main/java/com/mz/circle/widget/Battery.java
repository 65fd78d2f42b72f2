package com.mz.circle.widget;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Main window: shows the settings that Status reads, starts and binds Status, and has it rebuild
 * its notification when one of them changes.
 */
public class Battery extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final RestartService connection = new RestartService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        Intent service = new Intent(this, Status.class);
        startService(service);
        bindService(service, this.connection, BIND_AUTO_CREATE);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Status writes its history to the same preferences; only this screen's settings reload it.
        if (findPreference(key) != null && this.connection.biService != null) {
            this.connection.biService.reloadSettings();
        }
    }

    @Override
    protected void onDestroy() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        unbindService(this.connection);
        super.onDestroy();
    }
}
