/*
 * Builds the settings screen, checks the default states of the forcesd and alwaysdownload check
 * boxes, and checks that a click on the second is written to the default shared preferences.
 */
package com.melvevik.lickjungle.bluesconcepts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** Both preferences show with their defaults and a click on alwaysdownload is stored. */
    @SuppressWarnings("deprecation")
    @Test
    public void showsBothPreferencesAndStoresAChange() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((CheckBoxPreference) settings.findPreference("forcesd")).isChecked());
        CheckBoxPreference always = (CheckBoxPreference) settings.findPreference("alwaysdownload");
        assertFalse(always.isChecked());
        // Passes a null view and uses the preference's order as the list position, which holds
        // only while no other row sits before it.
        settings.getListView().performItemClick(null, always.getOrder(), 0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("alwaysdownload", false));
    }
}
