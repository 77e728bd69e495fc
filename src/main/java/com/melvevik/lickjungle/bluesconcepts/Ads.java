/*
 * Manages two banner ad networks and a Google interstitial for one screen. The constructor
 * initializes Google Mobile Ads, RegisterAmazonAds sets the Amazon app key, configGoogleAds binds
 * the Google banner, and loadAmazonAds binds and loads the Amazon banner. The Google banner is
 * never loaded on its own: it is requested only when an Amazon load fails, so configGoogleAds must
 * run before loadAmazonAds for that fallback to happen. Both banner listeners read and change the
 * shared banner fields. getConsent reports whether ads may be shown based on the user's location.
 */
package com.melvevik.lickjungle.bluesconcepts;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.google.ads.consent.ConsentInformation;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class Ads {
    private Context context;
    private AdLayout amazonadView=null;
    /**
     * Holds the Google banner from configGoogleAds until hideAll sets it back to null.
     */
    private AdView mAdView=null;
    /**
     * Stays null until registerGoogleInterstitial runs; showInterstitial catches the resulting
     * exception if it is called earlier.
     */
    private InterstitialAd mInterstitialAd;

    // Google Ads
    public Ads(Context c) {
        context=c;
        // The app id comes from string resources, and initialization runs again for every new
        // instance.
        MobileAds.initialize(context, context.getString(R.string.ads_app_id));
    }

    public void RegisterAmazonAds()
    {
        AdRegistration.enableTesting(false);
        AdRegistration.enableLogging(false);
        try {
            // A failure here is only logged, so the Amazon banner simply stays unregistered.
            AdRegistration.setAppKey(context.getString(R.string.amazon_adkey));
        } catch (Exception e) {
            Log.e("econopickingone","Exception thrown: "+e.toString());
        }
    }

    public void registerGoogleInterstitial(){
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));
        // The ad starts loading straight away, and the listener is attached only after this call;
        // it just logs the outcome.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener(){
            public void onAdFailedToLoad(int errorCode) {
                Log.d("ads","Interstitial error "+errorCode);
            }
            public void onAdLoaded() {
                Log.d("ads","Interstitial Loaded ");
            }
        });
    }

    public void showInterstitial(){
        try {
            // Only an ad that has finished loading is shown; otherwise the call logs a message and
            // does not request another ad.
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                Log.d("ads","Interstitial not loaded");
            }
        }catch(Exception e){}
    }

    public void hideAll()
    {
        Log.d("ads","Hiding ads ");
        if (mAdView != null) {
            mAdView.setVisibility(View.GONE);
            // The banner is destroyed here, since clearing the field also stops the listeners
            // from changing it and makes pause, resume and destroy do nothing for it.
            mAdView.destroy();
            mAdView=null;
        }
    }

    public boolean getConsent()
    {
        // Ads default to enabled, so an exception from the consent lookup leaves this returning
        // true.
        boolean ok=true;
        try {
            // Location in the EEA or an unknown location both disable ads.
            if(ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()){
                ok=false;
                Log.d("lickjungleshredguitar","User in EU. Ads are disabled");
            }
            else
            {
                Log.d("lickjungleshredguitar","User outside EU. Ads are enabled");
            }
        }
        catch(Exception e){}
        return ok;
    }

    public void configGoogleAds(View view) {
        try {
            // No ad is requested here; the banner loads only in the Amazon failure callback.
            mAdView = view.findViewById(R.id.adView);
            AdListener adListener = new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // The field is checked because hideAll may already have cleared it when the
                    // callback arrives.
                    if (mAdView != null) {
                        mAdView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdLoaded() {
                    if (mAdView != null) {
                        mAdView.setVisibility(View.VISIBLE);
                    }
                }
            };
            mAdView.setAdListener(adListener);
        }catch(Exception e){}
    }

    public void loadAmazonAds(View view){
        try {
            amazonadView = view.findViewById(R.id.amazonadview);

            amazonadView.setListener(new com.amazon.device.ads.AdListener() {
                @Override
                public void onAdLoaded(Ad ad, AdProperties adProperties) {
                    // A successful Amazon load shows that banner and hides the Google one, so only
                    // one banner is visible.
                    if (amazonadView != null) {
                        amazonadView.setVisibility(View.VISIBLE);
                    }
                    if (mAdView != null) {
                        mAdView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdFailedToLoad(Ad ad, AdError error) {
                    // Fall back to the Google banner when no Amazon ad is available
                    try {
                        if (amazonadView != null) {
                            amazonadView.setVisibility(View.GONE);
                        }
                        // The fallback request is skipped if configGoogleAds never ran or hideAll
                        // has already cleared the banner.
                        if (mAdView != null) {
                            mAdView.loadAd(new AdRequest.Builder().build());
                        }
                    }catch(Exception e){}

                }

                @Override
                public void onAdExpanded(Ad ad) {
                    //Events for the beginning and end of a modal
                    //presentation that covers the current screen.
                }

                @Override
                public void onAdCollapsed(Ad ad) {
                }

                @Override
                public void onAdDismissed(Ad ad) {
                }
            });

            // Default targeting options are used, with nothing added.
            AdTargetingOptions adOptions = new AdTargetingOptions();

            amazonadView.loadAd(adOptions);
        }catch(Exception e){}
    }

    public void amazonNextAd(){
        try {
            // Requests another Amazon ad in the same view; before loadAmazonAds has run, the
            // exception is caught and nothing happens.
            AdTargetingOptions adOptions = new AdTargetingOptions();
            amazonadView.loadAd(adOptions);
        }catch(Exception e){}
    }

    public void resumeAds(){
        try {
            // Only the Google banner is resumed or paused; the Amazon view is left as it is.
            mAdView.resume();
        }catch(Exception e){}
    }

    public void pauseAds(){
        try {
            mAdView.pause();
        }catch(Exception e){}
    }

    public void destroyAds(){
        try {
            // The null check means the Google banner is still destroyed when no Amazon view was
            // bound.
            if (amazonadView != null) amazonadView.destroy();
            mAdView.destroy();
        } catch(Exception e){}
    }
}
