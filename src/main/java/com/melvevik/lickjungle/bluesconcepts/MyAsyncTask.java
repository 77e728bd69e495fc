/*
 * Downloads one file from an FTP server in the background and reports the result through a dialog.
 * doInBackground chooses internal or external storage, connects in passive binary mode, reads the
 * remote size and downloads to a hidden local file, then returns an integer code. onPostExecute
 * turns that code into a toast and, on success, records the size under the file name in the
 * FILESIZES preferences. Progress comes in through EventListenerImpl calling doProgress and is
 * shown as a percentage of the remote size. setDialog must be called before execute, because the
 * pre-execute, background and post-execute steps all read the dialog.
 */
package com.melvevik.lickjungle.bluesconcepts;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;

import com.enterprisedt.net.ftp.FTPConnectMode;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPTransferType;
import com.enterprisedt.net.ftp.FileTransferClient;
import com.enterprisedt.util.debug.Level;
import com.enterprisedt.util.debug.Logger;

import java.io.File;

public class MyAsyncTask extends AsyncTask<String, Long, Integer> {

    /**
     * Starts at 1 so that progress updates arriving before the real size is read do not divide by
     * zero.
     */
    private long filesize = 1;
    private ProgressBar progressbar = null;
    private AppCompatDialog dialog = null;
    private String filename;
    private String basedir;
    /**
     * Set by cancelDownload on the calling thread and checked by the background thread after the
     * size query and when an error is caught.
     */
    private boolean cancelDownload;
    FileTransferClient ftp = null;

    private String melvevik_dir = "/Android/data/com.melvevik.lickjungle.bluesconcepts/files/";

    public MyAsyncTask() {
        cancelDownload = false;
    }

    public void setProgressBar(ProgressBar progress) {
        progressbar = progress;
    }

    public void setDialog(AppCompatDialog downloaddialog) {
        dialog = downloaddialog;
    }

    public long getFileSize() {
        return filesize;
    }

    /**
     * Marks the task as cancelled, closes the connection so that a running transfer fails, and
     * closes the dialog; the background thread then reports code 4.
     */
    public void cancelDownload() {
        cancelDownload = true;
        if (ftp != null && ftp.isConnected()) {
            // The disconnect talks to the server, so it runs off the calling (UI) thread.
            new Thread(new Runnable() {
                public void run() {
                    disconnectFromServer();
                }
            }).start();
        }
        if (dialog != null) {
            dialog.cancel();
        }
    }

    public boolean isCancelDownload() {
        return cancelDownload;
    }

    /**
     * Disconnects only while connected, and logs and ignores errors; it can run both from a cancel
     * and at the end of doInBackground.
     */
    public void disconnectFromServer() {
        try {
            if (ftp.isConnected()) {
                ftp.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Integer doInBackground(String... params) {
        Logger.getLogger(dialog.getClass());
        Logger.setLevel(Level.INFO);

        filename = params[1];

        // If external storage is not writable, the app's internal files directory is used, and its
        // subdirectory must be created or the task returns 3.
        if (!ExternalLinks.checkFsWritable()) {
            basedir = dialog.getContext().getFilesDir().toString();
            if (!ExternalLinks.createMelveVikDir(basedir))
                return 3;
        } else
            basedir = Environment.getExternalStorageDirectory().toString();

        // Returns 5 before connecting when no network is available.
        if (dialog != null && (!ExternalLinks.isNetworkAvailable(dialog.getContext())))
            return 5;

        int result = 0;
        try {
            ftp = new FileTransferClient();
            ftp.setRemoteHost("ftp.downloads.example");
            ftp.setUserName("downloader@downloads.example");
            ftp.setPassword("YOUR_FTP_PASSWORD");

            // set up passive binary transfers
            EventListenerImpl l = new EventListenerImpl();
            l.setAsyncTask(this);
            ftp.setEventListener(l);
            ftp.getAdvancedSettings().setTransferBufferSize(500);
            ftp.getAdvancedSettings().setTransferNotifyInterval(1000);
            ftp.getAdvancedFTPSettings().setConnectMode(FTPConnectMode.PASV);
            ftp.setContentType(FTPTransferType.BINARY);
            ftp.connect();
            // The local extension is .mp3 when the remote name contains ".mp3", and .m4v
            // otherwise.
            boolean isMP3 = params[1].contains(".mp3");
            //create download directory if not exists
            new File(basedir + melvevik_dir).mkdirs();
            // The leading dot hides the file, and the name's hash code maps the same remote name
            // to the same local file each time.
            String localFile = basedir + melvevik_dir + "." + params[1].hashCode() + (isMP3 ? ".mp3" : ".m4v");
            Log.d("bgs", "downloaded   " + localFile);

            filesize = ftp.getSize(params[0] + "/" + params[1]);
            // A cancel that arrives before the transfer starts skips it and returns 4.
            if (isCancelDownload()) {
                ftp.disconnect();
                return 4;
            }
            ftp.downloadFile(localFile, params[0] + "/" + params[1]);
            ftp.disconnect();

            //Create nomedia
            File nomedia = new File(basedir + melvevik_dir + ".nomedia");
            if (!nomedia.exists())
                nomedia.createNewFile();

        } catch (FTPException ex1) {
            result = 2;
            if (isCancelDownload())
                result = 4;
            if (ex1.getMessage().contains("Unknown command") || ex1.getMessage().contains(
                    "Malformed PASV reply"))
                result = 6;
            ex1.printStackTrace();
        } catch (Exception ex) {
            result = 2;
            if (isCancelDownload())
                result = 4;
        }
        // Runs after a success and after caught errors; on success the connection is already
        // closed.
        disconnectFromServer();
        return result;
    }


    @Override
    protected void onPreExecute() {
        // Keeps the screen on while the download runs; onPostExecute clears the flag.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    @Override
    protected void onCancelled(Integer result) {
        if (dialog != null) {
            dialog.cancel();
        }
        SharedPreferences filedata = dialog.getContext().getSharedPreferences("FILESIZES", Context.MODE_PRIVATE);
        filedata.edit().putLong(filename, -1).commit();
    }


    @Override
    protected void onPostExecute(Integer result) {


        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Only 0 stores the real size and only 4 stores -1; the other codes only show a message,
        // and 1 shows nothing.
        switch (result) {

            case 0:
                SharedPreferences filedata = dialog.getContext().getSharedPreferences("FILESIZES",
                        Context.MODE_PRIVATE);
                filedata.edit().putLong(filename, filesize).commit();

                Toast.makeText(dialog.getContext(), "File downloaded correctly",
                        Toast.LENGTH_SHORT).show();
                break;
            case 1:
                break;
            case 2:
                Toast.makeText(dialog.getContext(), "A network error ocurred!. Retry" +
                        " again later", Toast.LENGTH_LONG).show();
                break;
            case 3:
                Toast.makeText(dialog.getContext(), "Can't write to external " +
                        "storage " +
                        "(SDcard)!", Toast
                        .LENGTH_LONG).show();
                Log.d("bgs", basedir + melvevik_dir);
                break;

            case 4:
                SharedPreferences filedata2 = dialog.getContext().getSharedPreferences("FILESIZES",
                        Context.MODE_PRIVATE);
                filedata2.edit().putLong(filename, -1).commit();

                Toast.makeText(dialog.getContext(), "Cancelled" +
                        " by " +
                        "user", Toast.LENGTH_LONG).show();
                break;

            case 5:
                Toast.makeText(dialog.getContext(), "No internet connection",
                        Toast.LENGTH_SHORT).show();
                break;

            case 6:
                Toast.makeText(dialog.getContext(), "Write failed. No space left on " +
                                "device?",
                        Toast.LENGTH_SHORT).show();
                break;

        }

        try {
            // The dialog may already be closed by cancelDownload; any error while closing it is
            // ignored.
            dialog.cancel();
        } catch (Exception ex) {

        }
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        try {
            // Turns bytes done into a percentage, multiplying before dividing: 5,000,000 of
            // 20,000,000 bytes gives 25. Errors such as a null progress bar or a zero size are
            // ignored.
            progressbar.setProgress((int) (values[0] * 100 / filesize));
        } catch (Exception e) {

        }
    }

    /**
     * Called by the event listener on the background thread; publishProgress hands the value to
     * onProgressUpdate on the UI thread.
     */
    public void doProgress(long value) {
        publishProgress(value);
    }
}
