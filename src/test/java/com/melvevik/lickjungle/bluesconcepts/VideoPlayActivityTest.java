/*
 * Tests the lick video screen. open sets the static quality, speed and lick before building the
 * activity, cached writes a zero-filled hidden copy and records an expected size for it, and
 * playing reads back the path the VideoView was given. Together they check when a copy plays and
 * when the download dialog opens instead, the file name for each speed, the free-edition limits of
 * next and previous, and how the camera wheel sizes the video.
 */
package com.melvevik.lickjungle.bluesconcepts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * The statics are set before build so that the activity's setup reads these values.
     */
    private VideoPlayActivity open(int lick, int speed) {
        VideoPlayActivity.SetHighQ(3);
        VideoPlayActivity.SetSpeed(speed);
        VideoPlayActivity.SetCurrentLick(ctx, lick);
        return Robolectric.buildActivity(VideoPlayActivity.class).setup().get();
    }

    private static String cached(Context c, String name, int bytes, long recorded) throws Exception {
        // The name's hashCode picks the file, with .m4v in place of the name's extension. Writing
        // again replaces both the file and its recorded size under the name's key in FILESIZES.
        File f = new File(ExternalLinks.getBaseDir(c) + "/Android/data/com.melvevik.lickjungle.bluesconcepts/files/", "." + name.hashCode() + ".m4v");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(new byte[bytes]); }
        c.getSharedPreferences("FILESIZES", 0).edit().putLong(name, recorded).commit();
        return f.getPath();
    }

    private static String playing(Activity a) {
        // Gives null while nothing has been set to play.
        return shadowOf((android.widget.VideoView) a.findViewById(R.id.videoView1)).getVideoPath();
    }

    private static void click(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches contained text without regard to case, and get(0) takes the
        // first hit, throwing when none is found.
        a.findViewById(R.id.TopLayout).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** A lick with no copy opens the download dialog at the chosen quality. */
    @Test
    public void noCopyOpensDownloadDialog() {
        Activity a = open(1, 2);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // With quality 3 the dialog title is expected to carry the -SD suffix.
        assertEquals(a.getString(R.string.Download) + "-SD", d.getWindow().getAttributes().getTitle().toString());
        assertNotNull(d.findViewById(R.id.downloadbutton));
        assertNull(playing(a));
    }

    /** File residence: right size plays the cached copy, recorded 0 accepts any length, a wrong size asks to download (-2). */
    @Test
    public void cachedCopyResidence() throws Exception {
        String path = cached(ctx, "lick2fast.mp4", 10, 10);
        // A 10-byte copy against a recorded 10 plays.
        assertEquals(path, playing(open(2, 2)));
        cached(ctx, "lick2fast.mp4", 7, 0);
        // A recorded 0 skips the size check, so the 7-byte copy plays too.
        assertEquals(path, playing(open(2, 2)));
        // No dialog has been made so far in this test.
        assertNull(ShadowDialog.getLatestDialog());
        cached(ctx, "lick2fast.mp4", 7, 10);
        // A 7-byte copy against a recorded 10 gives no playback and a shown dialog.
        assertNull(playing(open(2, 2)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** File names: speed 0, 1, 2 play lick<n>superslow, slow and fast. */
    @Test
    public void fileNameForEachSpeed() throws Exception {
        String[] names = {"superslow", "slow", "fast"};
        for (int s = 0; s < 3; s++) {
            // Each speed gets its own name, with file size and recorded size both 5.
            String path = cached(ctx, "lick3" + names[s] + ".mp4", 5, 5);
            assertEquals(path, playing(open(3, s)));
        }
    }

    /** Free edition: next at lick 4 stays there with the full-version snackbar; previous at lick 1 says it is the first. */
    @Test
    public void nextStopsAtFreeLimit() {
        Activity a = open(4, 2);
        click(a, ">");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The snackbar's text view is found through the decor view by the material id.
        TextView snack = a.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertEquals(a.getString(R.string.free_twovideos), snack.getText().toString());
        assertEquals(a.getString(R.string.lick4note_title), ((TextView) a.findViewById(R.id.textLick)).getText().toString());
        Activity b = open(1, 2);
        click(b, "<");
        // Previous at lick 1 shows a toast instead of moving.
        assertEquals(b.getString(R.string.firstlick), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9000)); // the 8 s snackbar ends here
    }

    /** Camera wheel: views 1-3 enlarge the video past the screen with non-positive margins; view 0 restores it. */
    @Test
    public void cameraWheelSizesVideo() {
        Activity a = open(1, 2);
        AbstractWheel wheel = a.findViewById(R.id.cameraviews);
        View video = a.findViewById(R.id.videoView1);
        DisplayMetrics m = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getMetrics(m);
        for (int item = 1; item <= 3; item++) {
            wheel.setCurrentItem(item);
            // Lets posted work run before the layout is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) video.getLayoutParams();
            assertTrue(p.leftMargin <= 0 && p.topMargin <= 0);
            assertTrue(video.getMeasuredWidth() > m.widthPixels && video.getMeasuredHeight() > m.heightPixels);
            if (item == 3) {
                // Item 3 sets both margins to minus a tenth of the screen side, truncated toward
                // zero: a 320-pixel width gives -32.
                assertEquals((int) (0.1f * -m.widthPixels), p.leftMargin);
                assertEquals((int) (0.1f * -m.heightPixels), p.topMargin);
            }
        }
        wheel.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) video.getLayoutParams();
        // View 0 is expected to bring the two margins back to a zero sum, set CENTER_IN_PARENT
        // again and measure exactly the screen size.
        assertEquals(0, p.leftMargin + p.topMargin);
        assertNotEquals(0, p.getRules()[RelativeLayout.CENTER_IN_PARENT]);
        assertEquals(m.widthPixels, video.getMeasuredWidth());
        assertEquals(m.heightPixels, video.getMeasuredHeight());
    }
}
