/*
 * Reacts to StartApp banner results on the image-matching screen by showing or hiding the banner
 * and rewriting the bottom constraints of the finish bar and the learning content. Both callbacks
 * clone the root layout's current constraints, edit them and apply them back, so every other
 * constraint stays as it was.
 */
package app.translator.ui;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintSet;

import com.ixlatra.kazakhurdutranslator.ImageMatchingGameActivity;
import com.ixlatra.kazakhurdutranslator.R;
import com.startapp.sdk.ads.banner.BannerListener;

public final class ImageMatchingAdListener implements BannerListener {

    public final ImageMatchingGameActivity activity;

    public ImageMatchingAdListener(ImageMatchingGameActivity imageMatchingGameActivity) {
        activity = imageMatchingGameActivity;
    }

    @Override
    public final void onReceiveAd(View view) {
        activity.startAppBanner.setVisibility(View.VISIBLE);
        final ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(activity.rootLayout);
        // The old bottom link is cleared before the new one is made, so each view ends up tied to
        // the banner's top instead of its earlier target.
        constraintSet.clear(R.id.ll_finish_learning, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.ll_finish_learning, ConstraintSet.BOTTOM, R.id.startappAdView, ConstraintSet.TOP);
        constraintSet.clear(R.id.sv_learning_content, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.sv_learning_content, ConstraintSet.BOTTOM, R.id.startappAdView, ConstraintSet.TOP);
        constraintSet.applyTo(activity.rootLayout);
    }

    @Override
    public final void onFailedToReceiveAd(View view) {
        activity.startAppBanner.setVisibility(View.GONE);
        final ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(activity.rootLayout);
        // Once both bottom links are cleared and the banner is GONE, the two views keep only their
        // other constraints.
        constraintSet.clear(R.id.ll_finish_learning, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.sv_learning_content, ConstraintSet.BOTTOM);
        constraintSet.applyTo(activity.rootLayout);
    }

    /**
     * Clicks and impressions need no layout change.
     */
    @Override
    public final void onClick(View view) {

    }

    @Override
    public final void onImpression(View view) {

    }
}
