/*
 * Sets up the image game screen and hands its constraint layout and both banner views to
 * AdManager. ImageChoiceBannerCallback is passed as the ad listener that rebinds the layout when
 * an ad loads or fails. The banners are released through the same manager before the activity is
 * destroyed.
 */
package com.ixlatra.kazakhurdutranslator;

import android.os.Bundle;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdView;
import com.startapp.sdk.ads.banner.Banner;

import app.translator.ui.ImageChoiceBannerCallback;
import app.translator.ui.ImageChoiceBannerListener;
import util.AdManager;

/**
 * The image choice game: its content and finish bar anchored to the banner that is kept.
 */
public class ImageChoiceGameActivity extends TTMABaseActivity {
    /**
     * Public so ImageChoiceBannerCallback can show or hide it and rewrite contentLayout's
     * constraints.
     */
    public AdView bannerAdView;
    public Banner startAppBanner;
    public ConstraintLayout contentLayout;
    private AdManager adManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_game);
        contentLayout = findViewById(R.id.cl_image_game);
        bannerAdView = findViewById(R.id.adView);
        startAppBanner = findViewById(R.id.startappAdView);
        adManager = new AdManager(this);
        adManager.showBanner(contentLayout, bannerAdView, startAppBanner, new ImageChoiceBannerCallback(this),
                new ImageChoiceBannerListener(this));
    }

    @Override
    public void onDestroy() {
        adManager.releaseBanners(contentLayout, bannerAdView, startAppBanner);
        super.onDestroy();
    }
}
