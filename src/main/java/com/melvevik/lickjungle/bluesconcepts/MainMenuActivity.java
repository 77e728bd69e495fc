/*
 * Shows the main menu as a horizontal carousel of four images, enlarges the selected image with a
 * stepwise size animation, and opens the help, video, notes or performance screen when an image is
 * tapped. The adapter recomputes the item size each time it builds a view and stores it in
 * gallery_width and gallery_height, which the selection listener and the grow runnable then treat
 * as scale 1.0. One Handler drives the animation: growAnimation sets the start, target and step,
 * and mGrowRunnable reposts itself until it reaches the target. The drawer and the options menu
 * share onOptionsItemSelected, which opens store, web, review and settings targets. Static quality
 * and lick values are passed on to the screens that the carousel opens.
 */
package com.melvevik.lickjungle.bluesconcepts;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

public class MainMenuActivity extends AppCompatActivity {
    /**
     * Created when the activity is instantiated, so it posts mGrowRunnable steps to the main
     * thread, where views may be changed.
     */
    private final Handler mHandler = new Handler();
    private Gallery gallery;
    /**
     * Animation state shared by growAnimation and mGrowRunnable: factor moves from fromFactor
     * toward toFactor by animstep every animdelay milliseconds.
     */
    private float animstep;
    private float toFactor;
    private float fromFactor;
    private float factor;
    private long animdelay;
    /**
     * The carousel view being resized; the next selection resets it to the base size before
     * another view grows.
     */
    private ImageView lastview;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Base item size in pixels, written by ImageAdapter.getView; the animation multiplies it by
     * factor.
     */
    private int gallery_width;
    private int gallery_height;
    private Ads ads;
    private boolean showAds = true;
    /**
     * Static, so values set through SetHighQ and SetCurrentLick outlive any one instance and reach
     * the screens opened from the carousel.
     */
    private static int highq;
    private static int currentlick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below API level 9 the screen is forced to landscape.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.main_menu2);

        drawerLayout = findViewById(R.id.myDrawerLayout);
        navigationView = findViewById(R.id.navigation);
        // A null tint list shows the drawer icons in their own colours instead of one uniform
        // tint.
        navigationView.setItemIconTintList(null);

        // Access the Gallery defined in the XML file
        gallery = findViewById(R.id.gallery1);
        gallery.setAdapter(new ImageAdapter(this));
        // Starts with the video item at position 1 centred.
        gallery.setSelection(1);
        gallery.setUnselectedAlpha(0.7f);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (metrics.widthPixels > metrics.heightPixels) {
            // Negative spacing of 2% of the longer screen side makes neighbouring items overlap;
            // on a 1920-pixel-wide display, -38.4 truncates to -38.
            gallery.setSpacing((int) (-metrics.widthPixels * 0.02));
        } else {
            gallery.setSpacing((int) (-metrics.heightPixels * 0.02));
        }
        gallery.setOnItemSelectedListener(new Gallery.OnItemSelectedListener() {
            public void onItemSelected(AdapterView parent, View v, int position, long id) {
                // Shrinks the previously enlarged view back to the base size so only one item is
                // ever enlarged.
                if (lastview != null)
                    lastview.setLayoutParams(new Gallery.LayoutParams(gallery_width,
                            gallery_height));
                lastview = (ImageView) v;
                // Grows from 1.0 to 1.4 in 0.1 steps over about one second, so 1000 * 0.1 / 0.4
                // gives 250 ms between steps.
                growAnimation(v, 1000, 1.0f, 1.4f, 0.1f);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        // Setup drawer view
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        // Tie DrawerLayout events to the ActionBarToggle
        drawerLayout.setDrawerListener(drawerToggle);

        // In the lite build, every creation resets the lick passed to the video and notes screens
        // to 1.
        if (ExternalLinks.isLiteVersion()) {
            currentlick = 1;
        }

        gallery.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int position,
                                    long id) {
                lastview = (ImageView) v;
                // Shrinks the tapped item from 1.4 back to 1.0 while the chosen screen starts.
                growAnimation(v, 1000, 1.4f, 1.0f, 0.1f);
                Intent myIntent = null;
                // Positions follow the adapter's image order: 0 help, 1 video, 2 notes, 3
                // performance.
                switch (position) {
                    case 0:
                        myIntent = new Intent(MainMenuActivity.this, HelpActivity.class);
                        startActivity(myIntent);
                        break;
                    case 1:
                        myIntent = new Intent(MainMenuActivity.this, VideoPlayActivity.class);
                        startActivity(myIntent);
                        // The static setters run right after startActivity and hand the stored
                        // quality and lick values to the target screen's class.
                        VideoPlayActivity.SetHighQ(highq);
                        VideoPlayActivity.SetCurrentLick(getBaseContext(), currentlick);
                        break;
                    case 2:
                        myIntent = new Intent(MainMenuActivity.this, LickNotesActivity.class);
                        startActivity(myIntent);
                        LickNotesActivity.SetHighQ(highq);
                        LickNotesActivity.SetCurrentLick(getBaseContext(), currentlick);
                        break;
                    case 3:
                        myIntent = new Intent(MainMenuActivity.this, PerformanceActivity.class);
                        startActivity(myIntent);
                        PerformanceActivity.SetHighQ(highq);
                        break;
                    default:
                }
            }
        });

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Drawer items go through the same handler as the options menu once the drawer is
                // closed.
                drawerLayout.closeDrawers();
                onOptionsItemSelected(menuItem);
                return true;
            }
        });

        // The ad helper is created for every build, but the two ad registrations run only in the
        // lite build; the consent result is stored in showAds.
        ads = new Ads(this);
        if (ExternalLinks.isLiteVersion()) {
            ads.RegisterAmazonAds();
            ads.registerGoogleInterstitial();
        }
        showAds = ads.getConsent();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    /**
     * Starts a new scale animation on lastview and first removes any pending step, so two
     * animations never interleave. The delay per step is duration times step divided by the total
     * change; for example, 1000 ms, step 0.1 and a change from 1.4 to 1.0 give 250 ms. Equal start
     * and stop factors give a float division by zero, which yields infinity, and the long cast
     * turns that into Long.MAX_VALUE.
     */
    public void growAnimation(View v, int duration, float factor_start, float factor_stop,
                              float animstep) {
        mHandler.removeCallbacks(mGrowRunnable);
        fromFactor = factor_start;
        toFactor = factor_stop;
        factor = fromFactor;
        this.animstep = animstep;
        // The steps are spread evenly over the duration.
        animdelay = (long) (duration * animstep / Math.abs(factor_stop - factor_start));
        mHandler.postDelayed(mGrowRunnable, animdelay);
    }

    /**
     * Applies one step: moves factor toward toFactor, resizes lastview to the base size times
     * factor, and reposts itself only while the target has not been reached, so the last step
     * lands on or just past it. Any exception, such as lastview being null, ends the animation
     * silently.
     */
    private final Runnable mGrowRunnable = new Runnable() {
        @Override
        public void run() {
            factor += fromFactor > toFactor ? -animstep : animstep;
            try {
                lastview.setLayoutParams(new Gallery.LayoutParams((int) (gallery_width *
                        factor), (int) (gallery_height * factor)));
                if (fromFactor > toFactor) { //From grow to low
                    if (factor > toFactor) {
                        mHandler.postDelayed(mGrowRunnable, animdelay);
                    }
                } else { //from low to grow
                    if (factor < toFactor) {
                        mHandler.postDelayed(mGrowRunnable, animdelay);
                    }
                }
            } catch (Exception e) {
            }
        }
    };


    @Override
    public void onPause() {
        super.onPause();
        // Drops pending steps so that no resize runs while the activity is paused.
        mHandler.removeCallbacks(mGrowRunnable);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // The hardware menu key toggles the drawer instead of opening the options menu.
                showMenu(null);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Swaps in an empty view and detaches background drawables from the old view tree so
            // that the tree can be released; any failure here is ignored.
            View mainView = findViewById(R.id.RootView);
            View blankView = new View(this);
            setContentView(blankView);
            unbindDrawables(mainView);
            System.gc();
        } catch (Exception e) {
        }
        mHandler.removeCallbacks(mGrowRunnable);
    }

    /**
     * Walks the tree depth first and clears each background's callback so the drawable no longer
     * refers to its view, then empties each group after its children are done.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main_menu, menu);
        return true;
    }

    public void showMenu(View v) {
        // Toggles the drawer on the start edge; the menu key calls it with a null view.
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else
            drawerLayout.openDrawer(Gravity.START);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Serves both the options menu and the drawer; ribbon and menu ids with the same
        // destination share one branch, and unknown ids go to the base implementation.
        ExternalLinks externalLinks = new ExternalLinks(this);
        switch (item.getItemId()) {

            case R.id.ribbon_otherproducts:
            case R.id.menu_moreapps:
                externalLinks.OpenMarket(this);
                return true;

            case R.id.ribbon_facebook:
                externalLinks.OpenBrowser(this,
                        this.getResources().getString(R.string.webfacebook));
                return true;

            case R.id.ribbon_twitter:
                externalLinks.OpenBrowser(this,
                        this.getResources().getString(R.string.webtwitter));
                return true;

            case R.id.ribbon_instagram:
                externalLinks.OpenBrowser(this,
                        this.getResources().getString(R.string.webinstagram));
                return true;

            case R.id.ribbon_youtube:
                externalLinks.OpenBrowser(this,
                        this.getResources().getString(R.string.webyoutube));
                return true;

            case R.id.ribbon_melvevik:
                externalLinks.OpenBrowser(this,
                        this.getResources().getString(R.string.webamparosoft));
                return true;

            case R.id.menu_rateus:
                // Opens the store review page for the full-version package name, whichever build
                // is running.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(externalLinks
                        .GetReviewLink(this, this.getResources().getString(
                                R.string.fullversion_packagename))));
                startActivity(browserIntent);
                return true;

            case R.id.menu_melvevik:
                externalLinks.OpenBrowser(this,
                        this.getResources().getString(R.string.webamparosoft));
                return true;

            case R.id.menu_settings:
                Intent myIntent = new Intent(this, SettingsActivity.class);
                startActivity(myIntent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Read when a carousel item is tapped, so a call made before that tap takes effect.
     */
    public static void SetHighQ(int hq) {
        highq = hq;
    }

    public static void SetCurrentLick(int curr) {
        currentlick = curr;
    }

    public void OpenFacebook(View v) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getResources()
                .getString(R.string.webfacebook)));
        startActivity(browserIntent);
    }

    public void OpenYoutube(View v) {
        // Unlike the other handlers, this address is a literal rather than a string resource.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www" +
                ".youtube.com/examplechannel"));
        startActivity(browserIntent);
    }

    public void OpenMelvevik(View v) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(this.getResources().getString(R.string.webamparosoft)));
        startActivity(browserIntent);
    }

    public void OpenGooglePlus(View v) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(this.getResources().getString(R.string.webgoogleplus)));
        startActivity(browserIntent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Supplies the four fixed carousel images. Each getView call recomputes the item size from the
     * display and writes it into the activity's size fields, which the animation uses as its base.
     */
    public class ImageAdapter extends BaseAdapter {
        private int itemBackground;
        private Context context;

        public ImageAdapter(Context c) {
            context = c;
            // Get the background resource
            TypedArray a = obtainStyledAttributes(R.styleable.Gallery1);
            // Falls back to 0 when the style does not define the attribute; the typed array is
            // recycled right after reading it.
            itemBackground = a.getResourceId(R.styleable.Gallery1_android_galleryItemBackground, 0);
            a.recycle();
        }

        public int getCount() {
            // Fixed count; positions 0 to 3 must stay in step with the switch in getView and with
            // the click handler.
            return 4;
        }

        public Object getItem(int position) {
            // The position itself serves as both item and id.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;
            ImageView i;
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Recomputed on every call, so the shared base size follows the current display
            // metrics.
            gallery_width = metrics.widthPixels;
            gallery_height = metrics.heightPixels;

            if (gallery_height > gallery_width) {
                int temp = gallery_width;
                gallery_width = gallery_height;
                gallery_height = temp;
            }
            // Each item is a square with sides at 45% of the shorter screen side: on a 1080 x 1920
            // portrait display, the swap makes the height 1080, which gives 486 x 486.
            gallery_width = (int) (gallery_height * 0.45);
            gallery_height = (int) (gallery_height * 0.45);
            Log.d("bgs", "wxd=" + gallery_width + "," + gallery_height);

            switch (position) {
                case 0:
                    i = new ImageView(context);
                    i.setImageResource(R.drawable.bluesbackintro);
                    i.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    i.setLayoutParams(new Gallery.LayoutParams(gallery_width, gallery_height));
                    v = i;
                    break;

                case 1:
                    i = new ImageView(context);
                    i.setImageResource(R.drawable.bluesbackvideo);
                    i.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    i.setLayoutParams(new Gallery.LayoutParams(gallery_width, gallery_height));
                    v = i;
                    break;

                case 2:
                    i = new ImageView(context);
                    i.setImageResource(R.drawable.bluesbacktab);
                    i.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    i.setLayoutParams(new Gallery.LayoutParams(gallery_width, gallery_height));
                    v = i;
                    break;

                case 3:
                    i = new ImageView(context);
                    i.setImageResource(R.drawable.performance_menu);
                    i.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    i.setLayoutParams(new Gallery.LayoutParams(gallery_width, gallery_height));
                    v = i;
                    break;

                default:
            }
            // Fully transparent background (alpha 0), so only the image shows.
            v.setBackgroundColor(0x00ffffff);
            return v;
        }
    }
}
