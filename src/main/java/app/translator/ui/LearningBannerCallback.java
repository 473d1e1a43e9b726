/*
 * Does the learning screen's banner layout switch for AdMob. Content and controls are tied above
 * R.id.adView after a load, and both ABOVE rules are dropped with the banner GONE after a failure.
 */
package app.translator.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.ixlatra.kazakhurdutranslator.LearningActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.ixlatra.kazakhurdutranslator.R;

public final class LearningBannerCallback extends AdListener {

    public final LearningActivity activity;

    public LearningBannerCallback(LearningActivity learningActivity) {
        activity = learningActivity;
    }

    @Override
    public final void onAdLoaded() {
        activity.adView.setVisibility(View.VISIBLE);
        // The old ABOVE rule is removed first so only the banner anchor remains on each view.
        final LayoutParams layoutParams = (LayoutParams) activity.contentLayout.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.ABOVE);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.adView);
        // The controls bar needs the same change, or it would keep its earlier ABOVE target.
        final LayoutParams layoutParams2 = (LayoutParams) activity.controlsLayout.getLayoutParams();
        layoutParams2.removeRule(RelativeLayout.ABOVE);
        layoutParams2.addRule(RelativeLayout.ABOVE, R.id.adView);
    }

    /**
     * Every LoadAdError takes this path; its code and message are not read.
     */
    @Override
    public final void onAdFailedToLoad(LoadAdError error) {
        ((LayoutParams) activity.contentLayout.getLayoutParams()).removeRule(RelativeLayout.ABOVE);
        ((LayoutParams) activity.controlsLayout.getLayoutParams()).removeRule(RelativeLayout.ABOVE);
        // Both bars drop to the bottom once the banner is GONE.
        activity.adView.setVisibility(View.GONE);
    }
}
