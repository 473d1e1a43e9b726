/*
 * Responds to AdMob banner load results on the image-matching screen. After a load it ties the
 * finish bar and the learning content above R.id.adView; after a failure it hides the banner and
 * drops those bottom links.
 */
package app.translator.ui;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintSet;

import com.ixlatra.kazakhurdutranslator.ImageMatchingGameActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.ixlatra.kazakhurdutranslator.R;

public final class ImageMatchingBannerCallback extends AdListener {

    public final ImageMatchingGameActivity activity;

    public ImageMatchingBannerCallback(ImageMatchingGameActivity imageMatchingGameActivity) {
        activity = imageMatchingGameActivity;
    }

    @Override
    public final void onAdLoaded() {
        activity.adView.setVisibility(View.VISIBLE);
        final ConstraintSet constraintSet = new ConstraintSet();
        // Cloning first keeps every constraint not touched below, and applyTo then writes the
        // edited set back to the root layout.
        constraintSet.clone(activity.rootLayout);
        constraintSet.clear(R.id.ll_finish_learning, ConstraintSet.BOTTOM);
        // Ties the finish bar's bottom to the banner's top so the banner does not cover it.
        constraintSet.connect(R.id.ll_finish_learning, ConstraintSet.BOTTOM, R.id.adView, ConstraintSet.TOP);
        constraintSet.clear(R.id.sv_learning_content, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.sv_learning_content, ConstraintSet.BOTTOM, R.id.adView, ConstraintSet.TOP);
        constraintSet.applyTo(activity.rootLayout);
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError error) {
        // The failure reason in error is not read, so every failure hides the banner the same way.
        activity.adView.setVisibility(View.GONE);
        final ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(activity.rootLayout);
        constraintSet.clear(R.id.ll_finish_learning, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.sv_learning_content, ConstraintSet.BOTTOM);
        constraintSet.applyTo(activity.rootLayout);
    }
}
