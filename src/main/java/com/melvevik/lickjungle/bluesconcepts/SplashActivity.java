/*
 * Finds the video quality the device can decode by playing a splash video and stepping down to
 * smaller splash files when playback fails. onCreate sets the level to 2, or to 3 when the forcesd
 * preference is on, and DetectVideoQuality loads the matching file. A completion with nonzero
 * width calls StartApp; an error or zero width calls HandleError to try the next level. StartApp
 * hands the final level to the other activities and finishes.
 */
package com.melvevik.lickjungle.bluesconcepts;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

	private VideoView mVideoView;
	private TextView textmsg;
	private int highq = 1; //0=cant, 1=FULLHD, 2=HIGHRES, 3=MIDRES, 4=LOWRES (if 0 cant play videos)
	private boolean forcesd = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		setContentView(R.layout.activity_splash);
		textmsg = findViewById(R.id.textViewmsg);
		mVideoView = findViewById(R.id.surfaceView1);
		textmsg.setVisibility(View.GONE);
        
		PreDetectVideoQ();
		highq = 2;

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// forcesd defaults to true, so with no stored preference detection starts at level 3.
		forcesd = (settings.getBoolean("forcesd",true));
		if (forcesd) highq = 3;
		
		DetectVideoQuality();
		
	}

	public void PreDetectVideoQ() {
		
		int screensize;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
    	int Width = dm.widthPixels;
    	int Height = dm.heightPixels;
    	Log.d("bgs","Screensize = " + Width + "," + Height);
    	
    	// Width plus 80 is compared with the thresholds, e.g. 1280 px gives 1360 and level 1, 640
    	// px gives 720 and level 2, and 400 px gives 480 and level 3.
    	screensize = (Width+80);
		
		if (screensize>=1080) highq = 1;
		else if (screensize>=720) highq = 2;
		else if (screensize>=406) highq = 3;
		else if (screensize>=272) highq = 4;
		
		if (ExternalLinks.isKindleFire()) Log.d("econopickingone","This is a kindleFire");
	}
	
	public void DetectVideoQuality() {

        setVideoURI();
        mVideoView.requestFocus();
        mVideoView.setOnPreparedListener(new OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
				mVideoView.start();
            }
        });
        mVideoView.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.d("bgs","VideoQuality = "+ highq+ ". "+mp.getVideoWidth() +"x"+mp.getVideoHeight());
				// A video width of zero means no picture was decoded, so it counts as a failure.
				if (mp.getVideoWidth()==0) HandleError();
				else StartApp();
			}
		});
        
        mVideoView.setOnErrorListener(new OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.d("bgs","mediaplayer error, " + what + "," + extra);
				HandleError();
				// Returning true marks the error as handled, so the player does not also call
				// onCompletion and HandleError runs once per failure.
				return true;
			}
		});
        
	}
	
	private void StartApp() {
		Log.d("bgs","Starting Main Menu...");
		Intent intent = new Intent();
    	intent.setClass(SplashActivity.this, MainMenuActivity.class);
    	startActivity(intent);
		// All four activities receive the same level through their static setters.
		MainMenuActivity.SetHighQ(highq);
		VideoPlayActivity.SetHighQ(highq);
		LickNotesActivity.SetHighQ(highq);
		PerformanceActivity.SetHighQ(highq);
		finish();
    }
    
    private void HandleError() {
    	Log.d("bgs","Detecting quality for videos...");
    	// Steps to the next smaller file, e.g. a failure at 3 loads splash640 at 4; if that also
    	// fails, 5 loads nothing and the level becomes 0 with the message shown.
    	highq++;
		setVideoURI();
		if (highq>4) {
			textmsg.setVisibility(View.VISIBLE);
			mVideoView.setVisibility(View.GONE);
            highq = 0; //cant play videos at all
            Log.d("bgs","(cant play) VideoQuality = " + highq);
		}
    }

    private void setVideoURI() {
		// Maps levels 2, 3 and 4 onto splash1920, splash1280 and splash640; other levels set no
		// source.
		if (highq==2) mVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.splash1920));
		if (highq==3) mVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.splash1280));
		if (highq==4) mVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.splash640));

    }
    

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
