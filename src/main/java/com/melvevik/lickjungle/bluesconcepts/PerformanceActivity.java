/*
 * Plays one performance video, from a raw resource or from a downloaded hidden file, behind an
 * overlay of play button and top bar that the user shows by touching the video. It opens a
 * download dialog when the file is missing or its length does not match the stored size. Every
 * onResume runs ChangeVideo, which asks getFileResidence where the video lives and then either
 * points the VideoView at it or calls DownloadDialog; a download task that finishes with result 0
 * calls ChangeVideo again. The videoready flag is cleared before a source loads and set in
 * onPrepared, and it gates touch handling, PlayPause and onPause. Static fields hold the quality
 * level and lick number shared with the other activities.
 */
package com.melvevik.lickjungle.bluesconcepts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;

import java.io.File;

public class PerformanceActivity extends AppCompatActivity {

	private VideoView mVideoView = null;
	private static ImageView playbutton;
	private RelativeLayout toplayout;
	private TextView textChallenge, textFeed;
	private SeekBar seekbar;
	/**
	 * True only between onPrepared and the next ChangeVideo; while false, touches, PlayPause and
	 * onPause leave the player alone.
	 */
	private boolean videoready = true;
	/**
	 * Quality level set by SplashActivity through SetHighQ, default 2; levels 1 to 4 pick the
	 * download folder and dialog title suffix, and 0 stops downloads.
	 */
	private static int highq = 2;
	private static int currentlick;
	/**
	 * Upper bound used by SetCurrentLick when clamping.
	 */
	private static int MaxLick = 22;
	/**
	 * Static, so once the user toggles the always-download checkbox it stays false for the rest of
	 * the process and onResume stops overriding auto-download on a WAN connection.
	 */
	private static boolean checkwan = true;
    /**
     * Appended to ExternalLinks.getBaseDir to form the download folder; getFileResidence and
     * ChangeVideo must build the same path.
     */
    private final String melvevik_dir = "/Android/data/com.melvevik.lickjungle.bluesconcepts/files/";
    /**
     * Mirrors the "alwaysdownload" preference; when true, DownloadDialog starts fetching as soon
     * as it is shown.
     */
    public boolean alwaysdownload = false;
	/**
	 * Holds one download task at a time; DownloadDialog cancels the previous task before creating
	 * a new one.
	 */
	public static MyAsyncTask ftptask;

	//========================================================
	//PLAYER DECLARATIONS
	//========================================================
	private final Handler mHandler = new Handler();
	/**
	 * Hides the play button and top bar together; it is always posted on mHandler with a 3500 ms
	 * delay and removed while the seek bar is dragged or when the video completes.
	 */
	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			// Permite que saquemos los mensajes en el UI
			runOnUiThread(new Runnable() {
				public void run() {
					playbutton.setVisibility(View.GONE);
					toplayout.setVisibility(View.GONE);
				}
			});
		}
	};
	//========================================================
	
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		setContentView(R.layout.activity_performance);

		
		     
		//========================================================
		//PLAYER CONTROLLER
		//========================================================
	     mVideoView = findViewById(R.id.videoView1);
	     playbutton = findViewById(R.id.imagePlayButton); 
	     toplayout = findViewById(R.id.TopLayout);
	     seekbar = findViewById(R.id.seekPosition);
	     textChallenge = findViewById(R.id.textChallenge);
	     textFeed = findViewById(R.id.textFeed);
	     
	     
	     
	     //================================================
	     //Seekbar (video scrollposition)
	     //================================================
        videoready = false;
        mVideoView.requestFocus();
        mVideoView.setOnPreparedListener(new OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
             	videoready = true;
             	// The screen is kept on from preparation; completion, a pause from PlayPause and
             	// onPause clear the flag again.
             	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
             	seekbar.setProgress(0);
            }
        });
        
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (videoready) {
		            if (mVideoView.isPlaying()) {
		            	playbutton.setImageResource(R.drawable.pausebutton);
		               	// Syncs the seek bar to playback as a percentage, e.g. 30000 ms into a
		               	// 120000 ms video gives 25.
		               	seekbar.setProgress((int) (100.0*mVideoView.getCurrentPosition()/mVideoView.getDuration()));
						// Each touch while playing replaces the pending hide, so the overlay hides
						// 3.5 s after the last touch.
						mHandler.removeCallbacks(hideRunnable);
						mHandler.postDelayed(hideRunnable,3500);
		            }
		            else playbutton.setImageResource(R.drawable.playbutton);
	            	playbutton.setVisibility(View.VISIBLE);
	            	toplayout.setVisibility(View.VISIBLE);
				}
				// Returning false leaves the touch unconsumed, so the VideoView still receives it.
				return false;
			}
		});
        
        mVideoView.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
		            	// Cancelling the pending hide keeps the play button and bar on screen
		            	// after the video ends.
		            	mHandler.removeCallbacks(hideRunnable);
		            	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		            	playbutton.setImageResource(R.drawable.playbutton);
		            	playbutton.setVisibility(View.VISIBLE);
		            	toplayout.setVisibility(View.VISIBLE);
			}
		});
        
        
        //SeekBar Controller
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {  
            public void onStopTrackingTouch(SeekBar seekBar) {
            	int videoend;
            	int progress;
            	try {
	            	videoend = mVideoView.getDuration();
	            	// A duration of 0 or less means nothing is loaded, so the drag is ignored.
	            	if (videoend<=0) return;
	            	progress = seekBar.getProgress();
            	} catch (Exception e) {
					mHandler.postDelayed(hideRunnable,3500);
					return;
				}
            	try {
	            	// Converts the percentage back to milliseconds, e.g. progress 25 on a 120000
	            	// ms video seeks to 30000; multiplying before dividing keeps integer division
	            	// from rounding the fraction to 0.
	            	mVideoView.seekTo((int) ((videoend*progress)/100));
            	} catch (Exception e) {
				}
				mHandler.postDelayed(hideRunnable,3500);
            }  
            public void onStartTrackingTouch(SeekBar seekBar) {
            	// Keeps the overlay up while the thumb is dragged; onStopTrackingTouch posts the
            	// hide again.
            	mHandler.removeCallbacks(hideRunnable);
            }  
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {  
            }  
        }); 
	     //================================================
        
	     
		//================================================
		//Informacion 
		//================================================
		textChallenge.setOnClickListener(new  View.OnClickListener(){
			
			@Override
			public void onClick(final View v) {
				// Flashes the label red for 100 ms as touch feedback, then clears the colour and
				// opens the challenge dialog.
				v.setBackgroundColor(Color.RED);
				v.postDelayed(new Runnable(){
					@Override
					public void run() {
						textChallenge.setBackgroundColor(0);
						ChallengeDialog();
					}
				}, 100);
			}
					
		});
		
		textFeed.setOnClickListener(new  View.OnClickListener(){
			
			@Override
			public void onClick(final View v) {
				// Same 100 ms red flash, then opens the webfacebook link through ExternalLinks.
				v.setBackgroundColor(Color.RED);
				v.postDelayed(new Runnable(){
					@Override
					public void run() {
						textFeed.setBackgroundColor(0);
						ExternalLinks.OpenBrowser(PerformanceActivity.this, getResources().getString(R.string.webfacebook));
					}
				}, 100);
			}
					
		});
		//================================================
	     
 	     alwaysdownload = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("alwaysdownload", false);

	}
	

	
	
	/**
	 * Called by the challenge dialog's accept button; opens the webamparosoftchallenge link.
	 */
	public void moreInfo(View view) {
		String url = getResources().getString(R.string.webamparosoftchallenge);
		ExternalLinks.OpenBrowser(this, url);
	}
	

	/**
	 * Cancelable dialog whose not-now button closes it and whose accept button opens moreInfo;
	 * accepting leaves the dialog open.
	 */
	private void ChallengeDialog() {

		final AppCompatDialog dialog = new AppCompatDialog(this);
		dialog.setContentView(R.layout.challengedialog);
		dialog.setTitle(getResources().getString(R.string.challengeDialog));
		dialog.setCancelable(true);
     	Button cancelbutton = dialog.findViewById(R.id.notnowbutton);
    	Button acceptbutton = dialog.findViewById(R.id.downloadBT);

		cancelbutton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		acceptbutton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				moreInfo(v);
			}
		});

		dialog.show();
       
	}
	
	
	//========================================================
	//PLAYER CONTROLLER METHODS
	//========================================================
	
	public void PlayPause(View view) {
		// Pausing shows the overlay, lets the screen sleep and schedules the hide for 3.5 s later;
		// starting hides the overlay at once and keeps the screen on.
		if (videoready) {
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
		      	playbutton.setImageResource(R.drawable.playbutton);
		      	playbutton.setVisibility(View.VISIBLE);
		      	toplayout.setVisibility(View.VISIBLE);
		   		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		      	mHandler.removeCallbacks(hideRunnable);
		      	mHandler.postDelayed(hideRunnable,3500); //time in millis until toolbar hides
			} else {
				playbutton.setImageResource(R.drawable.pausebutton);
				playbutton.setVisibility(View.GONE);
				toplayout.setVisibility(View.GONE);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				mVideoView.start();
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		try {
			// Only a playing video is stopped and detached; onResume loads the source again
			// through ChangeVideo in either case.
			if (mVideoView.isPlaying()) {
				mVideoView.stopPlayback();
				mVideoView.setVideoURI(null);
			}
		} catch (Exception e){};
	}
	
	@Override
	public void onPause() {
		super.onPause();
		try {
			// Pauses and shows the overlay; the next onResume reloads and restarts the video
			// through ChangeVideo.
			if (videoready && mVideoView.isPlaying()) {
				mVideoView.pause();
		      	playbutton.setImageResource(R.drawable.playbutton);
		      	playbutton.setVisibility(View.VISIBLE);
		      	toplayout.setVisibility(View.VISIBLE);
		   		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		} catch (Exception e){};
		
	}
	
	@Override
	public void onResume() {

		// Read again on every resume, so a change to the preference made elsewhere takes effect
		// here.
		alwaysdownload = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("alwaysdownload", false);
		
		try {
			// Until the checkbox is toggled, a WAN connection turns auto-download off for this
			// resume without changing the stored preference; if the connectivity check throws, the
			// stored value stays.
			if (checkwan && new ExternalLinks(this).isWANConnected(this)) alwaysdownload = false;
		} catch (Exception e){}
		
		super.onResume();
		// Runs after super.onResume, so every return to the activity either reloads and starts the
		// video or asks to download it.
		ChangeVideo();
	}
	
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }


	/**
	 * Called by SplashActivity.StartApp with the detected level.
	 */
	public static void SetHighQ(int Q) {
		highq = Q;
	}
	
	/**
	 * E.g. 0 becomes 1 and 30 becomes 22 before it is forwarded.
	 */
	public static void SetCurrentLick(int lick) {
		currentlick = lick;
		// Clamps into 1..MaxLick and passes the clamped value on to MainMenuActivity.
		if (currentlick<1) currentlick = 1;
		if (currentlick>MaxLick) currentlick = MaxLick;
		MainMenuActivity.SetCurrentLick(currentlick);
	}
	
	//*************************************************************************
	//PLAYER METHODS
	//*************************************************************************

	public void backButton (final View v) {
		// Flashes red for 100 ms, restores a translucent black background and finishes the
		// activity.
		v.setBackgroundColor(Color.RED);
		v.postDelayed(new Runnable(){
			@Override
			public void run() {
				v.setBackgroundColor(0x40000000);
				PerformanceActivity.this.finish();
			}
		}, 100);
	}
	
	//================================================
	//Download Manager
	//================================================
	private void DownloadFiles(String video) {

		// Maps highq 1 to 4 onto the folders fullhd, highres, midres and lowres; any other value
		// leaves folder null.
		String folder = null;
		switch (highq) {
		case 1: {
			folder = "fullhd";
			break;
		}
		case 2: {
			folder = "highres";
			break;
		}
		case 3: {
			folder = "midres";
			break;
		}
		case 4: {
			folder = "lowres";
			break;
		}
		}
		
		try {
			// Level 0 means videos cannot play, so nothing is fetched. The button, the checkbox
			// and auto-download can all reach this call on the same task, and any exception from
			// execute is ignored.
			if (highq != 0) ftptask.execute(folder,video);
		} catch (Exception e) {};
		
	}

	

	/**
	 * Builds the dialog for a missing or size-mismatched file and binds a new ftptask to its
	 * progress bar. The download starts from the button, from checking always-download, or at once
	 * when alwaysdownload is already set.
	 */
	private void DownloadDialog(final String filename) {

		final AppCompatDialog dialog = new AppCompatDialog(this);
		dialog.setContentView(R.layout.downloaddialog);
		
		String alttitle = "";
		// Title suffix names the level, e.g. highq 2 appends -HD to the Download string; level 0
		// adds no suffix.
		switch (highq) {
		case 1:
			alttitle = "-FULLHD";break;
		case 2:
			alttitle = "-HD";break;
		case 3:
			alttitle = "-SD";break;
		case 4:
			alttitle = "-LD";break;
		}
		dialog.setTitle(getResources().getString(R.string.Download) + alttitle);
		dialog.setCancelable(true);
		final ProgressBar progressbar = dialog.findViewById(R.id.progressBar1);

		Button okbutton = dialog.findViewById(R.id.downloadbutton);
		Button cancelbutton = dialog.findViewById(R.id.btbutton);
		CheckBox alwaysdown = dialog.findViewById(R.id.alwaysdownloadcheck);
		
		// Set before the listener is attached, so presetting the box neither starts a download nor
		// clears checkwan.
		alwaysdown.setChecked(alwaysdownload);
		TextView warning = dialog.findViewById(R.id.warningText);
		// Shows the warning only when ExternalLinks reports a WAN connection.
		if (new ExternalLinks(this).isWANConnected(this)) {
			warning.setVisibility(View.VISIBLE);
		} else warning.setVisibility(View.GONE);

		progressbar.setVisibility(View.INVISIBLE);

		okbutton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				progressbar.setVisibility(View.VISIBLE);
				DownloadFiles(filename);
			}
		});

		cancelbutton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		alwaysdown.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView , boolean isChecked) {
				// Any user toggle disables the WAN override in onResume for the rest of the
				// process, because checkwan is static.
				checkwan = false;
				alwaysdownload = isChecked;
				// commit writes synchronously, so the value is stored before the download starts.
				PreferenceManager.getDefaultSharedPreferences(PerformanceActivity.this).edit().putBoolean("alwaysdownload", alwaysdownload).commit();
				if (alwaysdownload) {
					progressbar.setProgress(1);
					progressbar.setVisibility(View.VISIBLE);
					DownloadFiles(filename);
				}
			}
		});

		// Any previous task is cancelled before it is replaced, so only one task is held at a
		// time.
		if (ftptask!=null) ftptask.cancel(true);
		ftptask = new MyAsyncTask() {
			
			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// Result 0 runs ChangeVideo, which checks the file again and plays it; other
				// results do nothing here.
				if (result==0) ChangeVideo();
			}
			
		};

		// The progress bar and dialog are handed to the task before anything can call execute.
		ftptask.setProgressBar(progressbar);
		ftptask.setDialog(dialog);
		
       
		dialog.show();

		// Auto-download starts after show, so the progress bar appears inside an open dialog.
		if (alwaysdownload) {
			progressbar.setVisibility(View.VISIBLE);
			DownloadFiles(filename);
		}

	}
	
    /**
     * Returns 0 for a raw resource with this name and 1 for a downloaded file whose length matches
     * the size stored in FILESIZES, or when no size is stored. It returns -2 when the length does
     * not match and -1 when neither the resource nor the file exists.
     */
    private int getFileResidence(String videoRefFileName) {

    	int residence = -1; //doenst exist
    	int isresource = getResources().getIdentifier(videoRefFileName, "raw", getPackageName());
        
        if (isresource!=0) {
        	residence = 0;
        } else {
            // Downloaded copies are hidden files named from the name's hashCode, e.g. a hash of
            // 12345 gives .12345.m4v; ChangeVideo builds the same name.
            final String filename = "." + videoRefFileName.hashCode() + ".m4v";
        	File videoFile = new File(ExternalLinks.getBaseDir(getBaseContext())+melvevik_dir,filename);
        	if (videoFile.exists()) {
        		residence = 1; //compare length
            	SharedPreferences sizes = getSharedPreferences("FILESIZES", Context.MODE_PRIVATE);
            	long filesize = sizes.getLong(videoRefFileName, 0);
            	// A stored size of 0 counts as unknown and is accepted, e.g. a 5000000-byte file
            	// passes against 5000000 or 0 but gets -2 against 4000000.
            	if ((videoFile.length()==filesize) || (filesize==0)) residence = 1;
            	else residence = -2;
        	}
        }

    	return residence;
    }
    
    /**
     * Retries ChangeVideo only while no video is prepared; a prepared player is left alone.
     */
    public void forcePlayPause(View v) {
    	if (!videoready) ChangeVideo();
    }
    
    private void ChangeVideo() {
    	final String videoRefFileName = "bgs_performance.mp4";
    	
    	// Stopping the prepared video and clearing videoready first keeps touches and PlayPause
    	// inert until the new source fires onPrepared.
    	if (videoready) {
    		videoready = false;
    		mVideoView.stopPlayback();
			playbutton.setVisibility(View.VISIBLE);
			toplayout.setVisibility(View.VISIBLE);
    	}
    	int isresource = getFileResidence(videoRefFileName);
        
    	// Both -1 and -2 open the download dialog and skip playback; a successful download calls
    	// this method again.
    	if (isresource<0) {
    		DownloadDialog(videoRefFileName);
    		return;
        } else if (isresource==0) {
            isresource = getResources().getIdentifier(videoRefFileName, "raw", getPackageName());
            if (isresource!=0) {
            		String videoPath = "android.resource://" + getPackageName() + "/" + isresource;
        		    mVideoView.setVideoURI(Uri.parse(videoPath));
            }
        } else if (isresource==1) {
        	
            final String filename = "." + videoRefFileName.hashCode() + ".m4v";
            mVideoView.setVideoPath(ExternalLinks.getBaseDir(getBaseContext()) + melvevik_dir + filename);
        }
   	 	try {
	         // The overlay is hidden only if start does not throw.
	         getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	         mVideoView.start();
	         playbutton.setVisibility(View.GONE);
	         toplayout.setVisibility(View.GONE);
   	 	} catch (Exception e) {}

        
    }


	/*** MAIN MENU ***/	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_performace_menu, menu);
		return true;
	}
    
    
    public void openTabView(View view) {
    	// Stops the video, opens LickNotesActivity without animation, hands it the quality level
    	// and lick 0, then finishes with overridePendingTransition(0, 0) so the closing animation
    	// is suppressed.
    	mVideoView.stopPlayback();
    	Intent intent = new Intent();
    	intent.setClassName(PerformanceActivity.this, LickNotesActivity.class.getName());
    	intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    	startActivity(intent);
    	LickNotesActivity.SetHighQ(highq);
		LickNotesActivity.SetCurrentLick(this,0);
    	finish();
    	overridePendingTransition(0, 0);
	}    	    
    /**
     * Same switch to VideoPlayActivity, except that its static setters run after finish, still
     * inside this call.
     */
    public void openVideoView(View view) {
    	mVideoView.stopPlayback();
    	Intent intent = new Intent();
    	intent.setClassName(PerformanceActivity.this, VideoPlayActivity.class.getName());
    	intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    	startActivity(intent);
    	finish();
    	overridePendingTransition(0, 0);
    	VideoPlayActivity.SetHighQ(highq);
		VideoPlayActivity.SetCurrentLick(this,0);
	}    	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
			
		// Each handled item returns true; other ids go to the superclass.
		switch (item.getItemId()) {
        case R.id.menu_videomenu:
        	openVideoView(null);
           	return true;
        case R.id.menu_switchviewmenu:
        	openTabView(null);
           	return true;
        case R.id.menu_settings:
	        	Intent settingsIntent = new Intent(this,SettingsActivity.class);
	        	startActivity(settingsIntent);
           	return true;
        case R.id.menu_rateus:
        		Intent rateusintent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(ExternalLinks.GetReviewLink(this)));
				startActivity(rateusintent);
			    return true;
       case R.id.menu_moreapps:
        		Intent moreappsintent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(ExternalLinks.GetMoreAppsLink(this)));
				startActivity(moreappsintent);
			    return true;
        case R.id.menu_melvevik:
    			Intent webamparosoftIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.webamparosoft)));
				startActivity(webamparosoftIntent);
           	return true;
        case R.id.menu_facebook:
    			Intent webfbIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.webfacebook)));
				startActivity(webfbIntent);
           	return true;                    
		}	
        return super.onOptionsItemSelected(item); 
	}


}
