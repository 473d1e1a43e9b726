package app.translator.ui;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintSet;

import com.ixlatra.kazakhurdutranslator.ImageMatchingGameActivity;
import com.ixlatra.kazakhurdutranslator.R;

/**
 * Same layout switch as the StartApp listener, driven by the other banner's load and failure
 * callbacks.
 */
public final class ImageMatchingBannerCallback extends m3.c_2 {

    public final ImageMatchingGameActivity activity;

    public ImageMatchingBannerCallback(ImageMatchingGameActivity imageMatchingGameActivity) {
        activity = imageMatchingGameActivity;
    }

    @Override
    public final void e() {
        activity.adView.setVisibility(View.VISIBLE);
        final ConstraintSet constraintSet = new ConstraintSet();
        // The set is cloned from the current root layout so that applying it keeps all other
        // constraints.
        constraintSet.f(activity.rootLayout);
        constraintSet.e(R.id.ll_finish_learning, 4);
        constraintSet.g(R.id.ll_finish_learning, R.id.adView);
        constraintSet.e(R.id.sv_learning_content, 4);
        // Both views end at the banner's top edge only after the banner was made visible above.
        constraintSet.g(R.id.sv_learning_content, R.id.adView);
        constraintSet.b(activity.rootLayout);
    }

    @Override
    public final void c(m3.h_2 error) {
        // When loading fails the banner is GONE and the bottom anchors are left cleared.
        activity.adView.setVisibility(View.GONE);
        final ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.f(activity.rootLayout);
        constraintSet.e(R.id.ll_finish_learning, 4);
        constraintSet.e(R.id.sv_learning_content, 4);
        constraintSet.b(activity.rootLayout);
    }
}
