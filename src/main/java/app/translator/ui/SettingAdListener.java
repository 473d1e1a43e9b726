/*
 * Shows or hides the StartApp banner on the settings screen and keeps the scrolling content above
 * it only while an ad is shown.
 */
package app.translator.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.ixlatra.kazakhurdutranslator.R;
import com.ixlatra.kazakhurdutranslator.SettingActivity;
import com.startapp.sdk.ads.banner.BannerListener;

public final class SettingAdListener implements BannerListener {

    public final SettingActivity activity;

    public SettingAdListener(SettingActivity settingActivity) {
        activity = settingActivity;
    }

    @Override
    public final void onReceiveAd(View view) {
        activity.startAppBanner.setVisibility(View.VISIBLE);
        final LayoutParams layoutParams = (LayoutParams) activity.contentScroll.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.ABOVE);
        // Ties the scroll view's bottom to the banner so the last settings are not hidden behind
        // it.
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.startappAdView);
    }

    @Override
    public final void onFailedToReceiveAd(View view) {
        // Here the banner is hidden before the rule is removed; both changes take effect on the
        // next layout pass.
        activity.startAppBanner.setVisibility(View.GONE);
        ((LayoutParams) activity.contentScroll.getLayoutParams()).removeRule(RelativeLayout.ABOVE);
    }

    /**
     * Clicks and impressions change nothing.
     */
    @Override
    public final void onClick(View view) {

    }

    @Override
    public final void onImpression(View view) {

    }
}
