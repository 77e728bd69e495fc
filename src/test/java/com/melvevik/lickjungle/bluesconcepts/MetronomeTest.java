/*
 * Checks the metronome on the lick tab screen, reusing open, idle, cursor and click from
 * LickNotesActivityTest. A Robolectric audio listener copies each buffer written to an AudioTrack
 * into beat. The activity's static track field is read by reflection after each step, because the
 * first click is expected to put a new track there.
 */
package com.melvevik.lickjungle.bluesconcepts;

import static com.melvevik.lickjungle.bluesconcepts.LickNotesActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MetronomeTest {

    private byte[] beat;

    private AudioTrack track() {
        return ReflectionHelpers.getStaticField(LickNotesActivity.class, "track");
    }

    private int icon(View b) {
        return shadowOf(b.getBackground()).getCreatedFromResId();
    }

    /** Metronome on plays one looping beat of metronome1.raw at the seek bar's BPM, the cursor follows, - stops at 30, a speed change restarts it at the speed's tempo, off stops. */
    @Test
    public void metronome() throws Exception {
        // Registered before open, so a buffer written while the screen starts is captured too.
        ShadowAudioTrack.addAudioDataListener((t, data, format) -> beat = data);
        LickNotesActivity a = open(1);
        SeekBar bar = a.findViewById(R.id.seekBar1);
        View button = a.findViewById(R.id.metronomebutton);
        AudioTrack old = track();
        button.performClick();
        AudioTrack t = track();
        assertNotSame(old, t);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, t.getPlayState());
        assertEquals(11025, t.getSampleRate());
        assertEquals(1, t.getChannelCount());
        assertEquals(AudioFormat.ENCODING_PCM_8BIT, t.getAudioFormat());
        // One beat of 8-bit mono samples: 11025 × 60 / 130 = 5088 frames, which is 5088 bytes; at
        // 30 bpm the same sum gives 22050.
        assertEquals(11025 * 60 / 130, t.getBufferSizeInFrames());
        assertEquals(11025 * 60 / 130, beat.length);
        try (InputStream in = a.getAssets().open("metronome1.raw")) {
            byte[] click = in.readAllBytes();
            // Only the click's own length is compared; the rest of the beat is not checked.
            assertArrayEquals(click, Arrays.copyOf(beat, click.length));
        }
        assertEquals(R.drawable.metronome_icon2, icon(button));
        idle(500);
        assertTrue(cursor(a)[0] > 65);

        bar.setProgress(30);
        // At 30 the minus button is expected to leave the tempo unchanged, as 30 is the lower
        // bound.
        click(a, "-");
        assertEquals(30, bar.getProgress());
        assertEquals("30 bpm", ((TextView) a.findViewById(R.id.BPMtext)).getText().toString());
        assertEquals(11025 * 60 / 30, track().getBufferSizeInFrames());

        ((AbstractWheel) a.findViewById(R.id.speeds)).setCurrentItem(1);
        // After the wheel change the track plays again at 130 bpm (5088 frames), and the button
        // keeps its on icon.
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track().getPlayState());
        assertEquals(11025 * 60 / 130, track().getBufferSizeInFrames());
        assertEquals(R.drawable.metronome_icon2, icon(button));

        button.performClick();
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, track().getPlayState());
        assertEquals(R.drawable.metronome_icon, icon(button));
        idle(9000); // the 8 s snackbar ends here, so the next test's snackbar is not queued behind it
    }
}
