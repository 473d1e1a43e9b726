/*
 * Reacts to the Google Mobile Ads banner result on the image choice game screen. When an ad loads,
 * the banner is shown and the bottoms of the finish bar and the scrolling content are anchored to
 * the ad view's top. When loading fails, the banner is hidden and those bottom anchors are
 * dropped. Each change clones the activity's current constraints, edits the copy and applies it
 * back to the same layout.
 */
package app.translator.ui;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintSet;

import com.ixlatra.kazakhurdutranslator.ImageChoiceGameActivity;
import com.ixlatra.kazakhurdutranslator.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public final class ImageChoiceBannerCallback extends AdListener {
    public final ImageChoiceGameActivity activity;

    public ImageChoiceBannerCallback(ImageChoiceGameActivity imageChoiceGameActivity) {
        this.activity = imageChoiceGameActivity;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        // The bottom constraints of the finish bar and content are rebuilt without referencing
        // R.id.adView.
        this.activity.bannerAdView.setVisibility(View.GONE);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this.activity.contentLayout);
        constraintSet.clear(R.id.ll_finish_learning, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.sv_learning_content, ConstraintSet.BOTTOM);
        constraintSet.applyTo(this.activity.contentLayout);
    }

    @Override
    public final void onAdLoaded() {
        this.activity.bannerAdView.setVisibility(View.VISIBLE);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this.activity.contentLayout);
        // Clearing before connecting removes any earlier bottom anchor and margin, so only the
        // link to the ad view remains.
        constraintSet.clear(R.id.ll_finish_learning, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.ll_finish_learning, ConstraintSet.BOTTOM, R.id.adView, ConstraintSet.TOP);
        constraintSet.clear(R.id.sv_learning_content, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.sv_learning_content, ConstraintSet.BOTTOM, R.id.adView, ConstraintSet.TOP);
        constraintSet.applyTo(this.activity.contentLayout);
    }
}
