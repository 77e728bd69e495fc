/*
 * Drives the splash screen's VideoView by calling its shadow's prepared, completion and error
 * listeners by hand. Each call gets a MediaPlayer whose shadow reports a chosen video width. The
 * tests then read which clip URI is set, whether the main menu was started, the message's
 * visibility and the quality value the splash stored.
 */
package com.melvevik.lickjungle.bluesconcepts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static MediaPlayer player(int width) {
        MediaPlayer mp = new MediaPlayer();
        // Sets the shadow's private field by reflection so that getVideoWidth on this player
        // returns width; 0 is used for the failure paths.
        ReflectionHelpers.setField(Shadow.extract(mp), "videoWidth", width);
        return mp;
    }

    private static String clip(int raw) {
        // Builds the android.resource form, package/id, that the shadow keeps for a raw clip.
        return "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + raw;
    }

    /** Default forcesd probes splash1280; a played clip opens the main menu with quality 3. */
    @Test
    public void playedClipStartsMainMenuWithQuality3() {
        // Clears the static quality first, so the 3 asserted below cannot come from an earlier
        // test.
        MainMenuActivity.SetHighQ(-1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowVideoView video = shadowOf((VideoView) splash.findViewById(R.id.surfaceView1));
        assertEquals(clip(R.raw.splash1280), video.getVideoURIString());
        MediaPlayer mp = player(1280);
        // A 1280-wide prepare followed by completion is expected to start the main menu, finish
        // the splash and store quality 3.
        video.getOnPreparedListener().onPrepared(mp);
        video.getOnCompletionListener().onCompletion(mp);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(3, (int) ReflectionHelpers.getStaticField(MainMenuActivity.class, "highq"));
    }

    /** An error, then a completion without picture, walk down to splash640 and past it to the message. */
    @Test
    public void errorsWalkDownToMessage() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        VideoView view = splash.findViewById(R.id.surfaceView1);
        ShadowVideoView video = shadowOf(view);
        // An error on the first clip steps down to splash640 while the message stays hidden.
        video.getOnErrorListener().onError(player(0), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(clip(R.raw.splash640), video.getVideoURIString());
        assertEquals(View.GONE, splash.findViewById(R.id.textViewmsg).getVisibility());
        // A completion with width 0 then ends the probe: the message shows, the video is gone,
        // quality is 0 and no screen is started.
        video.getOnCompletionListener().onCompletion(player(0));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.textViewmsg).getVisibility());
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(0, (int) ReflectionHelpers.getField(splash, "highq"));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** A stored forcesd of false makes the probe start at splash1920 (quality 2). */
    @Test
    public void forcesdOffProbesFullHdClip() {
        // commit writes at once, before onCreate reads forcesd.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("forcesd", false).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(clip(R.raw.splash1920),
                shadowOf((VideoView) splash.findViewById(R.id.surfaceView1)).getVideoURIString());
    }
}
