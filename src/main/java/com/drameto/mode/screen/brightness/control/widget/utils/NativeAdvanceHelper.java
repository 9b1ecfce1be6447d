/*
 * Loads native ads from the ad unit id in string resources and shows each one in a caller's
 * FrameLayout. loadAd inflates a layout chosen by the caller, and loadAdBannerSize always uses the
 * banner-size layout. Each arriving ad replaces the container's views and destroys the earlier ad
 * kept in the same static slot, and onDestroy releases both slots. populateUnifiedNativeAdView
 * binds headline, body, call to action, icon and either video or the first image into the inflated
 * view.
 */
package com.drameto.mode.screen.brightness.control.widget.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.drameto.mode.screen.brightness.control.widget.R;

import java.util.List;

public class NativeAdvanceHelper {

    public static String TAG = "Ads_123";
    /**
     * One static slot per loader, so a new ad destroys only the previous ad of its own size, and
     * never one that is showing in the other container.
     */
    private static UnifiedNativeAd nativeAd, bannerSizeAd;

    /**
     * The context must be an Activity because the inflater comes from a cast, and the layout root
     * must be a UnifiedNativeAdView. A failed load is only logged, so the container keeps whatever
     * it already showed.
     */
    public static void loadAd(final Context context, final FrameLayout adContainer, final int layoutId) {
        AdLoader.Builder builder = new AdLoader.Builder(context, context.getString(R.string.g_native_ad_id));
        builder.forUnifiedNativeAd(unifiedNativeAd -> {
            if (nativeAd != null) {
                nativeAd.destroy();
            }
            nativeAd = unifiedNativeAd;
            UnifiedNativeAdView adView = (UnifiedNativeAdView) ((Activity) context).getLayoutInflater()
                    .inflate(layoutId, null);
            populateUnifiedNativeAdView(unifiedNativeAd, adView);
            // Clearing first keeps repeated loads from stacking several ad views in one container.
            adContainer.removeAllViews();
            adContainer.addView(adView);
        });

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i(TAG, "onAdFailedToLoad: " + errorCode);
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    public static void loadAdBannerSize(final Context context, final FrameLayout adContainer) {
        AdLoader.Builder builder = new AdLoader.Builder(context, context.getString(R.string.g_native_ad_id));
        builder.forUnifiedNativeAd(unifiedNativeAd -> {
            if (bannerSizeAd != null) {
                bannerSizeAd.destroy();
            }
            bannerSizeAd = unifiedNativeAd;
            UnifiedNativeAdView adView = (UnifiedNativeAdView) ((Activity) context).getLayoutInflater()
                    .inflate(R.layout.view_banner_size_native_ad, null);
            populateUnifiedNativeAdView(unifiedNativeAd, adView);
            adContainer.removeAllViews();
            adContainer.addView(adView);
        });

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i(TAG, "onAdFailedToLoad: " + errorCode);
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Meant for when the host screen goes away; nulling the slots keeps a later load from
     * destroying an ad a second time.
     */
    public static void onDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if (bannerSizeAd != null) {
            bannerSizeAd.destroy();
            bannerSizeAd = null;
        }
    }

    /**
     * The layout must contain ad_media, ad_image, ad_headline, ad_body, ad_call_to_action and
     * ad_app_icon, since each lookup result is used without a null check.
     */
    private static void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        ImageView imageView = adView.findViewById(R.id.ad_image);

        final VideoController mediaController = nativeAd.getVideoController();

        mediaController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {

                super.onVideoEnd();
            }
        });

        // Show the media view for video ads, otherwise the first image.
        if (mediaController.hasVideoContent()) {
            adView.setMediaView(mediaView);
            imageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(imageView);
            mediaView.setVisibility(View.GONE);

            List<NativeAd.Image> images = nativeAd.getImages();
            // With no images the image view stays registered but shows nothing.
            if (images.size() != 0) {
                imageView.setImageDrawable(images.get(0).getDrawable());
            }
        }

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // The icon may be missing, so check before trying to display it.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Called last so that the SDK receives the ad with every asset view already registered on
        // the ad view.
        adView.setNativeAd(nativeAd);
    }
}
