/*
 * Mirrors the settings-screen banner layout for AdMob. After a load the scroll content sits above
 * R.id.adView; after any load failure the banner is GONE and the content's ABOVE rule is dropped.
 */
package app.translator.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.ixlatra.kazakhurdutranslator.R;
import com.ixlatra.kazakhurdutranslator.SettingActivity;

public final class SettingBannerCallback extends AdListener {

    public final SettingActivity activity;

    public SettingBannerCallback(SettingActivity settingActivity) {
        activity = settingActivity;
    }

    @Override
    public final void onAdLoaded() {
        activity.adView.setVisibility(View.VISIBLE);
        // The cast requires contentScroll to sit in a RelativeLayout; any other parent would throw
        // ClassCastException.
        final LayoutParams layoutParams = (LayoutParams) activity.contentScroll.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.ABOVE);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.adView);
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError error) {
        // error is not inspected, so every failure code hides the banner.
        activity.adView.setVisibility(View.GONE);
        ((LayoutParams) activity.contentScroll.getLayoutParams()).removeRule(RelativeLayout.ABOVE);
    }
}
