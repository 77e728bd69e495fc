/*
 * Shows one blues lick's tablature image at a time and plays its lick or backing-track audio at
 * one of three speeds. While it plays, a trace marker moves across the tab in step with the sound
 * or with a built-in metronome. The current lick, speed and quality live in static fields, so
 * other screens can set them through static setters before this screen is shown. ChangeTab
 * rebuilds the notes layout for the current lick and rebinds the zoom view, tempo seek bar and
 * metronome button, so those fields are only valid after it has run. Audio comes from the app's
 * assets or from a downloaded copy that getFileResidence checks; a download dialog opens when
 * neither is usable. A handler-driven runnable turns elapsed or audio time into an x position on
 * the tab using per-lick trace point tables and speed multipliers.
 */
package com.melvevik.lickjungle.bluesconcepts;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class LickNotesActivity extends AppCompatActivity {

    private static TextView textLick;
	private LinearLayout noteslayout = null;
	/**
	 * Shared with other screens through the static setters. speed indexes the three wheel items (0
	 * to 2) and the second dimension of speedmultipliers, and currentlick indexes the trace
	 * tables, so both must stay inside those ranges.
	 */
	private static int currentlick, highq, speed = 2;
	/**
	 * Path suffix appended to ExternalLinks.getBaseDir to form the folder that holds downloaded
	 * audio copies.
	 */
	private final String melvevik_dir = "/Android/data/com.melvevik.lickjungle.bluesconcepts/files/";
	/**
	 * Static so the dialog's cancel button, and the next dialog opened, can cancel the download
	 * task that is still running.
	 */
	public static MyAsyncTask ftptask;
	/**
	 * When true, the download dialog starts fetching at once instead of waiting for the download
	 * button.
	 */
	public boolean alwaysdownload = false;
	private TabZoomView mZoomView;
	private TabListener mZoomListener;
	private Bitmap mBitmap;
	/**
	 * One row per lick index from 0 to MaxLick, each with room for 300 points. FillTracePoints
	 * fills the rows, and mTracePosRunnable interpolates between neighbouring points.
	 */
	private TracePoint[][] tracepoints;
	/**
	 * MaxLick is the highest lick index any version can open; MaxLick_free is the highest one the
	 * lite version allows.
	 */
	private static int MaxLick = 22, MaxLick_free = 8;
	private DynamicZoomControl mZoomControl;
    /**
     * Indexed by lick and speed. The runnable multiplies measured playback milliseconds by this
     * factor to reach the time scale of the trace points.
     */
    private double[][] speedmultipliers;
	private SeekBar seekbar;
	private TextView BPMtext;

    private int playingkind = 0; // 0 : nothing playing - 1 : lick - 2 : backing track
    /**
     * Once true, the trace clock is no longer realigned to the media player's reported position.
     */
    private boolean audiofix = false;
    /**
     * Metronome click buffer. At the 30 bpm floor one beat is 11025*60/30 = 22050 samples, which
     * fits in these 30000 bytes.
     */
    private byte[] samples = new byte[30000];

    private CheckBox loopcheckbox;

    //Android Ribbon
    private static RelativeLayout licknotesroot;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    //Metronome
    private Button metronomebutton;
    private static AudioTrack track;
    private boolean MetronomeOn = false;

    //Downloading settings
    private static boolean checkwan = true;

    //ADS
    private boolean showAds = true;
    private Ads ads;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.licknotes);

		// The zoom control is created and handed to the touch listener here; ChangeTab attaches
		// both to each newly inflated zoom view.
		mZoomControl = new DynamicZoomControl();
		mZoomListener = new TabListener(getApplicationContext());
		mZoomListener.setZoomControl(mZoomControl);

        loopcheckbox = findViewById(R.id.loopcheckbox);

        speeds = findViewById(R.id.speeds);
        // The wheel shows the three entries of SpeedsAdapter and starts on index 2, the same as
        // the default speed.
        speeds.setVisibleItems(3); // Number of items to show
        speeds.setViewAdapter(new SpeedsAdapter(this));
        speeds.setCurrentItem(2);

        drawerLayout = findViewById(R.id.myDrawerLayout);
        navigationView = findViewById(R.id.navigation);
        navigationView.setItemIconTintList(null);

        speeds.addScrollingListener(new OnWheelScrollListener() {
                // What plays when the scroll starts; the speed change stops it before the scroll ends.
                private int resumekind = 0;
                @Override
                public void onScrollingStarted(AbstractWheel wheel) {
                    try {
                        // onChanged runs StopMusic, which resets playingkind to 0, so the playing
                        // kind has to be captured here before the change. If mp is null or already
                        // released, the call throws and nothing is resumed.
                        resumekind = mp.isPlaying() ? playingkind : 0;
                    } catch (Exception e) {
                        resumekind = 0;
                    }
                }
                @Override
                public void onScrollingFinished(AbstractWheel wheel) {
                    try {
                        // playLick and playBackingTrack build the file name from the speed field,
                        // so the restarted audio uses the newly chosen speed.
                        if (resumekind != 0) {
                            switch (resumekind) {
                                case 1:
                                    playLick(null);
                                    break;
                                case 2:
                                    playBackingTrack(null);
                                    break;
                                default:
                                    break;
                            }
                        }
                    } catch (Exception e) {
                    }
                }});


        speeds.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // StopMusic ends in StopMetronome, which clears MetronomeOn. The flag is saved
                // first and restored afterwards so the metronome can be restarted below at the new
                // tempo.
                boolean metronomeon = MetronomeOn;
                StopMusic(null);
                MetronomeOn = metronomeon;
                // The lite version refuses every speed except 2: speed keeps its old value, a
                // snackbar offers the full version, and the delayed post below moves the wheel
                // back to index 2 after 2 seconds.
                if (ExternalLinks.isLiteVersion()) {
                    if (newValue != 2) {
                        ExternalLinks.showSnackBarMessage(wheel.getContext(), licknotesroot, R.string.free_getfullbutton, R.string.free_noslowaudios, 8000, Snackbar.LENGTH_LONG);
                    } else {
                        speed = newValue;
                    }
                } else {
                    speed = newValue;
                }
                // Each speed presets the tempo bar: 0 gives 45 bpm, 1 gives 75 and 2 gives 130.
                // The seek bar listener then refreshes the BPM label.
                switch (speed) {
                    case 0:
                        seekbar.setProgress(45);
                        break;
                    case 1:
                        seekbar.setProgress(75);
                        break;
                    case 2:
                        seekbar.setProgress(130);
                        break;
                    default:
                        break;
                }
                if (ExternalLinks.isLiteVersion()) {
                    speeds.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            speeds.setCurrentItem(2);
                        }
                    }, 2000);
                }
                // PlayMetronome reads the seek bar progress just set, so a running metronome
                // restarts at the preset tempo for the new speed.
                if (MetronomeOn) {
                    PlayMetronome(null);
                }
            }});

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Close the navigation drawer when an item is selected.
                drawerLayout.closeDrawers();
                RibbonMenuItemClick(menuItem.getItemId());
                return true;
            }});

        //Android Ribbon
        licknotesroot = findViewById(R.id.licknotesroot);

		// The trace tables are filled before ChangeTab builds the first lick's layout, because
		// tracing can start from that layout.
		FillTracePoints();
		ChangeTab();
		alwaysdownload=PreferenceManager.getDefaultSharedPreferences(this).getBoolean("alwaysdownload",false);

        //Ads
        ads=new Ads(this);
        if (ExternalLinks.isLiteVersion()) {
            ads.configGoogleAds(findViewById(android.R.id.content));
            ads.loadAmazonAds(findViewById(android.R.id.content));
        }
        // Stored consent decides in onResume whether lite ads are hidden or loaded again.
        showAds = ads.getConsent();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key toggles the lick drawer instead of opening the default options
        // menu.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showMenu(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        // The preference is read again on every resume so that changes made in SettingsActivity
        // take effect. If the WAN check throws, the value read from the preference stays in place.
        alwaysdownload=PreferenceManager.getDefaultSharedPreferences(this).getBoolean("alwaysdownload",false);
        try {
            if (checkwan && new ExternalLinks(this).isWANConnected(this)) alwaysdownload=false;
        } catch (Exception e) {}
        super.onResume();
        // Brings the wheel back to the stored speed, which SetSpeed may have changed while this
        // screen was in the background.
        speeds.setCurrentItem(speed);
        if (ExternalLinks.isLiteVersion()) {
            if (!showAds) ads.hideAll();
            else {
                ads.loadAmazonAds(findViewById(android.R.id.content));
                ads.resumeAds();
            }
        }
    }

    private boolean oneshotzoom = false;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // As long as oneshotzoom is false, every focus change, whether focus is gained or lost,
        // recentres the tab and resets the zoom.
        if (!oneshotzoom) {
            resetZoomState();
        }
    }

    @Override
	public void onPause(){
        super.onPause();
        if (ExternalLinks.isLiteVersion()) ads.pauseAds();
 		// Playback, tracing and the metronome all stop when the screen leaves the foreground.
 		StopMusic(null);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// mBitmap is null when the tab image failed to load; the resulting exception is
			// caught.
			mBitmap.recycle();
		} catch (Exception e) {}
		try {
			samples = null;
		} catch (Exception e) {}
        if (ExternalLinks.isLiteVersion()) ads.destroyAds();
	}
	
	private void resetZoomState() {
		// Centres the pan, sets zoom to 1 and then applies the height-fitting zoom. This needs
		// mZoomView, so it only works once ChangeTab has run.
		mZoomControl.getZoomState().setPanX(0.5f);
		mZoomControl.getZoomState().setPanY(0.5f);
		mZoomControl.getZoomState().setZoom(1f);
		MaximizeHeightZoom();
	}
	
	private void MaximizeHeightZoom() {
		// Zooms by the zoom view's aspect quotient, puts the vertical pan back at the centre, then
		// notifies the zoom state's observers of the change.
		mZoomControl.zoom(mZoomView.getAspectQuotient().get(), 0f, 0f);
		mZoomControl.getZoomState().setPanY(0.5f);
		mZoomControl.getZoomState().notifyObservers();
	}

    public static void SetHighQ(int highq) {
        // No range check is done; callers must pass values that the other screens accept.
        LickNotesActivity.highq=highq;
    }

    public static void SetSpeed(int speed) {
        // Not validated. Values outside 0 to 2 would leave the speedmultipliers lookup and the
        // file-name suffixes without a match.
        LickNotesActivity.speed=speed;
    }
	
	/**
	 * Static, so other screens can change the lick without an instance. licknotesroot, set in
	 * onCreate, is the static anchor for the snackbar.
	 */
	public static void SetCurrentLick(final Context context, final int newlick) {

        // A lick that is not allowed leaves currentlick unchanged and only shows the upgrade
        // snackbar.
        if (!ExternalLinks.isLickAllowed(newlick, false, MaxLick_free)) {
            ExternalLinks.showSnackBarMessage(context, licknotesroot, R.string.free_getfullbutton, R.string.free_only8licks, 8000, Snackbar.LENGTH_LONG);
            return;
        }

        // Once the allowance check has passed, the lick is clamped to the range and the clamped
        // value is stored and handed on.
        currentlick = newlick;
		// Example: in the full version -1 becomes 0 and 25 becomes 22; in the lite version 0
		// becomes 1.
		int firstlick = (ExternalLinks.isLiteVersion()?1:0);
		if (currentlick < firstlick) {
			currentlick = firstlick;
		}
		if (currentlick > MaxLick) {
			currentlick = MaxLick;
		}
		MainMenuActivity.SetCurrentLick(currentlick);
	}
	
	public void backButton(final View v) {
		// The button flashes red for 100 ms before the activity finishes, so the press can be
		// seen.
		v.setBackgroundColor(0xFFFF0000);
		v.postDelayed(new Runnable() { 
	         public void run() {
	        	 v.setBackgroundColor(0x40000000);
	        	 LickNotesActivity.this.finish();
	         }
	     }, 100);
	}
	
	public void openVideoView(View v) {
		// Audio is stopped first so that nothing keeps playing behind the next screen.
		StopMusic(null);
		// Lick 0 is the full piece. It opens PerformanceActivity and passes only the quality; any
		// other lick opens VideoPlayActivity with quality, lick and speed.
		if (currentlick != 0) {
            Intent menuintent = new Intent();
            menuintent.setClassName(this, VideoPlayActivity.class.getName());
            menuintent.setFlags (Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(menuintent);
            finish();
            overridePendingTransition(0, 0);
            VideoPlayActivity.SetHighQ(highq);
            VideoPlayActivity.SetCurrentLick(this, currentlick);
            VideoPlayActivity.SetSpeed(speed);
		} else {
            Intent menuintent = new Intent();
            menuintent.setClassName(this, PerformanceActivity.class.getName());
            menuintent.setFlags (Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(menuintent);
            finish();
            overridePendingTransition(0, 0);
            PerformanceActivity.SetHighQ(highq);
		}
	}
	
	public void previousTab(final View v) {
		v.setBackgroundColor(0xFFFF0000);
		// Decrements the lick and clamps it to the first lick of the edition. Reaching that first
		// lick shows a toast and restores the colour without reloading the layout.
		currentlick=currentlick-1;
		int firstlick = (ExternalLinks.isLiteVersion()?1:0);
		if (currentlick<firstlick) {
			currentlick=firstlick;
			Toast.makeText(this,getString(R.string.firstlick),Toast.LENGTH_SHORT).show();
			v.postDelayed(new Runnable() { 
				public void run() {
		        	v.setBackgroundColor(0x40000000);
				}
		    }, 100);
			return;
		}
		SetCurrentLick(this, currentlick);
		// The colour restore and the layout reload share one 100 ms delay, so the red highlight is
		// drawn before ChangeTab rebuilds the layout.
		v.postDelayed(new Runnable() { 
			public void run() {
	        	v.setBackgroundColor(0x40000000);
	        	ChangeTab();
			}
	    }, 100);
	}
	
	private void ChangeTab() {
        LinearLayout linearLayout1 = findViewById(R.id.LinearLayout1);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Exactly one notes layout is attached at a time; the previous one is removed before the
		// new one is inflated.
		if (noteslayout!=null) linearLayout1.removeView(noteslayout);

		// Layouts are looked up by name, so lick 5 loads "lick5notes". getIdentifier returns 0
		// when no layout has that name, and lick1notes is used instead.
		int lickview = getResources().getIdentifier("lick"+currentlick+"notes", "layout", getPackageName());
		if (lickview == 0) lickview = R.layout.lick1notes;
		noteslayout = (LinearLayout) inflater.inflate(lickview,null);
		
		linearLayout1.addView(noteslayout);

        mZoomView = noteslayout.findViewById(R.id.TabView_lick);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) mZoomView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// These fields now point into the new layout. Any earlier reference belonged to the layout
		// removed above.
		seekbar = noteslayout.findViewById(R.id.seekBar1);
		BPMtext = noteslayout.findViewById(R.id.BPMtext);
        metronomebutton = noteslayout.findViewById(R.id.metronomebutton);

        textLick = findViewById(R.id.textLick);
        textLick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(null);
            }
        });
        try {
            // When no title string exists, the id is 0, setText throws, and the catch keeps the
            // previous title.
            int tabnameid = getResources().getIdentifier("lick"+currentlick+"note_title","string",getPackageName());
            textLick.setText(tabnameid);
        } catch (Exception e) {}
		
		try {
			// The previous bitmap is recycled before the new one is decoded. On the first call
			// mBitmap is null, and the resulting exception is caught.
			mBitmap.recycle();
			mBitmap = null;
		} catch (Exception e) {}
		try {
			AssetManager amanager = this.getResources().getAssets();
			// The asset name follows the lick number, so lick 5 reads lick5_tab.png. If it is
			// missing, mBitmap is set to null and the delayed tracing setup below is skipped.
			InputStream stream = amanager.open("lick"+currentlick+"_tab.png");
			mBitmap = BitmapFactory.decodeStream(stream);
			stream.close();
		} catch (Exception e) {
            mBitmap = null;
            e.printStackTrace();
		}
		try {
			mZoomView.setTracePos(0);
			mZoomView.setImage(mBitmap);
		} catch(Exception e){}

		// The same zoom state and listener are reused for every layout. The control gets the new
		// view's aspect quotient so that later zooms fit this image.
		mZoomView.setZoomState(mZoomControl.getZoomState());
		mZoomView.setOnTouchListener(mZoomListener);
		mZoomControl.setAspectQuotient(mZoomView.getAspectQuotient());

        ScrollView layoutscroller = noteslayout.findViewById(R.id.scrollView1);
		layoutscroller.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View vw, MotionEvent event) {
				// A touch on the scroll view lets the zoom view's parent intercept touch events
				// again.
				mZoomView.getParent().requestDisallowInterceptTouchEvent(false);
	            return false;
	        }
	    });
		// Playback from the previous lick is stopped, because its trace no longer fits the new
		// tab.
		StopMusic(null);
			
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The tempo never drops below 30. For example, dragging to 12 snaps the bar back
                // to 30 and the label shows "30 bpm". The setProgress call comes back through this
                // method with 30.
                int snappedProgress = progress < 30 ? 30 : progress;
                if (progress < 30) seekbar.setProgress(30);
                BPMtext.setText(snappedProgress + " bpm");
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the bar restarts the metronome at the new tempo. If the metronome is
                // off, PlayMetronome only stops playback and tracing.
                PlayMetronome(null);
            }
        });
		
		// Applies the same tempo presets as the speed wheel, so a new lick starts at its speed's
		// tempo.
		switch (speed) {
		case 0:
			seekbar.setProgress(45);
			break;
		case 1:
			seekbar.setProgress(75);
			break;
		case 2:
			seekbar.setProgress(130);
			break;
		default:
			break;
		}

        // After 300 ms, and only when the tab image loaded, the view is reset: the fling stops,
        // StartTracing(false) resets the zoom and places the marker at x 50 without starting the
        // runnable, then any pending ticks are removed and the marker is hidden.
        if (mBitmap != null)
		textLick.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mZoomControl.stopFling();
                        StartTracing(false);
                        mHandler.removeCallbacks(mTracePosRunnable);
                        mZoomView.setShowPosition(0);
                    }
                });
            }
        }, 300);

        try {
            if (ExternalLinks.isLiteVersion()) ads.loadAmazonAds(findViewById(android.R.id.content));
        } catch (Exception e) {}
	}
	
	public void nextTab(final View v) {
		v.setBackgroundColor(0xFFFF0000);
		currentlick=currentlick+1;
		// && binds tighter than ||. Example: the full version at lick 22 moves to 23, goes back to
		// 22 and shows the last-lick toast; the lite version at 8 moves to 9, goes back to 8 and
		// shows the upgrade snackbar.
		if (currentlick>MaxLick || ExternalLinks.isLiteVersion() && currentlick>MaxLick_free) {
            currentlick=MaxLick;

			if (ExternalLinks.isLiteVersion()) {
                ExternalLinks.showSnackBarMessage(v.getContext(), licknotesroot, R.string.free_getfullbutton, R.string.free_only8licks, 8000, Snackbar.LENGTH_LONG);
                currentlick=MaxLick_free;
			} else Toast.makeText(this,getString(R.string.lastlick),Toast.LENGTH_SHORT).show();
		}
		// The clamped lick is stored and passed on to the main menu before the layout reload is
		// scheduled.
		SetCurrentLick(this, currentlick);
		v.postDelayed(new Runnable() { 
			public void run() {
				v.setBackgroundColor(0x40000000);
				ChangeTab();
			}
	    }, 100);
	}
	
	private int getFileResidence(final String filename) {
		AssetManager assetmanager = getResources().getAssets();
        try {
            // An asset counts as present if it can be opened; the stream is closed straight away.
            assetmanager.open(filename).close();
            return 0; // 0 : BUILT-IN
        } catch (IOException e) {}

        // A downloaded copy is named with a dot, the file name's hashCode and ".mp3". Because the
        // hash can be negative, the name may start with ".-".
        File soundfile = new File(ExternalLinks.getBaseDir(getBaseContext())+melvevik_dir,"."+filename.hashCode()+".mp3");
		if (!soundfile.exists()) return -1; // -1 : FILE NOT EXISTS
		// A stored size of 0 means no size was recorded, and such a file is accepted as complete.
		long filesize = getSharedPreferences("FILESIZES", Context.MODE_PRIVATE).getLong(filename, 0);
		if (soundfile.length()==filesize || filesize == 0) return 1; // 1 : FILE EXISTS AND SIZE ARE OK
		else return -2; // -2 : FILE EXISTS BUT HAS A WRONG SIZE
	}
	
	private void DownloadFiles(String filename) {
		try {
			// ftptask must already have been created by DownloadDialog. An AsyncTask can run only
			// once, so a second execute throws IllegalStateException; the catch absorbs it and a
			// repeated press starts nothing new.
			ftptask.execute("audio", filename);
		} catch (Exception e) {}
	}
	
	private void DownloadDialog(final String filename) {
		final AppCompatDialog dialog = new AppCompatDialog(this);
		dialog.setContentView(R.layout.downloaddialog);
		dialog.setTitle("Download");
		dialog.setCancelable(true);
		final ProgressBar progressbar = dialog.findViewById(R.id.progressBar1);
		Button downloadbutton = dialog.findViewById(R.id.downloadbutton);
		Button btbutton = dialog.findViewById(R.id.btbutton);
		CheckBox alwaysdownloadcheck = dialog.findViewById(R.id.alwaysdownloadcheck);
		alwaysdownloadcheck.setChecked(alwaysdownload);
		TextView warningText=dialog.findViewById(R.id.warningText);
		// A warning is shown when isWANConnected reports true.
		if (new ExternalLinks(this).isWANConnected(this))
			warningText.setVisibility(View.VISIBLE);
		else 
			warningText.setVisibility(View.GONE);
		progressbar.setVisibility(View.INVISIBLE);
		downloadbutton.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	progressbar.setVisibility(View.VISIBLE);
	        	DownloadFiles(filename);
	        }
		});
		btbutton.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	// Cancels any running download before closing the dialog.
	        	if (LickNotesActivity.ftptask!=null) LickNotesActivity.ftptask.cancel(true);
	        	dialog.cancel();
	        }
		});
		alwaysdownloadcheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The choice is saved at once and checkwan is cleared, so later resumes keep the
				// user's choice even on WAN. Checking the box also starts the download.
				alwaysdownload = isChecked;
				checkwan=false;
				PreferenceManager.getDefaultSharedPreferences(LickNotesActivity.this).edit().putBoolean("alwaysdownload",alwaysdownload).commit();
				if (isChecked) {
					progressbar.setProgress(1);
					progressbar.setVisibility(View.VISIBLE);
		        	DownloadFiles(filename);		        	
				}
			}
		});
		// Any earlier download is cancelled and replaced. The new task calls PlayMusic with the
		// same file when it finishes with result 0; by then getFileResidence finds the downloaded
		// copy.
		if (LickNotesActivity.ftptask!=null) LickNotesActivity.ftptask.cancel(true);
		LickNotesActivity.ftptask = new MyAsyncTask() {

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				if (result==0) PlayMusic(filename);
			}
			
		};
		LickNotesActivity.ftptask.setProgressBar(progressbar);
		LickNotesActivity.ftptask.setDialog(dialog);
	  	dialog.show();

		// With always-download on, the fetch starts as soon as the dialog appears.
		if (alwaysdownload) {
			progressbar.setVisibility(View.VISIBLE);
        	DownloadFiles(filename);
		}
		
	}

    /**
     * Only one player exists at a time. It is released before it is replaced, but the field keeps
     * the released object until the next one is created.
     */
    private MediaPlayer mp = null;
	private void PlayMusic(String filename) {
		// Stopping the metronome clears MetronomeOn, so the trace runnable follows the media
		// player and not the tempo.
		StopMetronome();

		try {
            if (mp!=null) mp.release();
			// Pending trace ticks are removed so that an old tick cannot read the player being
			// replaced.
			mHandler.removeCallbacks(mTracePosRunnable);
			mZoomView.setShowPosition(0);
		} catch (Exception e) {}

        int fileresidence = getFileResidence(filename);

        // A missing file (-1) or a file of the wrong size (-2) opens the download dialog instead
        // of playing.
        if (fileresidence<0) {
            DownloadDialog(filename);
            return;
        }

		try {
			mp = new MediaPlayer();
            if (fileresidence==0) {

                AssetManager assetmanager = getResources().getAssets();
                AssetFileDescriptor openfd = assetmanager.openFd(filename);
                // Asset descriptors cover a region inside the app package, so the start offset and
                // length must be passed along with the descriptor.
                mp.setDataSource(openfd.getFileDescriptor(), openfd.getStartOffset(),openfd.getLength());
                openfd.close();

            } else if (fileresidence==1) {

                String path = ExternalLinks.getBaseDir(getBaseContext())+melvevik_dir+"."+filename.hashCode()+".mp3";
                Log.d("bgs", "playing from " + path);
                mp.setDataSource(path);

            } else {
                return;
            }

            // prepare runs synchronously. The screen is kept on while audio plays, and the
            // completion listener clears that flag again.
            mp.prepare();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                public void onCompletion(MediaPlayer mediaPlayer) {
                    // With loop checked, playback restarts and the trace clock starts again from
                    // zero. Otherwise the player is released and a visible marker is hidden and
                    // the zoom reset.
                    if (loopcheckbox.isChecked()) {
                        mediaPlayer.start();
                        StartTracing(true);
                    } else {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        mediaPlayer.release();
                        if (mZoomView.getShowPosition() > 0) {
                            mZoomView.setShowPosition(0);
                            mHandler.removeCallbacks(mTracePosRunnable);
                            resetZoomState();
                        }
                    }
                }
            });

            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				public void onPrepared(MediaPlayer mp) {
					// Starts the player held in the field, then starts the trace clock and the
					// runnable.
					LickNotesActivity.this.mp.start();
					StartTracing(true);
				}
			});

		} catch (IOException e) {
			Toast.makeText(this, getString(R.string.filenotfound), Toast.LENGTH_LONG).show();
		} catch (Exception e1) {
			Toast.makeText(this, "ERROR!", Toast.LENGTH_LONG).show();
		}
	}

    public void playLick(View v) {
		mZoomControl.stopFling();
		// The speed picks the suffix, so lick 5 gives lick5superslow.mp3, lick5slow.mp3 or
		// lick5fast.mp3. playingkind is set first because the runnable uses it to choose its
		// timing offset.
		String filename = "lick"+currentlick+(speed==0?"superslow":"")+(speed==1?"slow":"")+(speed==2?"fast":"")+".mp3";
        playingkind = 1;
		PlayMusic(filename);
	}

	public void playBackingTrack(View v) {
		mZoomControl.stopFling();
		// Same naming with a "_bt" suffix, for example lick5fast_bt.mp3 at speed 2.
		String filename = "lick"+currentlick+(speed==0?"superslow":"")+(speed==1?"slow":"")+(speed==2?"fast":"")+"_bt.mp3";
        playingkind = 2;
		PlayMusic(filename);
	}
	
	public void StopMusic(View v) {
        try {
            // Exceptions, such as a missing zoom view, are swallowed so that StopMetronome still
            // runs at the end.
            playingkind = 0;
            if (mp != null) mp.release();
            if (mZoomView.getShowPosition() > 0) {
                mZoomView.setShowPosition(0);
                resetZoomState();
            }
            mZoomControl.startFling(0f, 0f);
            mHandler.removeCallbacks(mTracePosRunnable);
        } catch (Exception e) {
        }
		StopMetronome();
	}
	
	private void FillTracePoints(){
		// Every row first gets two default points and the default multipliers 0.6, 1.0 and
		// 1.7333333333334 for speeds 0, 1 and 2. The hand-written blocks below then overwrite the
		// rows they cover.
		tracepoints = new TracePoint[MaxLick+1][300];
        speedmultipliers = new double[MaxLick+1][3];
		for (int i=0;i<=MaxLick;i++) {
			tracepoints[i][0]= new TracePoint(0,0);
			tracepoints[i][1]= new TracePoint(2000,100000);
            speedmultipliers[i][0]= 0.6;
            speedmultipliers[i][1]= 1.0;
            speedmultipliers[i][2]= 1.7333333333334;
		}
		// The last assignment of each block uses i++, so the blocks fill rows 0, 1, 2 and so on in
		// order. The final block, without i++, fills row 22.
		int i=0;
		tracepoints[i][0]= new TracePoint(65,0);

		tracepoints[i][1]= new TracePoint(93,3300);
		tracepoints[i][2]= new TracePoint(173,6450);
		tracepoints[i][3]= new TracePoint(322,9250);
		tracepoints[i][4]= new TracePoint(362,9600);
		tracepoints[i][5]= new TracePoint(401,10500);
		tracepoints[i][6]= new TracePoint(541,12450);
		tracepoints[i][7]= new TracePoint(582,12700);
		tracepoints[i][8]= new TracePoint(667,14050);
		tracepoints[i][9]= new TracePoint(726,15210);
		tracepoints[i][10]= new TracePoint(761,16010);
		tracepoints[i][11]= new TracePoint(800,16060);
		tracepoints[i][12]= new TracePoint(924,18460);
		tracepoints[i][13]= new TracePoint(978,19160);
		tracepoints[i][14]= new TracePoint(1073,21360);
		tracepoints[i][15]= new TracePoint(1128,22160);
		tracepoints[i][16]= new TracePoint(1165,22460);
		tracepoints[i][17]= new TracePoint(1246,24610);
		tracepoints[i][18]= new TracePoint(1265,25060);
		tracepoints[i][19]= new TracePoint(1316,25610);
		tracepoints[i][20]= new TracePoint(1356,25710);
		tracepoints[i][21]= new TracePoint(1445,27310);
		tracepoints[i][22]= new TracePoint(1545,28460);
		tracepoints[i][23]= new TracePoint(1585,29010);
		tracepoints[i][24]= new TracePoint(1660,30510);
		tracepoints[i][25]= new TracePoint(1724,31960);
		tracepoints[i][26]= new TracePoint(1764,32110);
		tracepoints[i][27]= new TracePoint(1808,33660);
		tracepoints[i][28]= new TracePoint(1894,34760);
		tracepoints[i][29]= new TracePoint(1935,35210);
		tracepoints[i][30]= new TracePoint(2038,36810);
		tracepoints[i][31]= new TracePoint(2067,37610);
		tracepoints[i][32]= new TracePoint(2102,38110);
		tracepoints[i][33]= new TracePoint(2140,38460);
		tracepoints[i][34]= new TracePoint(2200,40210);
		tracepoints[i][35]= new TracePoint(2270,41660);
		tracepoints[i][36]= new TracePoint(2310,41960);
		tracepoints[i][37]= new TracePoint(2501,44660);
		tracepoints[i][38]= new TracePoint(2540,45110);
		tracepoints[i][39]= new TracePoint(2644,46710);
		tracepoints[i][40]= new TracePoint(2704,47810);
		tracepoints[i][41]= new TracePoint(2720,47810);
		tracepoints[i][42]= new TracePoint(2760,48010);
		tracepoints[i][43]= new TracePoint(2911,50830);
		tracepoints[i][44]= new TracePoint(2950,51130);
		tracepoints[i][45]= new TracePoint(2998,51880);
		tracepoints[i][46]= new TracePoint(3041,52680);
		tracepoints[i][47]= new TracePoint(3171,54180);
		tracepoints[i][48]= new TracePoint(3215,54330);
		tracepoints[i][49]= new TracePoint(3245,55530);
		tracepoints[i][50]= new TracePoint(3269,55580);
		tracepoints[i][51]= new TracePoint(3333,56930);
		tracepoints[i][52]= new TracePoint(3354,57680);
		tracepoints[i][53]= new TracePoint(3392,57830);
		tracepoints[i][54]= new TracePoint(3584,60830);
		tracepoints[i][55]= new TracePoint(3622,60930);
		tracepoints[i][56]= new TracePoint(3665,62530);
		tracepoints[i][57]= new TracePoint(3756,64080);
		tracepoints[i][58]= new TracePoint(3793,64130);
		tracepoints[i][59]= new TracePoint(3820,64680);
		tracepoints[i][60]= new TracePoint(3894,66530);
		tracepoints[i][61]= new TracePoint(3919,66980);
		tracepoints[i][62]= new TracePoint(3957,67330);
		tracepoints[i][63]= new TracePoint(3984,67580);
		tracepoints[i][64]= new TracePoint(4076,69980);
		tracepoints[i][65]= new TracePoint(4110,70530);
		tracepoints[i][66]= new TracePoint(4175,71780);
		tracepoints[i][67]= new TracePoint(4230,73179);
		tracepoints[i][68]= new TracePoint(4255,73679);
		tracepoints[i][69]= new TracePoint(4450,76679);
		tracepoints[i][70]= new TracePoint(4486,76730);
		tracepoints[i][71]= new TracePoint(4512,77280);
		tracepoints[i][72]= new TracePoint(4588,79530);
		tracepoints[i][73]= new TracePoint(4624,80130);
		tracepoints[i][74]= new TracePoint(4663,80280);
		tracepoints[i][75]= new TracePoint(4682,80430);
		tracepoints[i][76]= new TracePoint(4750,83330);
		tracepoints[i][77]= new TracePoint(4780,83430);
		tracepoints[i][78]= new TracePoint(4906,85880);
		tracepoints[i][79]= new TracePoint(4943,86530);
		tracepoints[i][80]= new TracePoint(4980,86630);
		tracepoints[i][81]= new TracePoint(5172,89580);
		tracepoints[i][82]= new TracePoint(5212,89930);
		tracepoints[i][83]= new TracePoint(5314,91430);
		tracepoints[i][84]= new TracePoint(5350,92510);
		tracepoints[i][85]= new TracePoint(5380,92930);
		tracepoints[i][86]= new TracePoint(5444,95080);
		tracepoints[i][87]= new TracePoint(5550,96930);
		tracepoints[i][88]= new TracePoint(5612,98330);
		tracepoints[i][89]= new TracePoint(5656,98630);
		tracepoints[i][90]= new TracePoint(5683,99030);
		tracepoints[i][91]= new TracePoint(5730,99330);
		tracepoints[i][92]= new TracePoint(5788,100880);
		tracepoints[i][93]= new TracePoint(5829,101813);
		tracepoints[i][94]= new TracePoint(5854,102230);
		tracepoints[i][95]= new TracePoint(5894,102613);
		tracepoints[i][96]= new TracePoint(5919,103130);
		tracepoints[i][97]= new TracePoint(5935,103413);
		tracepoints[i][98]= new TracePoint(5977,104230);
		tracepoints[i][99]= new TracePoint(5978,104270);
		tracepoints[i][100]= new TracePoint(6001,104820);
		tracepoints[i][101]= new TracePoint(6044,105620);
		tracepoints[i][102]= new TracePoint(6084,105870);
		tracepoints[i][103]= new TracePoint(6234,108820);
		tracepoints[i][104]= new TracePoint(6276,109070);
		tracepoints[i][105]= new TracePoint(6299,109620);
		tracepoints[i][106]= new TracePoint(6316,109920);
		tracepoints[i][107]= new TracePoint(6454,112020);
		tracepoints[i][108]= new TracePoint(6494,112270);
		tracepoints[i][109]= new TracePoint(6545,114670);
		tracepoints[i][110]= new TracePoint(6581,115220);
		tracepoints[i][111]= new TracePoint(6622,115470);
		tracepoints[i][112]= new TracePoint(6724,117070);
		tracepoints[i][113]= new TracePoint(6808,117820);
		tracepoints[i][114]= new TracePoint(6854,118520);
		tracepoints[i][115]= new TracePoint(7042,121470);
		tracepoints[i][116]= new TracePoint(7083,121720);
		tracepoints[i][117]= new TracePoint(7273,124720);
		tracepoints[i][118]= new TracePoint(7314,124970);
		tracepoints[i][119]= new TracePoint(7401,126270);
		tracepoints[i][120]= new TracePoint(7435,126820);
		tracepoints[i][121]= new TracePoint(7461,127320);
		tracepoints[i][122]= new TracePoint(7515,128270);
		tracepoints[i][123]= new TracePoint(7565,129070);
		tracepoints[i][124]= new TracePoint(7615,129870);
		tracepoints[i][125]= new TracePoint(7641,130420);
		tracepoints[i][126]= new TracePoint(7650,130620);
		tracepoints[i][127]= new TracePoint(7658,130670);
		tracepoints[i][128]= new TracePoint(7693,131220);
		tracepoints[i][129]= new TracePoint(7732,131470);
		tracepoints[i][130]= new TracePoint(7888,133870);
		tracepoints[i][131]= new TracePoint(7914,134370);
		tracepoints[i][132]= new TracePoint(7952,134570);
		tracepoints[i][133]= new TracePoint(7976,134920);
		tracepoints[i][134]= new TracePoint(7994,135170);
		tracepoints[i][135]= new TracePoint(8038,135970);
		tracepoints[i][136]= new TracePoint(8061,136520);
		tracepoints[i][137]= new TracePoint(8112,137420);
		tracepoints[i][138]= new TracePoint(8151,137570);
		tracepoints[i][139]= new TracePoint(8342,140520);
		tracepoints[i][140]= new TracePoint(8383,140770);
		tracepoints[i][141]= new TracePoint(8532,143670);
		tracepoints[i][142]= new TracePoint(8535,143680);
		tracepoints[i][143]= new TracePoint(8574,143930);
		tracepoints[i][144]= new TracePoint(8700,146330);
		tracepoints[i][145]= new TracePoint(8726,146880);
		tracepoints[i][146]= new TracePoint(8764,147130);
		tracepoints[i][147]= new TracePoint(8910,149530);
		tracepoints[i][148]= new TracePoint(8912,149730);
		tracepoints[i][149]= new TracePoint(8938,150180);
		tracepoints[i][150]= new TracePoint(8953,150280);
		tracepoints[i][151]= new TracePoint(8991,150430);
		tracepoints[i][152]= new TracePoint(9050,151230);
		tracepoints[i][153]= new TracePoint(9103,152030);
		tracepoints[i][154]= new TracePoint(9160,152830);
		tracepoints[i][155]= new TracePoint(9205,153430);
		tracepoints[i][156]= new TracePoint(9243,153630);
		tracepoints[i][157]= new TracePoint(9302,154430);
		tracepoints[i][158]= new TracePoint(9351,155230);
		tracepoints[i][159]= new TracePoint(9407,156830);
		tracepoints[i][160]= new TracePoint(9482,160130);
		
		tracepoints[i][161]= new TracePoint(9520,163330);
		// Rows end with the point (20000, 350000), which gives the last real point a successor for
		// the interpolation in mTracePosRunnable.
		tracepoints[i++][162]= new TracePoint(20000,350000);
		
		tracepoints[i][0]= new TracePoint(65,0);
		tracepoints[i][1]= new TracePoint(128,3300);
		tracepoints[i][2]= new TracePoint(240,6450);
		tracepoints[i][3]= new TracePoint(438,9250);
		tracepoints[i][4]= new TracePoint(495,9600);
		tracepoints[i][5]= new TracePoint(548,10500);
		tracepoints[i][6]= new TracePoint(737,12450);
		tracepoints[i][7]= new TracePoint(791,12700);
		tracepoints[i][8]= new TracePoint(905,14050);
		tracepoints[i][9]= new TracePoint(2000,30000);
		tracepoints[i++][10]= new TracePoint(20000,350000);

		tracepoints[i][0]= new TracePoint(65,0);
		tracepoints[i][1]= new TracePoint(201,2500);
		tracepoints[i][2]= new TracePoint(255,3050);
		tracepoints[i][3]= new TracePoint(320,3250);
		tracepoints[i][4]= new TracePoint(481,5600);
		tracepoints[i][5]= new TracePoint(556,6300);
		tracepoints[i][6]= new TracePoint(682,8500);
		tracepoints[i][7]= new TracePoint(760,9550);
		tracepoints[i][8]= new TracePoint(807,9600);
		tracepoints[i][9]= new TracePoint(896,11600);
		tracepoints[i][10]= new TracePoint(2000,30000);
		tracepoints[i++][11]= new TracePoint(20000,350000);

		tracepoints[i][0]= new TracePoint(65,0);
		tracepoints[i][1]= new TracePoint(207,2500);
		tracepoints[i][2]= new TracePoint(282,3050);
		tracepoints[i][3]= new TracePoint(338,3150);
		tracepoints[i][4]= new TracePoint(464,4750);
		tracepoints[i][5]= new TracePoint(593,5900);
		tracepoints[i][6]= new TracePoint(648,6450);
		tracepoints[i][7]= new TracePoint(748,7950);
		tracepoints[i][8]= new TracePoint(839,9400);
		tracepoints[i][9]= new TracePoint(888,9550);
		tracepoints[i][10]= new TracePoint(2000,30000);
		tracepoints[i++][11]= new TracePoint(20000,350000);

		tracepoints[i][0]= new TracePoint(65,0);
		tracepoints[i][1]= new TracePoint(191,1800);
		tracepoints[i][2]= new TracePoint(312,2900);
		tracepoints[i][3]= new TracePoint(377,3350);
		tracepoints[i][4]= new TracePoint(515,4950);
		tracepoints[i][5]= new TracePoint(552,5750);
		tracepoints[i][6]= new TracePoint(603,6250);
		tracepoints[i][7]= new TracePoint(652,6600);
		tracepoints[i][8]= new TracePoint(734,8350);
		tracepoints[i][9]= new TracePoint(2000,30000);
		tracepoints[i++][10]= new TracePoint(20000,350000);

		tracepoints[i][0]= new TracePoint(65,0);
		tracepoints[i][1]= new TracePoint(185,1450);
		tracepoints[i][2]= new TracePoint(304,3150);
		tracepoints[i][3]= new TracePoint(368,3450);
		tracepoints[i][4]= new TracePoint(626,6150);
		tracepoints[i][5]= new TracePoint(678,6600);
		tracepoints[i][6]= new TracePoint(819,8200);
		tracepoints[i][7]= new TracePoint(896,9300);
		tracepoints[i][8]= new TracePoint(2000,30000);
		tracepoints[i++][9]= new TracePoint(20000,350000);

		tracepoints[i][0]= new TracePoint(65,0);
		tracepoints[i][1]= new TracePoint(186,2380);
		tracepoints[i][2]= new TracePoint(236,3180);
		tracepoints[i][3]= new TracePoint(299,3380);
		tracepoints[i][4]= new TracePoint(500,6200);
		tracepoints[i][5]= new TracePoint(549,6500);
		tracepoints[i][6]= new TracePoint(613,7250);
		tracepoints[i][7]= new TracePoint(684,8050);
		tracepoints[i][8]= new TracePoint(845,9550);
		tracepoints[i][9]= new TracePoint(908,9700);
		tracepoints[i][10]= new TracePoint(949,10900);
		tracepoints[i][11]= new TracePoint(979,10950);
		tracepoints[i][12]= new TracePoint(1070,12300);
		tracepoints[i][13]= new TracePoint(2000,30000);
		tracepoints[i++][14]= new TracePoint(20000,350000);

		tracepoints[i][0]= new TracePoint(65,0);
		tracepoints[i][1]= new TracePoint(201,2350);
		tracepoints[i][2]= new TracePoint(240,3100);
		tracepoints[i][3]= new TracePoint(293,3250);
		tracepoints[i][4]= new TracePoint(555,6250);
		tracepoints[i][5]= new TracePoint(609,6350);
		tracepoints[i][6]= new TracePoint(660,7950);
		tracepoints[i][7]= new TracePoint(783,9500);
		tracepoints[i][8]= new TracePoint(830,9550);
		tracepoints[i][9]= new TracePoint(868,10100);
		tracepoints[i][10]= new TracePoint(968,11950);
		tracepoints[i][11]= new TracePoint(2000,30000);
		tracepoints[i++][12]= new TracePoint(20000,350000);

		tracepoints[i][0]= new TracePoint(65,0);
		tracepoints[i][1]= new TracePoint(209,2150);
		tracepoints[i][2]= new TracePoint(245,2900);
		tracepoints[i][3]= new TracePoint(308,3250);
		tracepoints[i][4]= new TracePoint(342,3500);
		tracepoints[i][5]= new TracePoint(469,5900);
		tracepoints[i][6]= new TracePoint(504,6450);
		tracepoints[i][7]= new TracePoint(598,7700);
		tracepoints[i][8]= new TracePoint(662,9200);
		tracepoints[i][9]= new TracePoint(2000,30000);
		tracepoints[i++][10]= new TracePoint(20000,350000);

		tracepoints[i][0]= new TracePoint(65,0);
		tracepoints[i][1]= new TracePoint(135,3350);
		tracepoints[i][2]= new TracePoint(395,6350);
		tracepoints[i][3]= new TracePoint(458,6400);
		tracepoints[i][4]= new TracePoint(488,6950);
		tracepoints[i][5]= new TracePoint(591,8800);
		tracepoints[i][6]= new TracePoint(2000,30000);
		tracepoints[i++][7]= new TracePoint(20000,350000);

		tracepoints[i][0]= new TracePoint(65,0);
		tracepoints[i][1]= new TracePoint(203,2600);
		tracepoints[i][2]= new TracePoint(253,3200);
		tracepoints[i][3]= new TracePoint(313,3350);
		tracepoints[i][4]= new TracePoint(338,3500);
		tracepoints[i][5]= new TracePoint(429,6400);
		tracepoints[i][6]= new TracePoint(471,6500);
		tracepoints[i][7]= new TracePoint(639,8950);
		tracepoints[i][8]= new TracePoint(688,9600);
		tracepoints[i][9]= new TracePoint(742,9700);
		tracepoints[i][10]= new TracePoint(992,12650);
		tracepoints[i][11]= new TracePoint(1050,13000);
		tracepoints[i][12]= new TracePoint(1180,14500);
		tracepoints[i][13]= new TracePoint(1223,15580);
		tracepoints[i][14]= new TracePoint(2000,30000);
		tracepoints[i++][15]= new TracePoint(20000,350000);

		tracepoints[i][0]= new TracePoint(65,0);
		tracepoints[i][1]= new TracePoint(128,3150);
		tracepoints[i][2]= new TracePoint(223,5300);
		tracepoints[i][3]= new TracePoint(376,7150);
		tracepoints[i][4]= new TracePoint(458,8550);
		tracepoints[i][5]= new TracePoint(514,8850);
		tracepoints[i][6]= new TracePoint(551,9250);
		tracepoints[i][7]= new TracePoint(611,9550);
		tracepoints[i][8]= new TracePoint(646,10350);
		tracepoints[i][9]= new TracePoint(2000,30000);
		tracepoints[i++][10]= new TracePoint(20000,350000);

		tracepoints[i][0]= new TracePoint(65,0);
		tracepoints[i][1]= new TracePoint(193,1600);
		tracepoints[i][2]= new TracePoint(242,2533);
		tracepoints[i][3]= new TracePoint(279,2950);
		tracepoints[i][4]= new TracePoint(345,3333);
		tracepoints[i][5]= new TracePoint(377,3850);
		tracepoints[i][6]= new TracePoint(398,4133);
		tracepoints[i][7]= new TracePoint(458,4950);
		tracepoints[i][8]= new TracePoint(2000,30000);
		tracepoints[i++][9]= new TracePoint(20000,350000);

		tracepoints[i][0]= new TracePoint(65,0);
		tracepoints[i][1]= new TracePoint(205,1550);
		tracepoints[i][2]= new TracePoint(250,2100);
		tracepoints[i][3]= new TracePoint(320,2900);
		tracepoints[i][4]= new TracePoint(388,3150);
		tracepoints[i][5]= new TracePoint(646,6100);
		tracepoints[i][6]= new TracePoint(706,6350);
		tracepoints[i][7]= new TracePoint(748,6900);
		tracepoints[i][8]= new TracePoint(777,7200);
		tracepoints[i][9]= new TracePoint(1015,9300);
		tracepoints[i][10]= new TracePoint(1072,9550);
		tracepoints[i][11]= new TracePoint(1161,11950);
		tracepoints[i][12]= new TracePoint(1220,12500);
		tracepoints[i][13]= new TracePoint(1280,12750);
		tracepoints[i][14]= new TracePoint(1416,14350);
		tracepoints[i][15]= new TracePoint(1535,15950);
		tracepoints[i][16]= new TracePoint(2000,30000);
		tracepoints[i++][17]= new TracePoint(20000,350000);

		tracepoints[i][0]= new TracePoint(65,0);
		tracepoints[i][1]= new TracePoint(138,3350);
		tracepoints[i][2]= new TracePoint(388,6300);
		tracepoints[i][3]= new TracePoint(458,6550);
		tracepoints[i][4]= new TracePoint(710,9550);
		tracepoints[i][5]= new TracePoint(764,9800);
		tracepoints[i][6]= new TracePoint(878,11100);
		tracepoints[i][7]= new TracePoint(926,11650);
		tracepoints[i][8]= new TracePoint(960,12150);
		tracepoints[i][9]= new TracePoint(2000,30000);
		tracepoints[i++][10]= new TracePoint(20000,350000);

		tracepoints[i][0]= new TracePoint(65,0);
		tracepoints[i][1]= new TracePoint(137,1650);
		tracepoints[i][2]= new TracePoint(205,2450);
		tracepoints[i][3]= new TracePoint(273,3250);
		tracepoints[i][4]= new TracePoint(308,3800);
		tracepoints[i][5]= new TracePoint(333,4050);
		tracepoints[i][6]= new TracePoint(2000,30000);
		tracepoints[i++][7]= new TracePoint(20000,350000);

		tracepoints[i][0]= new TracePoint(65,0);
		tracepoints[i][1]= new TracePoint(209,2500);
		tracepoints[i][2]= new TracePoint(256,3050);
		tracepoints[i][3]= new TracePoint(320,3300);
		tracepoints[i][4]= new TracePoint(531,5700);
		tracepoints[i][5]= new TracePoint(563,6200);
		tracepoints[i][6]= new TracePoint(2000,30000);
		tracepoints[i++][7]= new TracePoint(20000,350000);

		tracepoints[i][0]= new TracePoint(65,0);
		tracepoints[i][1]= new TracePoint(137,3500);
		tracepoints[i][2]= new TracePoint(175,3850);
		tracepoints[i][3]= new TracePoint(197,4100);
		tracepoints[i][4]= new TracePoint(253,4900);
		tracepoints[i][5]= new TracePoint(283,5450);
		tracepoints[i][6]= new TracePoint(353,6350);
		tracepoints[i][7]= new TracePoint(420,6500);
		tracepoints[i][8]= new TracePoint(673,9450);
		tracepoints[i][9]= new TracePoint(2000,30000);
		tracepoints[i++][10]= new TracePoint(20000,350000);

		tracepoints[i][0]= new TracePoint(65,0);
		tracepoints[i][1]= new TracePoint(137,3200);
		tracepoints[i][2]= new TracePoint(338,6100);
		tracepoints[i][3]= new TracePoint(2000,30000);
		tracepoints[i++][4]= new TracePoint(20000,350000);
	
		tracepoints[i][0]= new TracePoint(65,0);
		tracepoints[i][1]= new TracePoint(200,2550);
		tracepoints[i][2]= new TracePoint(238,3000);
		tracepoints[i][3]= new TracePoint(297,3250);
		tracepoints[i][4]= new TracePoint(469,5650);
		tracepoints[i][5]= new TracePoint(505,6200);
		tracepoints[i][6]= new TracePoint(553,6450);
		tracepoints[i][7]= new TracePoint(723,8850);
		tracepoints[i][8]= new TracePoint(2000,30000);
		tracepoints[i++][9]= new TracePoint(20000,350000);

		tracepoints[i][0]= new TracePoint(65,0);
		tracepoints[i][1]= new TracePoint(218,2500);
		tracepoints[i][2]= new TracePoint(251,2950);
		tracepoints[i][3]= new TracePoint(271,3050);
		tracepoints[i][4]= new TracePoint(334,3200);
		tracepoints[i][5]= new TracePoint(411,4000);
		tracepoints[i][6]= new TracePoint(482,4800);
		tracepoints[i][7]= new TracePoint(557,5600);
		tracepoints[i][8]= new TracePoint(620,6200);
		tracepoints[i][9]= new TracePoint(666,6400);
		tracepoints[i][10]= new TracePoint(745,7200);
		tracepoints[i][11]= new TracePoint(814,8000);
		tracepoints[i][12]= new TracePoint(892,9600);
		tracepoints[i][13]= new TracePoint(989,12900);
		tracepoints[i][14]= new TracePoint(1043,16100);
		tracepoints[i][15]= new TracePoint(2000,30000);
		tracepoints[i++][16]= new TracePoint(20000,350000);

		tracepoints[i][0]= new TracePoint(65,0);
		tracepoints[i][1]= new TracePoint(149,416);
		tracepoints[i][2]= new TracePoint(746,7130);
		tracepoints[i++][3]= new TracePoint(20000,350000);

		tracepoints[i][0]= new TracePoint(65,0);
		tracepoints[i][1]= new TracePoint(144,133);
		tracepoints[i][2]= new TracePoint(776,5260);
		// Rows 21 and 22 hold only four points each.
		tracepoints[i][3]= new TracePoint(20000,350000);

        // Row 21 keeps the default multipliers; row 22 uses 0.74 for speed 0 and 1.6 for speed 2.
        speedmultipliers[21][0]= 0.6;
        speedmultipliers[21][1]= 1.0;
        speedmultipliers[21][2]= 1.7333333333334;

        speedmultipliers[22][0]= 0.74;
        speedmultipliers[22][1]= 1.0;
        speedmultipliers[22][2]= 1.6;
	}

	/**
	 * Created during activity construction on the main thread, so the trace runnable and its 25 ms
	 * reposts run on the UI thread.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Static timing state shared by StartTracing and the runnable. lastpos and lastaudiopos hold
	 * the previous tick's clock and player positions.
	 */
	private static long pos, audiopos, lastpos, lastaudiopos;
	private long FirstTime = 0;
	private void StartTracing(boolean start) {
		// Resets the clock and the audio sync state. With start false, only the marker and zoom
		// are reset and the runnable is not posted.
		FirstTime=SystemClock.elapsedRealtime();
		lastaudiopos=0;
		lastpos=0;
		audiofix=false;
		try {
			mZoomView.setTracePos(50);
			if(start) mHandler.post(mTracePosRunnable);
			mZoomControl.getZoomState().setPanX(0.5f);
			mZoomControl.getZoomState().setPanY(0.5f);
			mZoomControl.getZoomState().setZoom(1f);
			mZoomControl.zoom(mZoomView.getAspectQuotient().get(), 0f, 0f);
			mZoomControl.getZoomState().setPanY(0.5f);
			mZoomControl.getZoomState().notifyObservers();
		} catch (Exception e) {}
	}

	private final Runnable mTracePosRunnable = new Runnable() {
		public void run() {
            if (!MetronomeOn) {
                // Elapsed wall time since FirstTime, minus 40 ms for a lick or 120 ms for a
                // backing track, and never below 0.
                pos=SystemClock.elapsedRealtime()-FirstTime;
                if (playingkind==1) {
                    pos = pos - 40;
                }
                if (playingkind==2) {
                    pos = pos - 120;
                }
                if (pos<0) pos=0;

                // In metronome mode this branch is skipped, so mp is read only while MetronomeOn
                // is false.
                audiopos=mp.getCurrentPosition();
                // On the first tick, if the clock is already behind the player, or the player
                // still reports 0 after more than 200 ms, the clock is trusted and no realignment
                // happens.
                if (audiofix==false && lastaudiopos==0 && lastpos==0) {
                    if (pos<audiopos) audiofix=true;
                    if (pos>200 && audiopos==0) audiofix=true;
                }
                if (audiofix==false && lastaudiopos>0) {
                    if (audiopos-lastaudiopos>0) {
                        // On the first tick where the player's position advances, the clock is
                        // realigned. Example: lastpos 300, lastaudiopos 250, pos 325 gives 325 -
                        // 300 + 250 = 275, and FirstTime moves so that later ticks count from 275.
                        pos=pos-lastpos+lastaudiopos;
                        if (pos<0) pos=0;
                        FirstTime=SystemClock.elapsedRealtime()-pos;
                        audiofix=true;
                    }
                }
                lastaudiopos=audiopos;
                // lastpos keeps the unscaled clock value; only the pos used for the lookup is
                // scaled. Example: 1000 ms at speed 2 becomes 1733.
                lastpos=pos;
                pos = (long) (pos * speedmultipliers[currentlick][speed]);

            } else {
                // Metronome mode scales time by bpm/75 after a 60 ms offset. Example: 1060 ms
                // after the start at 150 bpm gives (1060 - 60) * 150 / 75 = 2000.
                pos = (long) (1f * (SystemClock.elapsedRealtime()-FirstTime-60) * seekbar.getProgress()/75);
                if (pos<0) pos=0;
            }

			for (int i=0;i<300;i++) {
				// Finds the segment whose time span holds pos. This relies on each row's times
				// rising from point to point. The first segment sets show-position 1 and any later
				// segment sets 2.
				if (pos>=tracepoints[currentlick][i].GetT() && pos<tracepoints[currentlick][i+1].GetT()) {
					if (i==0) {
						mZoomView.setShowPosition(1);
					} else {
						mZoomView.setShowPosition(2);
					}
					double slope=(tracepoints[currentlick][i+1].GetX()-tracepoints[currentlick][i].GetX())/(1.0*(tracepoints[currentlick][i+1].GetT()-tracepoints[currentlick][i].GetT()));
					int posx=0;
					// Linear interpolation. Example: a point at time 1000, x 100 followed by one
					// at time 2000, x 300 gives slope 0.2, so pos 1500 maps to x 200. A flat or
					// negative slope keeps the earlier x.
					if (slope > 0) posx=(int)(tracepoints[currentlick][i].GetX()+slope*(pos-tracepoints[currentlick][i].GetT()));
					else { // slope <= 0
						posx=tracepoints[currentlick][i].GetX();
					}
                    // With metronome and loop both on, reaching the image's right edge restarts
                    // the trace.
                    if (MetronomeOn && loopcheckbox.isChecked() && mBitmap!=null && posx>=(mBitmap.getWidth())) {
                        StartTracing(true);
                        // The clock is set back by the audio already played: the head position in
                        // frames at 11025 Hz is converted to milliseconds, so 5513 frames count as
                        // about 500 ms.
                        FirstTime = (long) (SystemClock.elapsedRealtime() - (track.getPlaybackHeadPosition() / 11025f) * 1000);
                        return;
                    }
                    else if (mBitmap!=null && posx<mBitmap.getWidth()-20) {
						mHandler.postDelayed(mTracePosRunnable, 25);
						mZoomView.setTracePos(posx);
					}
					else {
						mZoomView.setTracePos(0);
						resetZoomState();
						mZoomControl.startFling(0f, 0f);
						mZoomView.setShowPosition(0);
						mHandler.removeCallbacks(mTracePosRunnable);
					}
					break;
				}
			}
		}
	};

    public void showRibbon(final View lastview) {
        // Flashes the tapped view amber for 100 ms and then makes it transparent.
        lastview.setBackgroundColor(0xE0FFBF00);
        lastview.postDelayed(new Runnable() {
            public void run() {
                lastview.setBackgroundColor(0x00000000);
            }
        }, 100);
    }

    public void showMenu(View v) {
        // Toggles the start-side drawer, which holds the lick list.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    //Android Ribbon Menu
    public void RibbonMenuItemClick(int id) {
        // Drawer items 1 to 22 pick licks and "full" picks lick 0. In the lite version
        // SetCurrentLick may refuse the lick, in which case ChangeTab just reloads the current
        // lick.
        switch(id){
            case R.id.ribbon_lick1: SetCurrentLick(this, 1);ChangeTab(); break;
            case R.id.ribbon_lick2: SetCurrentLick(this, 2);ChangeTab(); break;
            case R.id.ribbon_lick3: SetCurrentLick(this, 3);ChangeTab(); break;
            case R.id.ribbon_lick4: SetCurrentLick(this, 4);ChangeTab(); break;
            case R.id.ribbon_lick5: SetCurrentLick(this, 5);ChangeTab(); break;
            case R.id.ribbon_lick6: SetCurrentLick(this, 6);ChangeTab(); break;
            case R.id.ribbon_lick7: SetCurrentLick(this, 7);ChangeTab(); break;
            case R.id.ribbon_lick8: SetCurrentLick(this, 8);ChangeTab(); break;
            case R.id.ribbon_lick9: SetCurrentLick(this, 9);ChangeTab(); break;
            case R.id.ribbon_lick10: SetCurrentLick(this, 10);ChangeTab(); break;
            case R.id.ribbon_lick11: SetCurrentLick(this, 11);ChangeTab(); break;
            case R.id.ribbon_lick12: SetCurrentLick(this, 12);ChangeTab(); break;
            case R.id.ribbon_lick13: SetCurrentLick(this, 13);ChangeTab(); break;
            case R.id.ribbon_lick14: SetCurrentLick(this, 14);ChangeTab(); break;
            case R.id.ribbon_lick15: SetCurrentLick(this, 15);ChangeTab(); break;
            case R.id.ribbon_lick16: SetCurrentLick(this, 16);ChangeTab(); break;
            case R.id.ribbon_lick17: SetCurrentLick(this, 17);ChangeTab(); break;
            case R.id.ribbon_lick18: SetCurrentLick(this, 18);ChangeTab(); break;
            case R.id.ribbon_lick19: SetCurrentLick(this, 19);ChangeTab(); break;
            case R.id.ribbon_lick20: SetCurrentLick(this, 20);ChangeTab(); break;
            case R.id.ribbon_lick21: SetCurrentLick(this, 21);ChangeTab(); break;
            case R.id.ribbon_lick22: SetCurrentLick(this, 22);ChangeTab(); break;
            case R.id.ribbon_full: SetCurrentLick(this, 0);ChangeTab(); break;
            case R.id.ribbon_facebook: ExternalLinks.OpenBrowser(this, getResources().getString(R.string.webfacebook)); break;
            case R.id.ribbon_twitter: ExternalLinks.OpenBrowser(this, getResources().getString(R.string.webtwitter)); break;
            case R.id.ribbon_youtube: ExternalLinks.OpenBrowser(this, getResources().getString(R.string.webyoutube)); break;
            case R.id.ribbon_instagram: ExternalLinks.OpenBrowser(this, getResources().getString(R.string.webinstagram)); break;
            case R.id.ribbon_melvevik: ExternalLinks.OpenBrowser(this, getResources().getString(R.string.webamparosoft)); break;
            case R.id.ribbon_otherproducts: ExternalLinks.OpenMarket(this); break;
            case R.id.menu_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.showvideomenu:
                openVideoView(textLick);
                break;
            default:
                break;
        }
    }

    public void SwitchMetronome(View v) {
        // Toggles the flag and applies it. If that throws, for example before any layout exists,
        // the metronome is switched off and the icon reset.
        MetronomeOn = !MetronomeOn;
        try {
            PlayMetronome(v);
        } catch(Exception e) {
            MetronomeOn = false;
            metronomebutton.setBackgroundResource(R.drawable.metronome_icon);
        }
    }

    public void PlayMetronome(View v) {
        try {
            // Stops media playback and tracing like StopMusic, but keeps MetronomeOn, which the
            // rest of this method relies on.
            playingkind = 0;
            if (mp != null) mp.release();
            if (mZoomView.getShowPosition() > 0) {
                mZoomView.setShowPosition(0);
                resetZoomState();
            }
            mZoomControl.startFling(0f, 0f);
            mHandler.removeCallbacks(mTracePosRunnable);
        } catch (Exception e) {
        }
        try {
            // The previous track is stopped and released; on first use track is null and the
            // exception is caught.
            track.stop();
            track.release();
        } catch (Exception e) {}
        if (!MetronomeOn) {
            metronomebutton.setBackgroundResource(R.drawable.metronome_icon);
            return;
        }
        metronomebutton.setBackgroundResource(R.drawable.metronome_icon2);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // One beat of samples. Example: at 130 bpm, 11025 * 60 / 130 = 5088.46, floored to 5088
        // samples, about 0.46 s.
        int bufferSize = (int) Math.floor(11025*60f/seekbar.getProgress());
        track = new AudioTrack(AudioManager.STREAM_MUSIC,
                11025, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_8BIT, bufferSize, AudioTrack.MODE_STATIC);

        // 127 sits near the centre of unsigned 8-bit PCM, so the part of the buffer after the
        // click is close to silence.
        for (int i=0; i<samples.length; i++) samples[i] = 127;
        try {
            AssetManager assetmanager = this.getResources().getAssets();
            InputStream stream = assetmanager.open("metronome1.raw");
            // Reads at most 30000 bytes; a shorter asset leaves the rest of the buffer at 127.
            stream.read(samples);
            stream.close();
        } catch(IOException e) {e.printStackTrace();}
        track.setStereoVolume(1.0f, 1.0f);
        // Exactly one beat is written, and the loop points cover those frames; a loop count of -1
        // repeats them until the track is stopped.
        track.write(samples, 0, bufferSize);
        track.setLoopPoints(0, bufferSize-1, -1);
        track.play();
        // The trace clock starts together with the first click.
        StartTracing(true);
    }

    private void StopMetronome(){
        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            metronomebutton.setBackgroundResource(R.drawable.metronome_icon);
            // Clears MetronomeOn. Callers that must keep the metronome running save and restore
            // the flag, as the speed wheel listener does.
            MetronomeOn = false;
            track.stop();
            track.release();
        } catch (Exception e){}
    }

    public void IncBPM(View v) {
        int x = seekbar.getProgress();
        x=x+1;
        // Caps the tempo at the seek bar's maximum. PlayMetronome then runs even when the
        // metronome is off, which stops any lick that is playing.
        if (x>seekbar.getMax()) x=seekbar.getMax();
        seekbar.setProgress(x);
        BPMtext.setText(x + " bpm");
        PlayMetronome(null);
    }

    public void DecBPM(View v) {
        int x = seekbar.getProgress();
        x=x-1;
        // Same 30 bpm floor as the seek bar listener.
        if (x<30) x=30;
        seekbar.setProgress(x);
        BPMtext.setText(x + " bpm");
        PlayMetronome(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_licknotes_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_licksmenu:
                showMenu(null);
                return true;
            case R.id.menu_switchviewmenu:
                openVideoView(textLick);
                return true;
            case R.id.menu_rateus:
                // Opens the review link from ExternalLinks in whatever app handles ACTION_VIEW.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ExternalLinks.GetReviewLink(this)));
                startActivity(intent);
                return true;
            case R.id.menu_moreapps:
                ExternalLinks.OpenMarket(this);
                return true;
            case R.id.menu_facebook:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.webfacebook))));
                return true;
            case R.id.menu_melvevik:
                ExternalLinks.OpenBrowser(this, getResources().getString(R.string.webamparosoft));
                return true;

            case R.id.menu_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The speed wheel, set up in onCreate. Its item index is the same number stored in speed.
     */
    private AbstractWheel speeds;

    private class SpeedsAdapter extends AbstractWheelTextAdapter {

        /**
         * Index 0 to 2 matches speed values 0 to 2. The labels come from the outer activity's
         * resources when the adapter is constructed in onCreate.
         */
        private String[] speeds = {getString(R.string.superslow), getString(R.string.slow), getString(R.string.normal)};

        protected SpeedsAdapter(Context context) {
            super(context, R.layout.speeds_item);
            setItemTextResource(R.id.speed_name);
        }

        @Override
        public int getItemsCount() {
            return speeds.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return speeds[index];
        }
    }
}
