/*
 * Runs app-wide setup when the process starts and owns one shared AdMob interstitial that screens
 * use through getInstance. onCreate hands the application context to the wallet SDK, calls the
 * migrator's startPOA, records the singleton and initializes Mobile Ads, then loads the
 * interstitial only when Share.isNeedToAdShow allows ads. isLoaded and requestNewInterstitial then
 * read the static mInterstitialAd filled by LoadAds, so they only see an ad after onCreate has run
 * and the asynchronous load has finished. Ad exceptions are caught so that ads never crash the
 * app.
 */
package com.drameto.mode.screen.brightness.control.widget;

import androidx.multidex.MultiDexApplication;

import com.appcoins.migrator.Utils;
import com.appcoins.sdk.billing.helpers.WalletUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.drameto.mode.screen.brightness.control.widget.common.Share;

public class MainApplication extends MultiDexApplication {


    /**
     * Static, so every caller shares one ad; it stays null until LoadAds runs, which onCreate
     * skips when ads are turned off.
     */
    public static InterstitialAd mInterstitialAd;
    /**
     * Assigned in onCreate, so getInstance returns null before the Application has been created.
     */
    private static MainApplication singleton;
    public AdRequest ins_adRequest;
    /**
     * Destroyed in onTerminate when it is non-null.
     */
    public com.facebook.ads.InterstitialAd mInterstitialAdfb;

    public static MainApplication getInstance() {
        return singleton;
    }

    /**
     * Each call builds a new InterstitialAd and replaces the shared one, so any ad that was
     * already loaded is dropped. If anything throws, the exception is ignored and the fields may
     * be left half set, for example the new ad with no request sent.
     */
    public void LoadAds() {
        try {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getApplicationContext().getResources().getString(R.string.g_interstitial_ad_id));
            // Requests from the listed devices are served as test ads; three IDs appear twice, which
            // has no further effect.
            ins_adRequest = new AdRequest.Builder().addTestDevice("E1691DF07D2BAA3BBC446A05C0D3C382")
                    .addTestDevice("41C7500B51539A9F5CB0AD3B3A41AD16")
                    .addTestDevice("646FBA6DCE0A2D59552E7E72610DE593")
                    .addTestDevice("95B94B007F385721093A7BE695E48883")
                    .addTestDevice("F9701196F3115D65D5AFA961BDCE26EE")
                    .addTestDevice("6F5D756CCEE67B92F348F7D895B0B98F")
                    .addTestDevice("557715FD6DCC0A657495268D670050E3")
                    .addTestDevice("A7AECF43063412B5CCA58A5432CBB0FA")
                    .addTestDevice("786649AFBC9C50DABDBB1EF6A20E9DAA")
                    .addTestDevice("C48EA46B470B17C1F344B07BED318179")
                    .addTestDevice("56A97CB92682EF8B74475A240BF15B5D")
                    .addTestDevice("BE141496BC4055E2E7FB626069B35953")
                    .addTestDevice("74787213CBDC03CEFED445EF306E7E85")
                    .addTestDevice("BBC106D11EEBE0A936D497469F085C62")
                    .addTestDevice("E5C66857DC9A61C466D570475B2E8A23")
                    .addTestDevice("867F4054AA1317A05F43AD7DDFC9ADA6")
                    .addTestDevice("AC17DF86093EDE2F327F3061ED385AEF")
                    .addTestDevice("8681FBA75C1D70011FED35F833588AAA")
                    .addTestDevice("C48EA46B470B17C1F344B07BED318179")
                    .addTestDevice("517048997101BE4535828AC2360582C2")
                    .addTestDevice("8B3A16A31B8D393817AD36D20B3EE170")
                    .addTestDevice("1D9CCEBC52C9CF8A1F913821E781263D")
                    .addTestDevice("EBA06B4A59FC4CBAADE6BB3D468E9AF4")
                    .addTestDevice("CE4BF08FF7DD10A9C36F2F98AC55C13F")
                    .addTestDevice("BBC106D11EEBE0A936D497469F085C62")
                    .addTestDevice("DDC422D88ACF61BD81E9295F24402181")
                    .addTestDevice("B06AFB9BDE24C387721D9143CC3ECEF3")
                    .addTestDevice("4687F572CD20B7A76E17377D63097EC7")
                    .addTestDevice("193CC0D6677ADA1AC83B2C7B04768599")
                    .addTestDevice("EBA06B4A59FC4CBAADE6BB3D468E9AF4")
                    .addTestDevice("6F720850410E8ADFCBF47037FDE28282")
                    .build();
            // loadAd works asynchronously, so isLoaded turns true only later, once the network
            // load succeeds.
            mInterstitialAd.loadAd(ins_adRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Returns true when ads are off, so callers can go on without waiting; when ads are on it
     * returns true only if the ad exists and has finished loading, and it stays true if that check
     * throws.
     */
    public boolean isLoaded() {
        // Reports true when ads are disabled
        boolean isShow = true;
        if (Share.isNeedToAdShow(getApplicationContext())) {
            try {
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    isShow = true;
                } else {
                    isShow = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isShow;
    }

    @Override
    public void onCreate() {
        setApplicationContextSDK();
        launchPOA();
        super.onCreate();
        singleton = this;

        // The ad mob app id comes from resources, and Mobile Ads is initialized before the first
        // load request.
        MobileAds.initialize(this, getResources().getString(R.string.g_ad_mob_app_id));

        // When ads are disabled no ad is created and mInterstitialAd stays null.
        if (Share.isNeedToAdShow(getApplicationContext())) {
            LoadAds();
        }
    }

    @Override
    public void onTerminate() {
        // The Facebook interstitial is released only if one was assigned.
        super.onTerminate();
        if (this.mInterstitialAdfb != null)
            this.mInterstitialAdfb.destroy();
    }

    /**
     * Shows the ad at once if it is loaded, and returns true only when show was called; when ads
     * are off it returns false, unlike isLoaded. If LoadAds never ran, the null field makes the
     * call throw, which is caught, and the method returns false.
     */
    public boolean requestNewInterstitial() {
        boolean isShow = false;
        if (Share.isNeedToAdShow(getApplicationContext())) {
            try {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    isShow = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isShow;
    }

    /**
     * Passes both this Application and its application context to the migrator's startPOA.
     */
    public void launchPOA() {
        Utils.startPOA(this, getApplicationContext());
    }

    /**
     * Gives the wallet SDK the application context, not the Application itself.
     */
    public void setApplicationContextSDK() {
        WalletUtils.setContext(getApplicationContext());
    }
}
