/*
 * Builds LickNotesActivity under Robolectric, idles, and checks that its Google and second ad
 * banners both end up gone.
 */
package com.melvevik.lickjungle.bluesconcepts;

import static com.melvevik.lickjungle.bluesconcepts.LickNotesActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** After no fill both banners are gone, and without consent the Google banner is dropped. */
    @Test
    public void bannersEndHidden() {
        Activity a = Robolectric.buildActivity(LickNotesActivity.class).setup().get();
        idle(1000);
        // Reads the activity's private ads field and that object's mAdView by reflection, so
        // renaming either field breaks this assert.
        assertNull(ReflectionHelpers.getField(ReflectionHelpers.getField(a, "ads"), "mAdView"));
        assertEquals(View.GONE, a.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.amazonadview).getVisibility());
    }
}
