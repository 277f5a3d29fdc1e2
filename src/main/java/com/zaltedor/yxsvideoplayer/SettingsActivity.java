/*
 * Shows the preferences screen and reloads PlayerSettings whenever any preference changes. The
 * change listener is registered in onCreate and removed in onDestroy, so updates arrive only while
 * the activity exists.
 */
package com.zaltedor.yxsvideoplayer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.zaltedor.resources.Resources;

/**
 * Shows the settings and keeps PlayerSettings in step with them.
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(Resources.Xml.preferences);
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		// Unregistering here matches the registration in onCreate, so a destroyed activity gets no
		// more callbacks.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Every change reloads all settings, whichever key changed.
		PlayerSettings.load(this);
	}
}
