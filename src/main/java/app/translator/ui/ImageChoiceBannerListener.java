/*
 * Shows or hides the StartApp banner on the image choice game screen and rewires the constraint
 * layout to match. Receiving an ad makes the banner visible and pins the bottoms of the finish bar
 * and the scrolling content to the top of the StartApp ad view. A failure hides the banner and
 * clears those bottom anchors. The constraints are cloned from the activity's content layout,
 * edited and applied back to it.
 */
package app.translator.ui;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintSet;

import com.ixlatra.kazakhurdutranslator.ImageChoiceGameActivity;
import com.ixlatra.kazakhurdutranslator.R;
import com.startapp.sdk.ads.banner.BannerListener;

public final class ImageChoiceBannerListener implements BannerListener {
    public final ImageChoiceGameActivity activity;

    public ImageChoiceBannerListener(ImageChoiceGameActivity imageChoiceGameActivity) {
        this.activity = imageChoiceGameActivity;
    }

    @Override
    public final void onReceiveAd(View view) {
        this.activity.startAppBanner.setVisibility(View.VISIBLE);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this.activity.contentLayout);
        constraintSet.clear(R.id.ll_finish_learning, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.ll_finish_learning, ConstraintSet.BOTTOM, R.id.startappAdView, ConstraintSet.TOP);
        constraintSet.clear(R.id.sv_learning_content, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.sv_learning_content, ConstraintSet.BOTTOM, R.id.startappAdView, ConstraintSet.TOP);
        constraintSet.applyTo(this.activity.contentLayout);
    }

    @Override
    public final void onFailedToReceiveAd(View view) {
        // GONE takes the banner out of the layout, and with the bottom links cleared the two views
        // no longer depend on it.
        this.activity.startAppBanner.setVisibility(View.GONE);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this.activity.contentLayout);
        constraintSet.clear(R.id.ll_finish_learning, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.sv_learning_content, ConstraintSet.BOTTOM);
        constraintSet.applyTo(this.activity.contentLayout);
    }

    /**
     * Impressions and clicks leave the layout unchanged.
     */
    @Override
    public final void onImpression(View view) {

    }

    @Override
    public final void onClick(View view) {

    }
}
