/*
 * Runs VideoPlayActivity's download against a local Apache FTP server rooted in a temporary
 * folder, with a fresh server for each test. download() sets quality, speed and lick through the
 * activity's static setters and builds the activity. It then clicks the download button on the
 * dialog that appears and idles the main looper until the static task finishes. Each test then
 * checks the cached file, the size recorded in the FILESIZES preferences and the latest toast.
 */
package com.melvevik.lickjungle.bluesconcepts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Rule public TemporaryFolder home = new TemporaryFolder();
    private final Context ctx = RuntimeEnvironment.getApplication();
    private FtpServer server;

    @Before
    public void startServer() throws Exception {
        // The quality and audio folders always exist, so in the missing-file test only the file
        // itself is absent.
        for (String d : new String[] {"fullhd", "highres", "midres", "lowres", "audio"}) home.newFolder(d);
        FtpServerFactory f = new FtpServerFactory();
        ListenerFactory l = new ListenerFactory();
        l.setPort(21);
        f.addListener("default", l.createListener());
        BaseUser u = new BaseUser();
        u.setName("downloader@downloads.example");
        u.setPassword("YOUR_FTP_PASSWORD");
        // A login lands in the temporary folder, so remote paths such as midres/lick1fast.mp4
        // resolve inside it.
        u.setHomeDirectory(home.getRoot().getPath());
        f.getUserManager().save(u);
        server = f.createServer();
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Activity download() throws Exception {
        // These static settings choose the remote file; downloadsAndPlays shows that they lead to
        // midres/lick1fast.mp4.
        VideoPlayActivity.SetHighQ(3);
        VideoPlayActivity.SetSpeed(2);
        VideoPlayActivity.SetCurrentLick(ctx, 1);
        Activity a = Robolectric.buildActivity(VideoPlayActivity.class).setup().get();
        // setup() leaves a dialog showing; clicking its download button starts the task that the
        // activity stores in ftptask.
        ShadowDialog.getLatestDialog().findViewById(R.id.downloadbutton).performClick();
        MyAsyncTask task = VideoPlayActivity.ftptask;
        // The task works off the main thread and posts its results to the main looper, so the loop
        // idles the looper every 10 ms until the task finishes or 20 s pass; the assert below then
        // fails on a timeout.
        for (long end = System.currentTimeMillis() + 20000; task.getStatus() != AsyncTask.Status.FINISHED && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
        return a;
    }

    /** The dialog's button fetches midres/lick1fast.mp4 into the hidden cached file, records its size and plays it. */
    @Test
    public void downloadsAndPlays() throws Exception {
        byte[] clip = "some clip bytes".getBytes();
        Files.write(new File(home.getRoot(), "midres/lick1fast.mp4").toPath(), clip);
        Activity a = download();
        // The cached name is a dot, the remote name's String.hashCode() and .m4v, placed under the
        // same folder path that ExternalLinks.createMelveVikDir builds.
        File cached = new File(ExternalLinks.getBaseDir(ctx) + "/Android/data/com.melvevik.lickjungle.bluesconcepts/files/", "." + "lick1fast.mp4".hashCode() + ".m4v");
        assertArrayEquals(clip, Files.readAllBytes(cached.toPath()));
        // The default of -1 makes a missing entry fail the assert instead of matching by chance.
        assertEquals(clip.length, ctx.getSharedPreferences("FILESIZES", 0).getLong("lick1fast.mp4", -1));
        assertEquals("File downloaded correctly", ShadowToast.getTextOfLatestToast());
        assertEquals(cached.getPath(), shadowOf((VideoView) a.findViewById(R.id.videoView1)).getVideoPath());
    }

    /** A file missing on the server gives the network-error message and records no size. */
    @Test
    public void missingRemoteFileGivesNetworkError() throws Exception {
        download();
        assertEquals("A network error ocurred!. Retry again later", ShadowToast.getTextOfLatestToast());
        // contains is used so that an entry of any size, even zero, would count as recorded.
        assertFalse(ctx.getSharedPreferences("FILESIZES", 0).contains("lick1fast.mp4"));
    }
}
