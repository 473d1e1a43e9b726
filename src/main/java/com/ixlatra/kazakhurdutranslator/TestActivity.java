/*
 * Builds the test screen on the same practice layout as the learning screen, keeping its content
 * and bottom bar, and lets AdManager keep one banner network's view. onDestroy releases both
 * banner views through AdManager before the activity is torn down.
 */
package com.ixlatra.kazakhurdutranslator;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.startapp.sdk.ads.banner.Banner;

import app.translator.ui.TestAdListener;
import app.translator.ui.TestBannerCallback;
import util.AdManager;

/**
 * The test screen: its content and bottom bar above the banner of the network that is kept.
 */
public class TestActivity extends TTMABaseActivity {
    public AdView adView;
    public Banner startAppBanner;
    public RelativeLayout rootLayout;
    public LinearLayout contentLayout;
    public LinearLayout bottomLayout;
    private AdManager adManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice);
        rootLayout = findViewById(R.id.rl_test);
        contentLayout = findViewById(R.id.ll_practice_content);
        bottomLayout = findViewById(R.id.ll_practice_bottom);
        adView = findViewById(R.id.adView);
        startAppBanner = findViewById(R.id.startappAdView);
        adManager = new AdManager(this);
        // showBanner removes whichever banner view is not used. By argument position,
        // TestBannerCallback becomes the AdMob AdListener and TestAdListener the StartApp
        // BannerListener.
        adManager.showBanner(rootLayout, adView, startAppBanner, new TestBannerCallback(this), new TestAdListener(this));
    }

    @Override
    public void onDestroy() {
        // This runs before super.onDestroy, while both views are still children of rootLayout for
        // removeView to detach.
        adManager.releaseBanners(rootLayout, adView, startAppBanner);
        super.onDestroy();
    }
}
