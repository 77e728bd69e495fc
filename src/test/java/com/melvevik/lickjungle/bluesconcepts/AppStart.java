/*
 * Walks the app's launch path under Robolectric and prints what it finds instead of asserting. It
 * starts the activity named by the launcher intent and fires the splash clip's prepared and
 * completion listeners by hand. It then starts the activity the splash asked for and prints each
 * gallery tile's drawable resource name and each drawer item's title. Each step needs the one
 * before it, and launchActivity turns an intent's component into a built, set-up activity.
 */
package com.melvevik.lickjungle.bluesconcepts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.Menu;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.VideoView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start (README): Robolectric plays the device. It launches the app as Android does and prints
 * what the main menu shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = launchActivity(launch);
        System.out.println("Launcher: " + splash.getClass().getSimpleName());

        // The device plays the splash clip to its end, with a picture.
        VideoView clip = splash.findViewById(R.id.surfaceView1);
        System.out.println("Splash clip: " + shadowOf(clip).getVideoURIString());
        MediaPlayer player = new MediaPlayer();
        // Gives the shadow player a video width of 1280 before the prepared listener reads it.
        ReflectionHelpers.setField(Shadow.extract(player), "videoWidth", 1280);
        shadowOf(clip).getOnPreparedListener().onPrepared(player);
        shadowOf(clip).getOnCompletionListener().onCompletion(player);

        // The completion listener is expected to have started the next activity; if none was
        // started, the intent is null and launchActivity fails on getComponent().
        Activity menu = launchActivity(shadowOf(splash).getNextStartedActivity());
        System.out.println("Screen: " + menu.getClass().getSimpleName());
        Gallery gallery = menu.findViewById(R.id.gallery1);
        for (int i = 0; i < gallery.getAdapter().getCount(); i++) {
            ImageView tile = (ImageView) gallery.getAdapter().getView(i, null, gallery);
            // getCreatedFromResId gives the drawable resource that the adapter used for this tile.
            int res = shadowOf(tile.getDrawable()).getCreatedFromResId();
            System.out.println("  tile " + i + ": " + menu.getResources().getResourceEntryName(res));
        }
        Menu drawer = ((NavigationView) menu.findViewById(R.id.navigation)).getMenu();
        for (int i = 0; i < drawer.size(); i++) {
            System.out.println("  drawer: " + drawer.getItem(i).getTitle());
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity launchActivity(Intent intent) throws ClassNotFoundException {
        // Loads the class named by the intent's component; the cast cannot be checked at runtime,
        // hence the suppression above.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
