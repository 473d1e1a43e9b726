/*
 * Moves the writing screen's game content above the StartApp banner when an ad arrives, and
 * removes that rule and hides the banner when none arrives. It edits the existing RelativeLayout
 * params in place rather than setting new ones.
 */
package app.translator.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.ixlatra.kazakhurdutranslator.LearnWritingActivity;
import com.ixlatra.kazakhurdutranslator.R;
import com.startapp.sdk.ads.banner.BannerListener;

public final class LearnWritingAdListener implements BannerListener {

    public final LearnWritingActivity activity;

    public LearnWritingAdListener(LearnWritingActivity writingActivity) {
        activity = writingActivity;
    }

    @Override
    public final void onReceiveAd(View view) {
        final LayoutParams layoutParams = (LayoutParams) activity.gameContent.getLayoutParams();
        // Clears any earlier ABOVE anchor before pointing it at the StartApp banner view.
        layoutParams.removeRule(RelativeLayout.ABOVE);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.startappAdView);
        // The visibility change comes after the param edit, so the next layout pass sees both.
        activity.startAppBanner.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onFailedToReceiveAd(View view) {
        ((LayoutParams) activity.gameContent.getLayoutParams()).removeRule(RelativeLayout.ABOVE);
        // With the ABOVE rule removed, the content reaches the bottom once the banner is GONE.
        activity.startAppBanner.setVisibility(View.GONE);
    }

    @Override
    public final void onClick(View view) {

    }

    @Override
    public final void onImpression(View view) {

    }
}
