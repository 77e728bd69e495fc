package com.melvevik.lickjungle.bluesconcepts;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The preferences that the splash (forcesd) and the download dialogs (alwaysdownload) read.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All settings come from the preferences XML; this class adds no handling of its own.
        addPreferencesFromResource(R.xml.preferences);
    }
}
