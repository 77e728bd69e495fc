/*
 * Checks ExternalLinks in two ways: through main menu clicks, which should start view intents
 * pointing at the right store, and through isLickAllowed's free-edition gate. The store test fakes
 * a Kindle Fire by rewriting Build.MANUFACTURER and Build.MODEL with reflection and restores both
 * afterwards.
 */
package com.melvevik.lickjungle.bluesconcepts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ExternalLinksTest {

    private static Uri open(MainMenuActivity menu, int item) {
        shadowOf(menu).clickMenuItem(item);
        // Takes the intent that the click started and fails unless it is a view intent.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData();
    }

    /** Review link goes to Amazon on a Kindle Fire, else Google Play; more apps opens the maker's page. */
    @Test
    public void reviewLinkByStoreAndMoreApps() {
        String manufacturer = Build.MANUFACTURER, model = Build.MODEL;
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // The expected package is the full edition's, read from the same string resource the
        // review link uses.
        String pkg = menu.getString(R.string.fullversion_packagename);
        try {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Amazon");
            // A model starting with KF, together with Amazon as the maker, counts as a Kindle
            // Fire.
            ReflectionHelpers.setStaticField(Build.class, "MODEL", "KFTT");
            Uri review = open(menu, R.id.menu_rateus);
            assertEquals("www.amazon.com", review.getHost());
            assertEquals(pkg, review.getQueryParameter("p"));
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
            ReflectionHelpers.setStaticField(Build.class, "MODEL", model);
        }
        // With the real values back, the same item gives the Google Play details link with the
        // package in id.
        Uri review = open(menu, R.id.menu_rateus);
        assertEquals("play.google.com", review.getHost());
        assertEquals(pkg, review.getQueryParameter("id"));
        Uri more = open(menu, R.id.menu_moreapps);
        assertEquals("play.google.com", more.getHost());
        assertEquals("/store/apps/developer", more.getPath());
    }

    /** Free edition gate: licks 1..maxFree pass, lick 0 only with the full-song flag, others never. */
    @Test
    public void freeEditionLickGate() {
        assertFalse(ExternalLinks.isLickAllowed(0, false, 4));
        assertTrue(ExternalLinks.isLickAllowed(0, true, 4));
        assertTrue(ExternalLinks.isLickAllowed(1, false, 4));
        assertTrue(ExternalLinks.isLickAllowed(4, false, 4));
        assertFalse(ExternalLinks.isLickAllowed(5, false, 4));
        // Lick -1 is outside 1..maxFree, and only lick 0 reads the flag, so true does not help.
        assertFalse(ExternalLinks.isLickAllowed(-1, true, 4));
    }

    /** A snackbar for a screen not yet created (null root) is skipped instead of crashing. */
    @Test
    public void snackBarWithoutViewIsSkipped() {
        // Passes when no exception is thrown: showSnackBarMessage returns at its null check before
        // Snackbar.make is reached.
        ExternalLinks.showSnackBarMessage(RuntimeEnvironment.getApplication(), null,
                R.string.free_getfullbutton, R.string.free_twovideos, 8000, 0);
    }
}
