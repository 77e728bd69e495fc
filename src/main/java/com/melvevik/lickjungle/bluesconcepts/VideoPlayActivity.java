/*
 * Plays lesson videos one lick at a time, choosing each file from the current lick number and
 * playback speed kept in static fields. ChangeVideo is the central path: it builds a file name and
 * looks for it first as a bundled raw resource, then as a hidden downloaded file on external
 * storage. If found, it hands the file to the ZoomableVideoView; if not, it opens a download
 * dialog whose task calls ChangeVideo again when it returns 0. Touch, completion, pause and
 * navigation handlers show or hide the play button and top bar, and a delayed runnable hides them
 * again while the video plays. Two spinner wheels set the speed and a zoomed camera framing, while
 * the drawer and options menu pick licks or hand the static state to the notes activity.
 */
package com.melvevik.lickjungle.bluesconcepts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;

public class VideoPlayActivity extends AppCompatActivity
{
    /**
     * Relative directory appended to ExternalLinks.getBaseDir to find downloaded videos.
     * getFileResidence and ChangeVideo both build the same path from it, so the two must stay in
     * step.
     */
    private String melvevik_dir="/Android/data/com.melvevik.lickjungle.bluesconcepts/files/";

    /**
     * Static download task. DownloadDialog replaces it each time a dialog opens, cancelling the
     * previous instance first, and DownloadFiles and the dialog's cancel button act on whichever
     * instance is current.
     */
    public static MyAsyncTask ftptask;
    /**
     * Created on the UI thread during construction. It schedules hideRunnable 3500 ms after a
     * touch or a pause so the controls fade out on their own.
     */
    private final Handler mHandler=new Handler();
    /**
     * Read from default shared preferences in onCreate and onResume. When true, DownloadDialog
     * starts the download as soon as it is shown instead of waiting for the download button.
     */
    public boolean alwaysdownload=false;
    private ZoomableVideoView mVideoView=null;
    private static ImageView playbutton;
    /**
     * Root view used as the snackbar anchor by the static SetCurrentLick. onCreate assigns it only
     * after its first ChangeVideo call.
     */
    private static RelativeLayout videoplayroot;
    private LinearLayout toplayout,bottomlayout;
    private CheckBox loopcheckbox;
    private TextView textLick,tabMode;
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    /**
     * Upper bound for lick numbers in SetCurrentLick and nextVideo. MaxLick_free replaces it as
     * the cap when ExternalLinks reports the lite version.
     */
    private static int MaxLick=22;
    private static int MaxLick_free=4;
    /**
     * currentlick 0 selects the full song in getFileName. speed is the speed wheel index (0, 1 or
     * 2). highq selects the download quality folder 1 to 4, and 0 makes DownloadFiles skip the
     * download. Being static, these values outlive the activity instance, so other screens can set
     * them through the static setters before this one is shown.
     */
    private static int currentlick,speed=2,highq=3;
    private static boolean firstappstart=true;
    /**
     * While true, onResume forces alwaysdownload off when ExternalLinks reports a WAN connection.
     * Toggling the dialog's always-download checkbox clears it, so the user's choice then holds
     * for the rest of the process.
     */
    private static boolean checkwan=true;
    public static void SetHighQ(int q) {highq=q;}
    /**
     * Clamps the lick to 1..MaxLick and, in the lite version, further to MaxLick_free with a
     * snackbar telling the user. The result is then mirrored to MainMenuActivity. Example: asking
     * for lick 7 in lite gives 4 plus the message; asking for 0 gives 1, so the full song (0) can
     * only be set by writing currentlick directly.
     */
    public static void SetCurrentLick(Context context,int lick)
    {
        currentlick=lick;
        if (currentlick<1) {currentlick=1;}
        if (currentlick>MaxLick) {currentlick=MaxLick;}
        if (ExternalLinks.isLiteVersion())
        {
            if (currentlick>MaxLick_free)
            {
                currentlick=MaxLick_free;
                // Anchors the snackbar on the static root view captured by onCreate.
                ExternalLinks.showSnackBarMessage(context, videoplayroot,R.string.free_getfullbutton,R.string.free_twovideos, 8000, Snackbar.LENGTH_LONG);
            }
        }
        // Keeps the main menu's selection in step with the clamped value, not the requested one.
        MainMenuActivity.SetCurrentLick(currentlick);
    }
    public static void SetSpeed(int s) {speed=s;}
    //-----------------------------------------------------------------------------------------
    private boolean videoready=true;
    /**
     * Filled with the display size in onCreate. The camera wheel scales the video's margins and
     * fixed size from it.
     */
    DisplayMetrics metrics = new DisplayMetrics();
    private AbstractWheel cameraviews,speeds;

    /**
     * Hides the play button and top bar. It is posted through mHandler with a 3500 ms delay and
     * removed before each re-post, so only the latest timer fires.
     */
    private final Runnable hideRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            VideoPlayActivity.this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    playbutton.setVisibility(View.GONE);
                    toplayout.setVisibility(View.GONE);
                }
            });
        }
    };
    @Override
    public void onStop()
    {
        super.onStop();
        // Cleared once the activity stops; only the shown assignment touches it here.
        firstappstart=false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds views, installs the drawer, video, wheel and click listeners, reads the preference
        // and screen metrics, then calls ChangeVideo to load the current lick.
        super.onCreate(savedInstanceState);
        // Devices older than API 9 are pinned to landscape.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.video_play);
        mVideoView =findViewById(R.id.videoView1);
        playbutton=findViewById(R.id.imagePlayButton);
        textLick=findViewById(R.id.textLick);
        tabMode=findViewById(R.id.tabMode);
        loopcheckbox=findViewById(R.id.loopcheckbox);
        toplayout=findViewById(R.id.TopLayout);
        bottomlayout =findViewById(R.id.BottomLayout);
        drawerLayout=findViewById(R.id.myDrawerLayout);
        navigationView=findViewById(R.id.navigation);
        // A null tint list lets drawer menu icons keep their own colours.
        navigationView.setItemIconTintList(null);
        // With videoready false, the first ChangeVideo skips its stop-playback block because
        // nothing is loaded yet.
        videoready=false;
        mVideoView.requestFocus();
        // The play button stays hidden while the drawer slides or is open and comes back when it
        // closes. bringChildToFront plus requestLayout keeps the drawer drawn above the video
        // surface as it moves.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener()
        {
            @Override
            public void onDrawerSlide(View view,float slideOffset)
            {
                playbutton.setVisibility(View.GONE);
                drawerLayout.bringChildToFront(view);
                drawerLayout.requestLayout();
            }
            @Override
            public void onDrawerOpened(View view)
            {
                playbutton.setVisibility(View.GONE);
            }
            @Override
            public void onDrawerClosed(View view)
            {
                playbutton.setVisibility(View.VISIBLE);
            }
            @Override
            public void  onDrawerStateChanged(int newState) {}
        });
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener()
        {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem)
            {
                // Closes the drawer before handling the item, so an item that launches another
                // activity does not leave it open behind.
                drawerLayout.closeDrawers();
                RibbonMenuItemClick(menuItem.getItemId());
                return true;
            }
        });
        // Playback starts automatically once a source is prepared: the view is marked ready, the
        // screen is kept on, and the controls are hidden.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                videoready=true;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                playbutton.setVisibility(View.GONE);
                toplayout.setVisibility(View.GONE);
                mVideoView.start();
            }
        });
        // Any touch on a ready video shows the controls. While playing, the icon switches to pause
        // and the hide timer restarts, with removeCallbacks first so repeated taps do not stack
        // timers. Returning false leaves the touch unconsumed, so the view's own touch handling,
        // such as zooming, still runs.
        mVideoView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (videoready)
                {
                    if(mVideoView.isPlaying())
                    {
                        playbutton.setImageResource(R.drawable.pausebutton);
                        mHandler.removeCallbacks(hideRunnable);
                        mHandler.postDelayed(hideRunnable,3500);
                    }
                    else
                    {
                        playbutton.setImageResource(R.drawable.playbutton);
                    }
                    playbutton.setVisibility(View.VISIBLE);
                    toplayout.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
        // Cancels any pending hide first. With looping on, ChangeVideo reloads the same file name
        // and onPrepared starts it again. Otherwise the screen may sleep and the play controls
        // stay visible.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                mHandler.removeCallbacks(hideRunnable);
                if (loopcheckbox.isChecked())
                {
                    ChangeVideo();
                }
                else
                {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    playbutton.setImageResource(R.drawable.playbutton);
                    playbutton.setVisibility(View.VISIBLE);
                    toplayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Handles only MEDIA_ERROR_UNKNOWN with extra -18. It shows the no-zooming message and
        // resets the camera wheel to item 0, the centred full-screen framing. Returning true marks
        // the error handled; any other error returns false and falls through to MediaPlayer's
        // default handling.
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            public boolean onError(MediaPlayer mp,int what, int extra)
            {
                if ((what == MediaPlayer.MEDIA_ERROR_UNKNOWN)
                        && (extra == -18))
                {
                    Toast.makeText(VideoPlayActivity.this, R.string.NoVideoZooming, Toast.LENGTH_LONG).show();
                    cameraviews.setCurrentItem(0);
                    return true;
                }
                return false;
            }
        });
        textLick.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showMenu(null);
            }
        });
        // Flashes the tab label's background for 100 ms, then switches to the notes view.
        tabMode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                v.setBackgroundColor(0xe0ffbf00);
                v.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        v.setBackgroundColor(0);
                        openTabView(tabMode);
                    }
                },100);
            }
        });
//Setup Spinner Wheels
        speeds=findViewById(R.id.speeds);
        // Three rows are visible and the wheel starts on index 2. Scrolling pauses a playing
        // video, and when scrolling stops ChangeVideo loads the file for the new speed.
        speeds.setVisibleItems(3);
        speeds.setViewAdapter(new SpeedsAdapter(this));
        speeds.setCurrentItem(2);
        speeds.addScrollingListener(new OnWheelScrollListener()
        {
            @Override
            public void onScrollingStarted(AbstractWheel wheel)
            {
                if (videoready && mVideoView.isPlaying())
                    mVideoView.pause();
            }
            @Override
            public void onScrollingFinished(AbstractWheel wheel)
            {
                ChangeVideo();
            }
        });
        // Updates speed on every step of a scroll, so getFileName already sees the final value
        // when onScrollingFinished calls ChangeVideo.
        speeds.addChangingListener(new OnWheelChangedListener()
        {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue)
            {
                speed=newValue;
            }
        });

        // Each camera item crops the video by enlarging it past the screen and shifting it with
        // negative margins. Example on 1920x1080, item 2: margins -672 and -356 (0.35*1920,
        // 0.33*1080 truncated), size 2630x2052. Item 1 triples the width, doubles the height and
        // shifts up one screen height, leaving the bottom half of the left third visible. Only
        // item 0 re-centres the view.
        cameraviews=findViewById(R.id.cameraviews);
        cameraviews.setVisibleItems(3);
        cameraviews.setViewAdapter(new CamerasAdapter(this));
        cameraviews.setCurrentItem(0);
        cameraviews.addChangingListener(new OnWheelChangedListener()
        {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue)
            {
                Log.d("bgs","Zooming Video");
                RelativeLayout.LayoutParams relparams =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                switch (newValue)
                {
                    case 0:
                        relparams.setMargins((int)(0.0f*-metrics.widthPixels),(int)(0.0*-metrics.heightPixels),0,0);
                        relparams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);//center the video element
                        mVideoView.setLayoutParams(relparams);
                        mVideoView.setFixedVideoSize(metrics.widthPixels,metrics.heightPixels);
                        break;
                    case 1:
                        relparams.setMargins((int)( 0.0*-metrics.widthPixels),(int)( 1.0*-metrics.heightPixels),    0,0);
                        mVideoView.setLayoutParams(relparams);
                        mVideoView.setFixedVideoSize(metrics.widthPixels*3,metrics.heightPixels*2);
                        break;
                    case 2:
                        relparams.setMargins((int)(0.35f*-metrics.widthPixels),(int)(0.33f*-metrics.heightPixels),    0,0);
                        mVideoView.setLayoutParams(relparams);
                        mVideoView.setFixedVideoSize((int)(1.37f*metrics.widthPixels),(int)(1.9f*metrics.heightPixels));
                        break;
                    case 3:
                        relparams.setMargins((int)(0.1f*-metrics.widthPixels),(int)(0.1f*-metrics.heightPixels),    0,0);
                        mVideoView.setLayoutParams(relparams);
                        mVideoView.setFixedVideoSize((int)(1.30f*metrics.widthPixels),(int)(1.3f*metrics.heightPixels));
                        break;
                }
            }
        });
//---------------------------------------------------------------------------------------------------------
        alwaysdownload= PreferenceManager.getDefaultSharedPreferences(this).getBoolean("alwaysdownload", false);
        // Must run before any camera change, because the wheel listener scales from these pixel
        // sizes.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("bgs","Screensize = "+metrics.widthPixels+","+metrics.heightPixels);
//---------------------------------------------------------------------------------------------------------
        ChangeVideo();
        videoplayroot=findViewById(R.id.videoplayroot);
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        // The hardware menu key toggles the lick drawer instead of opening the options menu.
        if( keyCode == KeyEvent.KEYCODE_MENU )
        {
            showMenu(null);
            return true;
        }
        return super.onKeyDown( keyCode, event );
    }
    //-----------------------------------------------------------------------------------------------

    public void PlayPause(View view)
    {
        if (videoready)
        {
            if(mVideoView.isPlaying())
            {
                mVideoView.pause();
                playbutton.setImageResource(R.drawable.playbutton);
                playbutton.setVisibility(View.VISIBLE);
                toplayout.setVisibility(View.VISIBLE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                mHandler.removeCallbacks(hideRunnable);
                mHandler.postDelayed(hideRunnable,3500);
            }
            else
            {
                playbutton.setImageResource(R.drawable.pausebutton);
                playbutton.setVisibility(View.GONE);
                toplayout.setVisibility(View.GONE);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                ChangeVideo();
            }
        }
        else    ChangeVideo();
    }
    //-----------------------------------------------------------------------------------------------
    public void showMenu(View v)
    {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
    }
    /**
     * Only flashes the tapped view's background for 100 ms; it triggers no other action.
     */
    public void showRibbon(final View v)
    {
        v.setBackgroundColor(0xe0ffbf00);
        v.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                v.setBackgroundColor(0);
            }
        },100);
    }
    //-----------------------------------------------------------------------------------------
    @Override
    public void onPause() {
        // Pauses a playing video and restores the play controls and screen timeout when leaving
        // the foreground. Any exception is swallowed, so leaving the screen is never interrupted.
        super.onPause();
        try {
            if (videoready)
            {
                if (mVideoView.isPlaying())
                {
                    mVideoView.pause();
                    playbutton.setImageResource(R.drawable.playbutton);
                    playbutton.setVisibility(View.VISIBLE);
                    toplayout.setVisibility(View.VISIBLE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        }
        catch(Exception e) {}
    }

    @Override
    public void onResume()
    {
        // Re-reads the preference on every resume, so changes made in SettingsActivity apply.
        // While checkwan is set, a WAN connection turns auto-download off for this instance only;
        // the stored preference is left unchanged.
        alwaysdownload= PreferenceManager.getDefaultSharedPreferences(this).getBoolean("alwaysdownload", false);
        try
        {
            if (checkwan)
            {
                ExternalLinks link=new ExternalLinks(this);
                if (link.isWANConnected(this)) alwaysdownload=false;
            }
        }
        catch(Exception e) {}
        super.onResume();
        // Puts the speed wheel back on the static speed, which another screen may have changed
        // through SetSpeed.
        speeds.setCurrentItem(speed);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
    //-----------------------------------------------------------------------------------------

    public void backButton(final View v)
    {
        v.setBackgroundColor(0xffff0000);
        v.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                v.setBackgroundColor(0x40000000);
                finish();
            }
        },100);
    }
    //-----------------------------------------------------------------------------------------------

    public void previousVideo(final View v)
    {
        v.setBackgroundColor(0xffff0000);
        currentlick--;
        if (currentlick<1)
        {
            currentlick=1;
            Toast.makeText(this,getString(R.string.firstlick),Toast.LENGTH_SHORT).show();
            v.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    v.setBackgroundColor(0);
                }
            }, 100);
        }
        else
        {
            VideoPlayActivity.SetCurrentLick(this, currentlick);
            v.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    v.setBackgroundColor(0);
                    ChangeVideo();
                }
            }, 100);
        }
    }
    //-----------------------------------------------------------------------------------------------
    private void DownloadFiles(String sfile)
    {
        String remotepath=null;
        switch (highq)
        {
            case 1:
                remotepath="fullhd";break;
            case 2:
                remotepath="highres";break;
            case 3:
                remotepath="midres";break;
            case 4:
                remotepath="lowres";break;
        }
        try
        {
            if (highq!=0)
            {
                ftptask.execute(remotepath, sfile);
            }
        }
        catch(Exception e) {}
    }
    //-----------------------------------------------------------------------------------------------

    private void DownloadDialog(final String filename)
    {
        final AppCompatDialog dialog=new AppCompatDialog(this);
        dialog.setContentView(R.layout.downloaddialog);
        String sqmode="";
        switch(highq)
        {
            case 1: sqmode="-FullHD";break;
            case 2: sqmode="-HD";break;
            case 3: sqmode="-SD";break;
            case 4: sqmode="-LD";break;
        }
        dialog.setTitle(getResources().getString(R.string.Download)+sqmode);
        dialog.setCancelable(true);
        final ProgressBar progressbar=dialog.findViewById(R.id.progressBar1);
        final Button downloadbutton=dialog.findViewById(R.id.downloadbutton);
        Button btbutton=dialog.findViewById(R.id.btbutton);
        final CheckBox alwaysdownloadcheck=dialog.findViewById(R.id.alwaysdownloadcheck);
        alwaysdownloadcheck.setChecked(alwaysdownload);
        final TextView warningText=dialog.findViewById(R.id.warningText);
        ExternalLinks link=new ExternalLinks(this);
        if (link.isWANConnected(VideoPlayActivity.this))
            warningText.setVisibility(View.VISIBLE);
        else
            warningText.setVisibility(View.GONE);
        // Keeps the top bar visible while the dialog is up, because ChangeVideo returned before
        // hiding it.
        toplayout.setVisibility(View.VISIBLE);
        progressbar.setVisibility(View.INVISIBLE);
        downloadbutton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                progressbar.setVisibility(View.VISIBLE);
                downloadbutton.setVisibility(View.INVISIBLE);
                DownloadFiles(filename);
            }
        });
        // Cancel asks the current task to stop its transfer and cancels it without interrupting,
        // leaving the task to finish. The dialog is closed directly only when no task exists.
        btbutton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                warningText.setVisibility(View.VISIBLE);
                warningText.setText("Canceling...");
                if (ftptask!=null)
                {
                    ftptask.cancelDownload();
                    ftptask.cancel(false);
                }
                else
                    dialog.cancel();
            }
        });
        // Persists the choice synchronously with commit and stops onResume from overriding it.
        // Checking the box also starts the download immediately from this dialog.
        alwaysdownloadcheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton,boolean isChecked)
            {
                checkwan=false;//dont force settings to download until they change WAN setting...
                alwaysdownload=isChecked;
                PreferenceManager.getDefaultSharedPreferences(VideoPlayActivity.this).edit().putBoolean("alwaysdownload",alwaysdownload).commit();
                if (alwaysdownload)
                {
                    progressbar.setProgress(1);
                    progressbar.setVisibility(View.VISIBLE);
                    DownloadFiles(filename);
                }
            }
        });
        // Cancels the previous task, with interruption, before it is replaced.
        if (ftptask!=null) ftptask.cancel(true);
        ftptask=new MyAsyncTask()
        {
            @Override
            protected void onPostExecute(Integer result)
            {
                super.onPostExecute(result);
                // Result 0 triggers ChangeVideo, which now finds the downloaded file and plays it.
                // Any other result leaves the video unloaded.
                if (result==0)
                    ChangeVideo();
            }
        };
        ftptask.setProgressBar(progressbar);
        ftptask.setDialog(dialog);
        dialog.show();
        if (alwaysdownload)
        {
            progressbar.setVisibility(View.VISIBLE);
            DownloadFiles(filename);
        }
    }
    //-----------------------------------------------------------------------------------------------
    private int getFileResidence(String filename)
    {
        // indexOf finds the first dot; names from getFileName always contain ".mp4".
        int id = this.getResources().getIdentifier(filename.substring(0,filename.indexOf(".")),"raw", this.getPackageName());
        if (id!=0) return 0;//resource id
        File chkfile = new File(ExternalLinks.getBaseDir(getBaseContext())+melvevik_dir,"."+filename.hashCode()+".m4v");
        if (chkfile.exists())
        {
            SharedPreferences prefs = getSharedPreferences("FILESIZES",Context.MODE_PRIVATE);
            long filesize=prefs.getLong(filename,0);
            if (chkfile.length()==filesize || filesize==0) return 1;//physical file
            return -2;                                                                  //bad file!
        }
        return -1;//no file
    }
    //-----------------------------------------------------------------------------------------------
    public void forcePlayPause(View view)
    {
        if (!videoready) ChangeVideo();
    }
    //-----------------------------------------------------------------------------------------------
    private String getFileName()
    {
        if (currentlick==0)
            return "fullsong.mp4";
        else
            return "lick"+ currentlick +
                (speed==0?"superslow":"")+
                (speed==1?"slow":"")+
                (speed==2?"fast":"")+
                ".mp4";
    }

    /**
     * First sets the title from string resource lick<N>note_title. If the lookup yields id 0,
     * setText throws and the catch shows "Lick N" instead. A ready video is stopped and marked not
     * ready, and its controls are shown. The file is then resolved: a negative residence opens the
     * download dialog and returns, otherwise the source is set and onPrepared later starts it.
     */
    private void ChangeVideo()
    {
        try    {int resID = getResources().getIdentifier("lick" + currentlick+"note_title", "string", getPackageName());textLick.setText(resID);}
        catch (Exception e) { textLick.setText("Lick "+ currentlick);}
        if (videoready)
        {
            videoready=false;
            mHandler.removeCallbacks(hideRunnable);
            if(mVideoView.isPlaying())
                mVideoView.stopPlayback();
            playbutton.setVisibility(View.VISIBLE);
            toplayout.setVisibility(View.VISIBLE);
        }
        String filename=getFileName();
        int cfexist=getFileResidence(filename);
        if (cfexist<0)
        {
            Log.d("bgs","file needs to be downloaded");
            DownloadDialog(filename);
            return;
        }
        if (cfexist==0)                                                                         //resource
        {
            // Resolves the raw id with the same rule getFileResidence used, so the check and the
            // playback agree.
            int id = this.getResources().getIdentifier(filename.substring(0,filename.indexOf(".")),"raw", this.getPackageName());
            if (id!=0)
            {
                // Plays the bundled resource through an android.resource URI built from the
                // package name and numeric id.
                mVideoView.setVideoURI(Uri.parse("android.resource://"+this.getPackageName()+"/"+id));
            }
        }
        else if (cfexist==1)                                                                     //file exists on this device
        {
            // Must match the hidden-file path built in getFileResidence, or a file reported as
            // present would not be found here.
            String path= ExternalLinks.getBaseDir(getBaseContext()) + melvevik_dir +"."+filename.hashCode()+".m4v";
            Log.d("bgs","playing from "+path);
            mVideoView.setVideoPath(path);
        }
        else
        {
            toplayout.setVisibility(View.VISIBLE);
            return;
        }
        try
        {
            // Hides the controls while the source prepares, and keeps the screen on before
            // onPrepared starts playback.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            playbutton.setVisibility(View.GONE);
            toplayout.setVisibility(View.GONE);
        }
        catch(Exception e) {}
    }
    /**
     * Shows the current lick's note text from string resource lick<N>note_1, anchored on the root
     * layout.
     */
    public void ShowLickInfo(View v)
    {
        final RelativeLayout layout=findViewById(R.id.videoplayroot);
        final String res1="lick"+ currentlick +"note_1",res2="lick"+ currentlick +"note_2";
        showSnackBar(layout,res1,res2);
    }
    //-----------------------------------------------------------------------------------------------
    private void showSnackBar(final RelativeLayout layout,final String res1,final String res2)
    {
        try
        {
            final Snackbar snackbar=Snackbar.make(layout, getResources().getIdentifier(res1, "string", getPackageName()), Snackbar.LENGTH_INDEFINITE)
                    .setAction(res2.length()<1?"Close":"Next", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v) {}
                    });
            TextView snkbartext=snackbar.getView().findViewById(R.id.snackbar_text);
            snkbartext.setMaxLines(50);
            snackbar.getView().bringToFront();
            snackbar.getView().requestLayout();
            snackbar.show();
        }
        catch(Exception e) {}
    }

    //-----------------------------------------------------------------------------------------------
    public void nextVideo(final View v)
    {
        v.setBackgroundColor(0xffff0000);
        currentlick++;
        if (currentlick>MaxLick)
        {
            currentlick=MaxLick;
            Toast.makeText(this,getString(R.string.lastlick),Toast.LENGTH_SHORT).show();
            v.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    v.setBackgroundColor(0);
                }
            }, 100);
        }
        else
        {
            VideoPlayActivity.SetCurrentLick(this, currentlick);
            v.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    v.setBackgroundColor(0);
                    ChangeVideo();
                }
            }, 100);
        }
    }
    //-----------------------------------------------------------------------------------------------

    public void openTabView(View v)
    {
        if(mVideoView.isPlaying())
            mVideoView.stopPlayback();
        Intent myIntent = new Intent();
        myIntent.setClassName(this, LickNotesActivity.class.getName());
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(myIntent);
        LickNotesActivity.SetHighQ(highq);
        LickNotesActivity.SetCurrentLick(this, currentlick);
        LickNotesActivity.SetSpeed(speed);
        finish();
        overridePendingTransition(0,0);
    }

    //-----------------------------------------------------------------------------------------------------------------------------
    public void RibbonMenuItemClick(int itemid)
    {
        ExternalLinks link=new ExternalLinks(this);
        switch(itemid)
        {
            case R.id.menu_settings:
                startActivity(new Intent(this,SettingsActivity.class));
                break;
            case R.id.ribbon_lick1:
                VideoPlayActivity.SetCurrentLick(this, 1);
                ChangeVideo();
                break;
            case R.id.ribbon_lick2:
                VideoPlayActivity.SetCurrentLick(this, 2);
                ChangeVideo();
                break;
            case R.id.ribbon_lick3:
                VideoPlayActivity.SetCurrentLick(this, 3);
                ChangeVideo();
                break;
            case R.id.ribbon_lick4:
                VideoPlayActivity.SetCurrentLick(this, 4);
                ChangeVideo();
                break;
            case R.id.ribbon_lick5:
                VideoPlayActivity.SetCurrentLick(this, 5);
                ChangeVideo();
                break;
            case R.id.ribbon_lick6:
                VideoPlayActivity.SetCurrentLick(this, 6);
                ChangeVideo();
                break;
            case R.id.ribbon_lick7:
                VideoPlayActivity.SetCurrentLick(this, 7);
                ChangeVideo();
                break;
            case R.id.ribbon_lick8:
                VideoPlayActivity.SetCurrentLick(this, 8);
                ChangeVideo();
                break;
            case R.id.ribbon_lick9:
                VideoPlayActivity.SetCurrentLick(this, 9);
                ChangeVideo();
                break;
            case R.id.ribbon_lick10:
                VideoPlayActivity.SetCurrentLick(this, 10);
                ChangeVideo();
                break;
            case R.id.ribbon_lick11:
                VideoPlayActivity.SetCurrentLick(this, 11);
                ChangeVideo();
                break;
            case R.id.ribbon_lick12:
                VideoPlayActivity.SetCurrentLick(this, 12);
                ChangeVideo();
                break;
            case R.id.ribbon_lick13:
                VideoPlayActivity.SetCurrentLick(this, 13);
                ChangeVideo();
                break;
            case R.id.ribbon_lick14:
                VideoPlayActivity.SetCurrentLick(this, 14);
                ChangeVideo();
                break;
            case R.id.ribbon_lick15:
                VideoPlayActivity.SetCurrentLick(this, 15);
                ChangeVideo();
                break;
            case R.id.ribbon_lick16:
                VideoPlayActivity.SetCurrentLick(this, 16);
                ChangeVideo();
                break;
            case R.id.ribbon_lick17:
                VideoPlayActivity.SetCurrentLick(this, 17);
                ChangeVideo();
                break;
            case R.id.ribbon_lick18:
                VideoPlayActivity.SetCurrentLick(this, 18);
                ChangeVideo();
                break;
            case R.id.ribbon_lick19:
                VideoPlayActivity.SetCurrentLick(this, 19);
                ChangeVideo();
                break;
            case R.id.ribbon_lick20:
                VideoPlayActivity.SetCurrentLick(this, 20);
                ChangeVideo();
                break;
            case R.id.ribbon_lick21:
                VideoPlayActivity.SetCurrentLick(this, 21);
                ChangeVideo();
                break;
            case R.id.ribbon_lick22:
                VideoPlayActivity.SetCurrentLick(this, 22);
                ChangeVideo();
                break;
            case R.id.ribbon_full:
                currentlick=0;
                openTabView(textLick);
                break;
            case R.id.showvideomenu:
                openTabView(textLick);
                break;
            case R.id.ribbon_melvevik:
                link.OpenBrowser(this,getResources().getString(R.string.webamparosoft));
                break;
            case R.id.ribbon_otherproducts:
                link.OpenMarket(this);
                break;
            case R.id.ribbon_youtube:
                link.OpenBrowser(this,getResources().getString(R.string.webyoutube));
                break;
            case R.id.ribbon_facebook:
                link.OpenBrowser(this,getResources().getString(R.string.webfacebook));
                break;
            case R.id.ribbon_instagram:
                link.OpenBrowser(this,getResources().getString(R.string.webinstagram));
                break;
            case R.id.ribbon_twitter:
                link.OpenBrowser(this,getResources().getString(R.string.webtwitter));
                break;
            default:
                break;
        }
    }
    //-----------------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.activity_lickvideo_menu, menu);
        return true;
    }

    //-----------------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        ExternalLinks link=new ExternalLinks(this);
        switch (item.getItemId())
        {
            case R.id.menu_settings:
                startActivity(new Intent(this,SettingsActivity.class));
                return true;
            case R.id.menu_melvevik:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.webamparosoft))));
                return true;
            case R.id.menu_licksmenu:
                showMenu(null);
                return true;
            case R.id.menu_moreapps:
                link.OpenMarket(this);
                return true;
            case R.id.menu_switchviewmenu:
                openTabView(textLick);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    //---------------------------------------------------------------------------------------------------------------------------------
// speed wheel adapter
    private class SpeedsAdapter extends AbstractWheelTextAdapter
    {
        private String speeds[]={VideoPlayActivity.this.getString(R.string.superslow),VideoPlayActivity.this.getString(R.string.slow),VideoPlayActivity.this.getString(R.string.normal)};
        protected SpeedsAdapter(Context context)
        {
            super(context,R.layout.speeds_item);
            setItemTextResource(R.id.speed_name);
        }

        @Override
        public int getItemsCount() {return speeds.length;}

        @Override
        protected CharSequence getItemText(int index) {return speeds[index];}
    }
    /**
     * Four framing labels listed in the same order as cases 0 to 3 in the camera wheel listener,
     * so reordering them changes which crop each label applies. It reuses the speed item layout
     * and text view.
     */
    private class CamerasAdapter extends AbstractWheelTextAdapter
    {
        private String camview[]={VideoPlayActivity.this.getString(R.string.camera_normal),VideoPlayActivity.this.getString(R.string.camera_rh1),VideoPlayActivity.this.getString(R.string.camera_tab),VideoPlayActivity.this.getString(R.string.camera_left)};
        protected CamerasAdapter(Context context)
        {
            super(context,R.layout.speeds_item);
            setItemTextResource(R.id.speed_name);
        }
        @Override
        public int getItemsCount() {return camview.length;}
        @Override
        protected CharSequence getItemText(int index) {return camview[index];}
    }
}
