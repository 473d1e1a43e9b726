package app.translator.ui;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintSet;

import com.ixlatra.kazakhurdutranslator.ImageChoiceGameActivity;
import com.ixlatra.kazakhurdutranslator.R;

import m3.c_2;
import m3.h_2;

/**
 * Reacts to the ad events of ImageChoiceGameActivity's bannerAdView.
 */
public final class ImageChoiceInterstitialListener extends c_2 {
    public final ImageChoiceGameActivity activity;

    public ImageChoiceInterstitialListener(ImageChoiceGameActivity imageChoiceGameActivity) {
        this.activity = imageChoiceGameActivity;
    }

    @Override
    public final void c(h_2 loadAdError) {
        // 8 is View.GONE. The bottom constraints of the finish bar and content are rebuilt without
        // referencing R.id.adView.
        this.activity.bannerAdView.setVisibility(8);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.f(this.activity.contentLayout);
        constraintSet.e(R.id.ll_finish_learning, 4);
        constraintSet.e(R.id.sv_learning_content, 4);
        constraintSet.b(this.activity.contentLayout);
    }

    @Override
    public final void e() {
        // The banner is shown, and the finish bar and content get constraints on side 4 (bottom)
        // that reference R.id.adView.
        this.activity.bannerAdView.setVisibility(View.VISIBLE);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.f(this.activity.contentLayout);
        constraintSet.e(R.id.ll_finish_learning, 4);
        constraintSet.g(R.id.ll_finish_learning, R.id.adView);
        constraintSet.e(R.id.sv_learning_content, 4);
        constraintSet.g(R.id.sv_learning_content, R.id.adView);
        constraintSet.b(this.activity.contentLayout);
    }
}
