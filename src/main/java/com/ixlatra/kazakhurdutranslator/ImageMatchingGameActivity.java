/*
 * Uses the same image game layout as the choice game. It passes its root layout, ad view and
 * second banner to AdManager together with the matching game's own banner callbacks. On destroy,
 * the same three views go back to AdManager for release before super.onDestroy runs.
 */
package com.ixlatra.kazakhurdutranslator;

import android.os.Bundle;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdView;
import com.startapp.sdk.ads.banner.Banner;

import app.translator.ui.ImageMatchingAdListener;
import app.translator.ui.ImageMatchingBannerCallback;
import util.AdManager;

/**
 * The image matching game: its content and finish bar anchored to the banner that is kept.
 */
public class ImageMatchingGameActivity extends TTMABaseActivity {
    /**
     * Public, like rootLayout and startAppBanner, so the banner callbacks built with this activity
     * can reach them.
     */
    public AdView adView;
    public Banner startAppBanner;
    public ConstraintLayout rootLayout;
    private AdManager adManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_game);
        rootLayout = findViewById(R.id.cl_image_game);
        adView = findViewById(R.id.adView);
        startAppBanner = findViewById(R.id.startappAdView);
        adManager = new AdManager(this);
        adManager.showBanner(rootLayout, adView, startAppBanner, new ImageMatchingBannerCallback(this),
                new ImageMatchingAdListener(this));
    }

    @Override
    public void onDestroy() {
        adManager.releaseBanners(rootLayout, adView, startAppBanner);
        super.onDestroy();
    }
}
