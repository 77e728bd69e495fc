package com.melvevik.lickjungle.bluesconcepts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.VideoView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PerformanceActivityTest {

    private static Activity open() {
        // The quality is static state that the activity reads in setup, so it is set before the
        // build.
        PerformanceActivity.SetHighQ(3);
        return Robolectric.buildActivity(PerformanceActivity.class).setup().get();
    }

    /** With no copy of the performance video the download dialog opens; the options menu switches to the tab view. */
    @Test
    public void noCopyOpensDownloadDialog() {
        Activity a = open();
        // The dialog is shown during setup, so it is already the latest.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertNotNull(d.findViewById(R.id.downloadbutton));
        shadowOf(a).clickMenuItem(R.id.menu_switchviewmenu);
        assertEquals(LickNotesActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9000)); // the tab view's 8 s snackbar for lick 0 ends here
    }

    /** Seek bar at 40 seeks a prepared video to 40% of its length. */
    @Test
    public void seekBarSeeks() {
        Activity a = open();
        VideoView video = a.findViewById(R.id.videoView1);
        // The shadow never prepares the video by itself, so the length is set and onPrepared is
        // called here.
        shadowOf(video).setDuration(200000);
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        SeekBar bar = a.findViewById(R.id.seekPosition);
        bar.setProgress(40);
        // The seek is made on release, so onStopTrackingTouch is called directly. 40% of 200000 ms
        // is 80000 ms.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(80000, video.getCurrentPosition());
    }

    /** The challenge text opens its dialog, whose button opens the challenge page. */
    @Test
    public void challengeButtonOpensPage() {
        Activity a = open();
        a.findViewById(R.id.textChallenge).performClick();
        // This lets the dialog that was posted by the click appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowDialog.getLatestDialog().findViewById(R.id.downloadBT).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(a.getString(R.string.webamparosoftchallenge), i.getDataString());
    }

    /** A lick past the last is clamped before it reaches the main menu. */
    @Test
    public void setCurrentLickHandsOnClamped() {
        // Lick 22 is the last one, so 99 is clamped to 22.
        PerformanceActivity.SetCurrentLick(99);
        assertEquals(22, (int) ReflectionHelpers.getStaticField(MainMenuActivity.class, "currentlick"));
    }
}
