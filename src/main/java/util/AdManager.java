package util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ixlatra.kazakhurdutranslator.R;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.banner.BannerListener;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import listeners.InterstitialCallback;

/**
 * Chooses the ad network: AdMob where Play services is available, StartApp otherwise; serves
 * the banner request and the interstitial of the chosen one.
 */
public class AdManager {
    public final Context context;
    public final AdRequest adRequest = new AdRequest.Builder().build();
    public InterstitialAd interstitialAd;
    public StartAppAd startAppAd;
    public InterstitialCallback interstitialCallback;

    public AdManager(Context context) {
        this.context = context;
        startAppAd = new StartAppAd(context);
    }

    public boolean isAdEnabled() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0;
    }

    public boolean isInterstitialEnabled() {
        return isAdEnabled();
    }

    /**
     * Loads the interstitial of the chosen network; an AdMob ad that loads is kept in
     * interstitialAd and told to the callback.
     */
    public void load(final InterstitialCallback callback, AdEventListener adEventListener) {
        interstitialCallback = callback;
        if (!isInterstitialEnabled()) {
            startAppAd.loadAd(adEventListener);
            return;
        }
        InterstitialAd.load(context, context.getString(R.string.admob_interstitial_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        callback.onLoaded();
                    }
                });
    }

    /**
     * Shows the AdMob interstitial, telling the callback when it is shown, dismissed or fails.
     */
    public void showInterstitial() {
        if (interstitialAd == null) {
            return;
        }
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                interstitialAd = null;
                interstitialCallback.onDismissed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                interstitialAd = null;
                interstitialCallback.onFailed();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                interstitialCallback.onShown();
            }
        });
        interstitialAd.show((Activity) context);
    }

    /**
     * Shows the StartApp interstitial once it has loaded.
     */
    public void show(AdDisplayListener adDisplayListener) {
        if (startAppAd.isReady()) {
            startAppAd.showAd(adDisplayListener);
        }
    }

    /**
     * Keeps the chosen network's banner in root with its listener, and removes the other.
     */
    public void showBanner(ViewGroup root, AdView adView, Banner banner, AdListener adListener,
                           BannerListener bannerListener) {
        if (isAdEnabled()) {
            adView.loadAd(adRequest);
            adView.setAdListener(adListener);
            banner.setVisibility(View.GONE);
            root.removeView(banner);
        } else {
            adView.setVisibility(View.GONE);
            root.removeView(adView);
            banner.setBannerListener(bannerListener);
        }
    }

    /**
     * Detaches both banners' listeners and views, so no ad callback reaches a finished screen.
     */
    public void releaseBanners(ViewGroup root, AdView adView, Banner banner) {
        adView.setAdListener(null);
        root.removeView(adView);
        adView.destroy();
        banner.setBannerListener(null);
        root.removeView(banner);
        destroy();
    }

    public void destroy() {
        interstitialAd = null;
        interstitialCallback = null;
    }
}
