/*
 * Shows the app's preference screen. onCreate puts a SettingsFragment in the activity's content
 * area, and the fragment builds its rows from R.xml.preferences. While the fragment is resumed it
 * listens to the screen's SharedPreferences. A change to "daynight_mode" makes Application apply
 * the day/night mode at once; other keys are only stored.
 */
package com.torvirex.taximan;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

/**
 * Drawer row 4: the default preferences that Application reads at start (R.xml.preferences).
 * A new day/night mode is applied at once.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // replace, not add, leaves a single settings fragment in the content view, even when the
        // activity is recreated with a restored fragment already there.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    public static class SettingsFragment extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }

        @Override
        public void onResume() {
            super.onResume();
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            // Undoes the registration made in onResume, so a paused fragment gets no change
            // callbacks.
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // The constant comes first, so a null key (sent when the preferences are cleared on
            // newer Android releases) simply fails the test.
            if ("daynight_mode".equals(key)) {
                Application.getInstance().applyDayNight();
            }
        }
    }
}
