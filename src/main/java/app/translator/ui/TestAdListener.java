/*
 * Rearranges the test screen around the StartApp banner. With an ad, the bottom bar and the
 * content both sit above the banner; without one, the bottom bar is pinned to the parent's bottom
 * and the content loses its ABOVE rule. In both cases the bottom bar ends up visible.
 */
package app.translator.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.ixlatra.kazakhurdutranslator.R;
import com.ixlatra.kazakhurdutranslator.TestActivity;
import com.startapp.sdk.ads.banner.BannerListener;

public final class TestAdListener implements BannerListener {

    public final TestActivity activity;

    public TestAdListener(TestActivity testActivity) {
        activity = testActivity;
    }

    @Override
    public final void onReceiveAd(View view) {
        activity.startAppBanner.setVisibility(View.VISIBLE);
        final LayoutParams layoutParams = (LayoutParams) activity.bottomLayout.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.ABOVE);
        // Drops ALIGN_PARENT_BOTTOM so the bar's bottom is set only by the ABOVE anchor.
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.startappAdView);
        final LayoutParams layoutParams2 = (LayoutParams) activity.contentLayout.getLayoutParams();
        layoutParams2.removeRule(RelativeLayout.ABOVE);
        layoutParams2.addRule(RelativeLayout.ABOVE, R.id.startappAdView);
        activity.bottomLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onFailedToReceiveAd(View view) {
        ((LayoutParams) activity.contentLayout.getLayoutParams()).removeRule(RelativeLayout.ABOVE);
        final LayoutParams layoutParams = (LayoutParams) activity.bottomLayout.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.ABOVE);
        // For ALIGN_PARENT_BOTTOM the second argument works as a flag, and any non-zero value,
        // such as the R.id.rl_test id, turns it on.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.rl_test);
        activity.startAppBanner.setVisibility(View.GONE);
        // The bar is shown on failure too, so the test controls appear whether or not an ad loads.
        activity.bottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * No action on clicks or impressions.
     */
    @Override
    public final void onClick(View view) {

    }

    @Override
    public final void onImpression(View view) {

    }
}
