package com.melvevik.lickjungle.bluesconcepts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LickNotesActivityTest {

    /**
     * The activity reads the speed and current lick when it is created, so both are set before it
     * is built. Speed 2 is the normal speed the free edition allows. The 400 ms idle runs the work
     * the activity posts during setup.
     */
    static LickNotesActivity open(int lick) {
        LickNotesActivity.SetSpeed(2);
        LickNotesActivity.SetCurrentLick(RuntimeEnvironment.getApplication(), lick);
        LickNotesActivity a = Robolectric.buildActivity(LickNotesActivity.class).setup().get();
        idle(400);
        return a;
    }

    /**
     * This advances the paused main looper's clock and runs every task that falls due in that
     * time.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The view in v's tree showing text, or null. */
    static View find(View v, String text) {
        // contentEquals compares by characters, so a TextView whose getText is not a String still
        // matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    static void click(Activity a, String text) {
        // If no view shows the text, find returns null and this line throws.
        find(a.getWindow().getDecorView(), text).performClick();
    }

    static boolean shows(Activity a, int res) {
        return find(a.getWindow().getDecorView(), a.getString(res)) != null;
    }

    static int[] cursor(Activity a) {
        TabZoomView v = a.findViewById(R.id.TabView_lick);
        // Element 0 is the cursor's x in tab pixels and element 1 the show position; the tests
        // read 0 as the cursor hidden.
        return new int[] {ReflectionHelpers.getField(v, "mTracePos"), v.getShowPosition()};
    }

    /** The lick's tab image and title load, and the zoom fits the tab's height inside the pan limits. */
    @Test
    public void tabLoads() throws Exception {
        LickNotesActivity a = open(3);
        TabZoomView v = a.findViewById(R.id.TabView_lick);
        byte[] head = new byte[24];
        try (InputStream in = a.getAssets().open("lick3_tab.png")) {
            in.read(head);
        }
        // A PNG's IHDR chunk holds the width at bytes 16-19 and the height at 20-23, both
        // big-endian. Only the low two bytes are read, so this holds for sizes below 65536.
        int w = (head[18] & 255) << 8 | head[19] & 255, h = (head[22] & 255) << 8 | head[23] & 255;
        android.graphics.Bitmap bm = ReflectionHelpers.getField(v, "mBitmap");
        assertEquals(w, bm.getWidth());
        assertEquals(h, bm.getHeight());
        assertEquals(a.getString(R.string.lick3note_title), ((TextView) a.findViewById(R.id.textLick)).getText().toString());
        assertTrue("tab view has no height", v.getHeight() > 0);
        ZoomState s = ReflectionHelpers.getField(v, "mState");
        float q = v.getAspectQuotient().get(), zx = s.getZoomX(q);
        // q is the tab's aspect ratio divided by the view's. For example, a 2000x200 tab (10) in a
        // 1000x500 view (2) gives q = 5.
        assertEquals((w / (float) h) / (v.getWidth() / (float) v.getHeight()), q, 1e-4);
        assertEquals(1f, s.getZoomY(q), 1e-4);
        assertEquals(0.5f, s.getPanY(), 1e-4);
        // The visible width is 1/zx of the tab, so the pan centre must stay within half of that
        // from either edge. For example, zx = 4 allows 0.125 to 0.875.
        assertTrue(s.getPanX() >= 0.5f / zx - 1e-4 && s.getPanX() <= 1 - 0.5f / zx + 1e-4);
    }

    /** Play lick plays the hidden cached file, the cursor follows it, stop hides the cursor. */
    @Test
    public void playLickFromCache() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The cached copy is named "." plus the hashCode of the asset name plus ".mp3", which
        // keeps it hidden.
        File f = new File(ExternalLinks.getBaseDir(ctx) + "/Android/data/com.melvevik.lickjungle.bluesconcepts/files/",
                "." + "lick1fast.mp3".hashCode() + ".mp3");
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(new byte[500]);
        }
        // The shadow player takes its 60 s length and zero preparation delay from this entry, not
        // from the file's bytes. It must be registered before the activity sets the data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        LickNotesActivity a = open(1);
        click(a, a.getString(R.string.playlick));
        idle(1000);
        MediaPlayer mp = ReflectionHelpers.getField(a, "mp");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mp).getState());
        int[] c = cursor(a);
        // x 65 is the first trace point, so a larger x means the cursor has moved.
        assertTrue(c[0] > 65);
        assertTrue(c[1] == 1 || c[1] == 2);
        click(a, a.getString(R.string.stop));
        assertEquals(0, cursor(a)[1]);
    }

    /** Rule: the cursor x is the linear interpolation between the lick's trace points (metronome clock, 75 bpm). */
    @Test
    public void traceInterpolation() {
        LickNotesActivity a = open(1);
        ((SeekBar) a.findViewById(R.id.seekBar1)).setProgress(75);
        a.findViewById(R.id.metronomebutton).performClick();
        // 65 + 63 * 1640 / 3300 = 96.3, which truncates to 96.
        idle(1700); // pos 1640 between (65,0) and (128,3300)
        assertArrayEquals(new int[] {96, 1}, cursor(a));
        // 128 + 112 * 340 / 3150 = 140.1, which truncates to 140.
        idle(2000); // pos 3640 between (128,3300) and (240,6450)
        assertArrayEquals(new int[] {140, 2}, cursor(a));
    }

    /** Next stops at the last free lick with the snackbar; SetCurrentLick hands on allowed licks only. */
    @Test
    public void nextStopsAtLastFreeLick() {
        LickNotesActivity a = open(8);
        click(a, ">");
        idle(200);
        assertTrue(shows(a, R.string.free_only8licks));
        assertTrue(shows(a, R.string.lick8note_title));
        assertEquals(8, (int) ReflectionHelpers.getStaticField(LickNotesActivity.class, "currentlick"));
        // An allowed lick is passed on to the main menu as well.
        LickNotesActivity.SetCurrentLick(a, 5);
        assertEquals(5, (int) ReflectionHelpers.getStaticField(MainMenuActivity.class, "currentlick"));
        // Lick 9 is past the free limit, so neither screen's current lick changes.
        LickNotesActivity.SetCurrentLick(a, 9);
        assertEquals(5, (int) ReflectionHelpers.getStaticField(LickNotesActivity.class, "currentlick"));
        assertEquals(5, (int) ReflectionHelpers.getStaticField(MainMenuActivity.class, "currentlick"));
        idle(9000); // the 8 s snackbar ends here, so the next test's snackbar is not queued behind it
    }

    /** A slower speed is refused with the snackbar, speed stays normal and the wheel snaps back after 2 s. */
    @Test
    public void speedChangeRefused() {
        LickNotesActivity a = open(1);
        AbstractWheel speeds = a.findViewById(R.id.speeds);
        // setCurrentItem fires the changed listeners, so the activity sees this as the user's
        // choice of item 0.
        speeds.setCurrentItem(0);
        idle(100);
        assertEquals(2, (int) ReflectionHelpers.getStaticField(LickNotesActivity.class, "speed"));
        // 130 bpm is the tempo for the normal speed.
        assertEquals(130, ((SeekBar) a.findViewById(R.id.seekBar1)).getProgress());
        assertTrue(shows(a, R.string.free_noslowaudios));
        // The wheel stays on the refused item until the snap-back posted 2 s later.
        assertEquals(0, speeds.getCurrentItem());
        idle(2000);
        assertEquals(2, speeds.getCurrentItem());
        idle(9000); // the 8 s snackbar ends here, so the next test's snackbar is not queued behind it
    }
}
