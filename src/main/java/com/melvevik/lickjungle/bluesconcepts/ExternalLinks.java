package com.melvevik.lickjungle.bluesconcepts;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;

/**
 * Edition, storage, network and device checks, and the links to web pages and the app stores.
 */
public class ExternalLinks {
    private static final String PUBLISHER = "Melvevik";
    /**
     * Appended to getBaseDir's result; DownloadTest builds the same path for the cached file.
     */
    private static final String melvevik_dir = "/Android/data/com.melvevik.lickjungle.bluesconcepts/files/";
    /** Every member is static; some callers still call them through an instance. */
    public ExternalLinks(Context c) {
    }

    /** This build is the free edition, so its limits always apply. */
    public static boolean isLiteVersion() {
        return true;
    }

    /** The free edition allows licks 1 to maxFree, and lick 0 (the full song) only when the flag says so. */
    public static boolean isLickAllowed(int lick, boolean fullSongAllowed, int maxFree) {
        if (!isLiteVersion()) return true;
        if (lick == 0) return fullSongAllowed;
        // Negative licks are refused even when the full-song flag is set.
        return lick >= 1 && lick <= maxFree;
    }

    /** Shows the message on the view for durationMs; its action opens the full version in the store. */
    public static void showSnackBarMessage(Context context, final View view, int actionText, int message, int durationMs, int length) {
        // With no view, or one not in a window, nothing is shown and nothing throws.
        if (view == null || !view.isAttachedToWindow()) return;
        Snackbar snackbar = Snackbar.make(view, message, length);
        // durationMs replaces the length given to make.
        snackbar.setDuration(durationMs);
        snackbar.setAction(actionText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action opens the store page of the full version's package, found through the
                // view's context, not the context argument.
                OpenBrowser(view.getContext(), GetReviewLink(view.getContext(), view.getContext().getString(R.string.fullversion_packagename)));
            }
        });
        snackbar.show();
    }

    public static boolean checkFsWritable() {
        // Mounted read-only storage counts as not writable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.getExternalStorageDirectory().canWrite();
    }

    public static boolean createMelveVikDir(String baseDir) {
        File dir = new File(baseDir + melvevik_dir);
        // mkdirs returns false for a folder that already exists, so isDirectory gives the answer
        // for both cases.
        dir.mkdirs();
        return dir.isDirectory();
    }

    /** The folder that downloads go under: external storage when writable, else the app's files folder. */
    public static String getBaseDir(Context context) {
        // Either base gets melvevik_dir appended by the callers that build paths.
        if (checkFsWritable()) return Environment.getExternalStorageDirectory().toString();
        return context.getFilesDir().toString();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active; both callers check for it.
        return cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** Connected over the mobile network rather than Wi-Fi. */
    public static boolean isWANConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Wi-Fi and every other type give false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isKindleFire() {
        // Needs both the maker and a Kindle Fire or KF model prefix.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER)
                && (Build.MODEL.startsWith("Kindle Fire") || Build.MODEL.startsWith("KF"));
    }

    public static void OpenBrowser(Context context, String url) {
        // The URL opens in any app handling VIEW for it; if none does, startActivity throws
        // ActivityNotFoundException.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void OpenMarket(Context context) {
        OpenBrowser(context, GetMoreAppsLink(context));
    }

    public static String GetMoreAppsLink(Context context) {
        // Amazon's store on a Kindle Fire, the Google Play developer page elsewhere.
        if (isKindleFire()) return "http://www.amazon.com/gp/mas/dl/android?s=" + PUBLISHER + "&showAll=1";
        return "https://play.google.com/store/apps/developer?id=" + PUBLISHER;
    }

    public static String GetReviewLink(Context context) {
        // The running app's own package.
        return GetReviewLink(context, context.getPackageName());
    }

    public static String GetReviewLink(Context context, String packageName) {
        if (isKindleFire()) return "http://www.amazon.com/gp/mas/dl/android?p=" + packageName;
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }
}
