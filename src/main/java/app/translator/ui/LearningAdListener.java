/*
 * Keeps both the content area and the controls bar of the learning screen above the StartApp
 * banner when an ad arrives, and lets them drop to the bottom when it does not. Each callback
 * edits the two views' RelativeLayout params in place.
 */
package app.translator.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.ixlatra.kazakhurdutranslator.LearningActivity;
import com.ixlatra.kazakhurdutranslator.R;
import com.startapp.sdk.ads.banner.BannerListener;

public final class LearningAdListener implements BannerListener {

    public final LearningActivity activity;

    public LearningAdListener(LearningActivity learningActivity) {
        activity = learningActivity;
    }

    @Override
    public final void onReceiveAd(View view) {
        // Here the banner is shown before the rules change, while the failure path hides it last.
        activity.startAppBanner.setVisibility(View.VISIBLE);
        final LayoutParams layoutParams = (LayoutParams) activity.contentLayout.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.ABOVE);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.startappAdView);
        // The controls bar gets its own anchor to the banner; neither view is tied to the other
        // here.
        final LayoutParams layoutParams2 = (LayoutParams) activity.controlsLayout.getLayoutParams();
        layoutParams2.removeRule(RelativeLayout.ABOVE);
        layoutParams2.addRule(RelativeLayout.ABOVE, R.id.startappAdView);
    }

    @Override
    public final void onFailedToReceiveAd(View view) {
        ((LayoutParams) activity.contentLayout.getLayoutParams()).removeRule(RelativeLayout.ABOVE);
        ((LayoutParams) activity.controlsLayout.getLayoutParams()).removeRule(RelativeLayout.ABOVE);
        // Both ABOVE rules are cleared first, so the views drop to the bottom once the
        // banner is GONE.
        activity.startAppBanner.setVisibility(View.GONE);
    }

    /**
     * No layout work on clicks or impressions.
     */
    @Override
    public final void onClick(View view) {

    }

    @Override
    public final void onImpression(View view) {

    }
}
