/*
 * Applies the test screen's banner layout for AdMob. After a load, the content and the bottom bar
 * sit above R.id.adView; after a failure, the banner is GONE, the content loses its ABOVE rule and
 * the bottom bar is pinned to the parent's bottom.
 */
package app.translator.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.ixlatra.kazakhurdutranslator.R;
import com.ixlatra.kazakhurdutranslator.TestActivity;

public final class TestBannerCallback extends AdListener {

    public final TestActivity activity;

    public TestBannerCallback(TestActivity testActivity) {
        activity = testActivity;
    }

    @Override
    public final void onAdLoaded() {
        activity.adView.setVisibility(View.VISIBLE);
        // Both callbacks make the bottom bar visible, here before any rules change.
        activity.bottomLayout.setVisibility(View.VISIBLE);
        final LayoutParams layoutParams = (LayoutParams) activity.contentLayout.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.ABOVE);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.adView);
        final LayoutParams layoutParams2 = (LayoutParams) activity.bottomLayout.getLayoutParams();
        layoutParams2.removeRule(RelativeLayout.ABOVE);
        // Removing ALIGN_PARENT_BOTTOM undoes the failure path's pin and leaves the banner as the
        // bar's only bottom anchor.
        layoutParams2.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams2.addRule(RelativeLayout.ABOVE, R.id.adView);
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError error) {
        activity.bottomLayout.setVisibility(View.VISIBLE);
        ((LayoutParams) activity.contentLayout.getLayoutParams()).removeRule(RelativeLayout.ABOVE);
        final LayoutParams layoutParams = (LayoutParams) activity.bottomLayout.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.ABOVE);
        // Pins the bar to the parent's bottom again; the non-zero id serves only as the on flag.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.rl_test);
        activity.adView.setVisibility(View.GONE);
    }
}
