/*
 * Shows a three-page pager of steps for placing the app widget, with a back button and an animated
 * button that leads to an interstitial ad. onCreate wires the views, the step adapter and the
 * click listeners. onResume decides whether the ad button may appear, and loadInterstialAd reveals
 * it once the shared ad held in MainApplication is ready. Clicking the button plays a blast
 * animation and asks MainApplication for the ad, and listeners on that shared ad then drive which
 * views are visible. The shouldLoadAd flag keeps onResume from rerunning the load step while that
 * click flow is in progress.
 */
package com.drameto.mode.screen.brightness.control.widget.activity;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.drameto.mode.screen.brightness.control.widget.MainApplication;
import com.drameto.mode.screen.brightness.control.widget.R;
import com.drameto.mode.screen.brightness.control.widget.adapter.ViewpagerAdepter;
import com.drameto.mode.screen.brightness.control.widget.common.Share;
import com.sembozdemir.viewpagerarrowindicator.library.ViewPagerArrowIndicator;

public class HowAddWidgetActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "HowAddWidgetActivity";
    /**
     * backButton and moreAppButton use this activity as their click listener; blastView needs an
     * AnimationDrawable background, since onClick casts it to one.
     */
    protected ImageView backButton, moreAppButton, blastView;
    protected ViewPager stepPager;
    ViewpagerAdepter stepAdapter;
    String[] stepTexts;
    int[] stepImages;
    private Activity mContext = this;
    /**
     * Cleared when the ad button is clicked and set again by the ad's close or failure callbacks;
     * onResume runs the load step only while it is true.
     */
    protected boolean shouldLoadAd = true;
    private ViewPagerArrowIndicator viewPagerArrowIndicator;

    private void initlistner() {
        backButton.setOnClickListener(this);
        moreAppButton.setOnClickListener(this);
    }

    private void initview() {
        backButton = findViewById(R.id.iv_back);
        moreAppButton = findViewById(R.id.iv_more_app);
        blastView = findViewById(R.id.iv_blast);
        stepPager = findViewById(R.id.viewPager_step);
        viewPagerArrowIndicator = findViewById(R.id.viewPagerArrowIndicator);
        // Each step text is HTML markup with a blue step label and a black instruction, and it
        // sits at the same index as its image in stepImages, with three entries in each array.
        stepTexts = new String[]{
                "<strong><font color='#1D32E6'> Step 1 " +
                        " </font></strong><font color='#010101'>   " +
                        "- Long press on Device Home Screen and " +
                        "Select Widget.   </font>",
                "<strong><font color='#1D32E6'> Step 2 " +
                        " </font></strong><font color='#010101'>  - Tap on" +
                        " App Widget.    </font>",
                "<strong><font color='#1D32E6'> Step 3 " +
                        " </font></strong><font color='#010101'>  - Set Widget" +
                        " on Home Screen.  </font>",
        };
        stepImages = new int[]{
                R.drawable.step_1,
                R.drawable.step_2,
                R.drawable.step_3

        };
        stepAdapter = new ViewpagerAdepter(HowAddWidgetActivity.this,stepTexts,stepImages);
        stepPager.setAdapter(stepAdapter);
        // The button stays hidden until an ad is ready, but its filling animation starts now so it
        // is already running when loadInterstialAd shows it.
        moreAppButton.setVisibility(View.GONE);


        moreAppButton.setBackgroundResource(R.drawable.animation_list_filling);
        // The cast holds only because the background set on the line above is the animation list
        // resource.
        AnimationDrawable frameAnimation = (AnimationDrawable)moreAppButton.getBackground();
        frameAnimation.start();
    }

    private void initaction() {
    }

    private void loadInterstialAd() {
        // A ready ad shows the button at once; otherwise the old listener is detached and the
        // shared ad and its request are dropped so LoadAds builds new ones, and because a listener
        // is set right after, LoadAds must leave mInterstitialAd non-null.
        if (MainApplication.mInterstitialAd.isLoaded()) {
            Log.e("if", "if");
            moreAppButton.setVisibility(View.VISIBLE);
        } else {
            MainApplication.mInterstitialAd.setAdListener(null);
            MainApplication.mInterstitialAd = null;
            MainApplication.getInstance().ins_adRequest = null;
            MainApplication.getInstance().LoadAds();
            MainApplication.mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // The next onResume asks again, so a persistent failure does not keep
                    // requesting ads.
                    moreAppButton.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.e("load", "load");
                    moreAppButton.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_more_app:
                // Keeps onResume from replacing the listener set below while the ad is being
                // requested or shown.
                shouldLoadAd = false;
                moreAppButton.setVisibility(View.GONE);
                blastView.setVisibility(View.VISIBLE);
                AnimationDrawable frameAnimation = (AnimationDrawable)blastView.getBackground();
                frameAnimation.start();
                // On true, the listener below follows the ad: closing it resets the flag and
                // starts the next load, while a failure only resets the flag. On false, both views
                // hide at once and shouldLoadAd stays false, so later onResume calls skip the load
                // step.
                if (MainApplication.getInstance().requestNewInterstitial()) {
                    MainApplication.mInterstitialAd.setAdListener(new AdListener() {

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            Log.e("ad cloced", "ad closed");
                            blastView.setVisibility(View.GONE);
                            moreAppButton.setVisibility(View.GONE);
                            shouldLoadAd = true;
                            loadInterstialAd();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            Log.e("fail", "fail");
                            blastView.setVisibility(View.GONE);
                            moreAppButton.setVisibility(View.GONE);
                            shouldLoadAd = true;
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            shouldLoadAd = false;
                            Log.e("loaded", "loaded");
                            blastView.setVisibility(View.GONE);
                            moreAppButton.setVisibility(View.GONE);
                        }

                    });

                } else {
                    Log.e("else", "else");
                    blastView.setVisibility(View.GONE);
                    moreAppButton.setVisibility(View.GONE);
                }
                break;

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_add_widget);
        initview();
        initaction();
        initlistner();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Starts the application's ad loading whenever nothing is loaded yet, whatever the ad
        // button's state.
        if (!MainApplication.getInstance().isLoaded()) {
            MainApplication.getInstance().LoadAds();
        }
        if (Share.isNeedToAdShow(mContext)) {
            if(shouldLoadAd) {
                loadInterstialAd();
            }
        } else {
            // When Share says no ad is due, the button is made invisible, which unlike GONE keeps
            // its space in the layout.
            moreAppButton.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * The shared ad outlives this screen, so the listener set here, which holds the screen, is
     * detached when the screen goes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (MainApplication.mInterstitialAd != null) {
            MainApplication.mInterstitialAd.setAdListener(null);
        }
    }

}
