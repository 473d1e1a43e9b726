/*
 * Does the same rule switch for an AdMob banner on the writing screen: game content sits above
 * R.id.adView after a load, and reaches the bottom with the banner GONE after a failure.
 */
package app.translator.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.ixlatra.kazakhurdutranslator.LearnWritingActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.ixlatra.kazakhurdutranslator.R;

public final class LearnWritingBannerCallback extends AdListener {

    public final LearnWritingActivity activity;

    public LearnWritingBannerCallback(LearnWritingActivity writingActivity) {
        activity = writingActivity;
    }

    @Override
    public final void onAdLoaded() {
        // The cast requires gameContent to be a direct child of a RelativeLayout; any other parent
        // would throw ClassCastException.
        final LayoutParams layoutParams = (LayoutParams) activity.gameContent.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.ABOVE);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.adView);
        // The banner is shown only after the rule points at it, the same order as the failure
        // path.
        activity.adView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError error) {
        ((LayoutParams) activity.gameContent.getLayoutParams()).removeRule(RelativeLayout.ABOVE);
        // With the banner GONE the content fills to the bottom.
        activity.adView.setVisibility(View.GONE);
    }
}
