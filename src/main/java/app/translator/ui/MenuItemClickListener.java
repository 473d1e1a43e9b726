/*
 * Handles taps on menu rows by switching on the row's adapter position. Positions 1, 2 and 6 open
 * the favorites, history and settings screens behind an interstitial. Fresh callbacks are stored
 * on the adapter and the AdManager loads. The screen then opens either at once or from whichever
 * ad callback reports that the ad closed or failed. Position 3 starts the watcher service or asks
 * for the overlay permission, and 4 and 5 open screens directly. Positions 8 to 10 share the app
 * or open store pages, 12 opens the privacy policy, and other positions do nothing.
 */
package app.translator.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.ixlatra.kazakhurdutranslator.FavoriteActivity;
import com.ixlatra.kazakhurdutranslator.FlashCardActivity;
import com.ixlatra.kazakhurdutranslator.HistoryActivity;
import com.ixlatra.kazakhurdutranslator.R;
import com.ixlatra.kazakhurdutranslator.SettingActivity;
import com.ixlatra.kazakhurdutranslator.YourLessonsActivity;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import listeners.InterstitialCallback;

public final class MenuItemClickListener implements View.OnClickListener {
    public final MenuAdapter adapter;
    public final Context context;
    public final int position;

    public MenuItemClickListener(MenuAdapter menuAdapter, Context context, int position) {
        this.adapter = menuAdapter;
        this.context = context;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // Runs on every tap, including taps on divider rows.
        view.startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.fade_in_short_for_text));
        switch (this.position) {
            case 1:
                // Assigning to the adapter's fields replaces the previous tap's callbacks. load
                // receives this callback together with the event listener below.
                this.adapter.interstitialCallback = new InterstitialCallback() {
                    @Override
                    public final void onDismissed() {
                        Intent intent = new Intent(context, FavoriteActivity.class);
                        // If the target activity is already in the task, the activities above
                        // it are finished instead of stacking a second copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }

                    // A failed interstitial still opens the requested screen.
                    @Override
                    public final void onFailed() {
                        Intent intent = new Intent(context, FavoriteActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }

                    // Shows the ad as soon as it loads; opening the screen then waits for
                    // onDismissed or onFailed.
                    @Override
                    public final void onLoaded() {
                        adapter.interstitial.showInterstitial();
                    }

                    @Override
                    public final void onShown() {
                    }
                };
                // Only a failed load opens the screen from this listener. A received ad leaves
                // opening to the other callbacks.
                this.adapter.adEventListener = new AdEventListener() {
                    @Override
                    public final void onFailedToReceiveAd(Ad ad) {
                        Intent intent = new Intent(context, FavoriteActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }

                    // Nothing happens here; showing the loaded ad is left to the interstitial
                    // callback's onLoaded.
                    @Override
                    public final void onReceiveAd(Ad ad) {

                    }
                };
                // Hidden and not-displayed events both open the screen, while clicks and displays
                // do not.
                this.adapter.adDisplayListener = new AdDisplayListener() {

                    @Override
                    public final void adClicked(Ad ad) {

                    }

                    @Override
                    public final void adDisplayed(Ad ad) {

                    }

                    @Override
                    public final void adHidden(Ad ad) {
                        Intent intent = new Intent(context, FavoriteActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }

                    @Override
                    public final void adNotDisplayed(Ad ad) {
                        Intent intent = new Intent(context, FavoriteActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                };
                // Both new listeners are passed in before the availability check, so every outcome
                // of this load is tied to the favorites navigation.
                this.adapter.interstitial.load(this.adapter.interstitialCallback, this.adapter.adEventListener);
                // Open the screen directly when no interstitial is available, otherwise show an ad first
                if (this.adapter.interstitial.isInterstitialEnabled() && this.adapter.interstitial.interstitialAd == null) {
                    // Taken only when interstitials are enabled and interstitialAd is still null
                    // after load. With interstitials disabled, the code falls through to show()
                    // instead.
                    Intent intent = new Intent(this.context, FavoriteActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    this.context.startActivity(intent);
                    return;
                }
                // The screen then opens from the display listener or the interstitial callback
                // rather than here.
                adapter.interstitial.show(this.adapter.adDisplayListener);
                return;
            case 2:
                // Same ad-gated flow as the favorites case, targeting the history screen.
                this.adapter.interstitialCallback = new InterstitialCallback() {
                    @Override
                    public final void onDismissed() {
                        Intent intent = new Intent(context, HistoryActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }

                    @Override
                    public final void onFailed() {
                        Intent intent = new Intent(context, HistoryActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }

                    @Override
                    public final void onLoaded() {
                        adapter.interstitial.showInterstitial();
                    }

                    @Override
                    public final void onShown() {
                    }
                };
                this.adapter.adEventListener = new AdEventListener() {
                    @Override
                    public final void onFailedToReceiveAd(Ad ad) {
                        Intent intent = new Intent(context, HistoryActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }

                    @Override
                    public final void onReceiveAd(Ad ad) {

                    }
                };
                this.adapter.adDisplayListener = new AdDisplayListener() {

                    @Override
                    public final void adClicked(Ad ad) {

                    }

                    @Override
                    public final void adDisplayed(Ad ad) {

                    }

                    @Override
                    public final void adHidden(Ad ad) {
                        Intent intent = new Intent(context, HistoryActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }

                    @Override
                    public final void adNotDisplayed(Ad ad) {
                        Intent intent = new Intent(context, HistoryActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                };
                this.adapter.interstitial.load(this.adapter.interstitialCallback, this.adapter.adEventListener);
                // Same rule as for favorites: only the enabled-with-no-ad case opens the screen
                // directly.
                if (this.adapter.interstitial.isInterstitialEnabled() && this.adapter.interstitial.interstitialAd == null) {
                    Intent intent = new Intent(this.context, HistoryActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    this.context.startActivity(intent);
                    return;
                }
                // Navigation now depends on the history listeners set above.
                adapter.interstitial.show(this.adapter.adDisplayListener);
                return;


            case 3:
                // Below Android 6.0 the overlay permission is granted at install, so
                // canDrawOverlays is only consulted from API 23.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this.context)) {
                    MenuAdapter.startWatcherService(this.adapter);
                    return;
                }
                // Ask for the draw-over-other-apps permission first
                final Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + this.context.getPackageName()));
                ((Activity) this.context).startActivityForResult(permissionIntent, 2084);

                // The service is not started on this path. The settings result comes back to the
                // activity under request code 2084, and the cast requires context to be an
                // Activity.
                return;
            case 4:
                // Flash cards and lessons open without any ad.
                Intent flashCardIntent = new Intent(this.context, FlashCardActivity.class);
                flashCardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.context.startActivity(flashCardIntent);
                return;
            case 5:
                Intent lessonsIntent = new Intent(this.context, YourLessonsActivity.class);
                lessonsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.context.startActivity(lessonsIntent);
                return;
            case 6:
                // Same ad-gated flow as favorites and history, targeting the settings screen.
                this.adapter.interstitialCallback = new InterstitialCallback() {
                    @Override
                    public final void onDismissed() {
                        Intent intent = new Intent(context, SettingActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }

                    @Override
                    public final void onFailed() {
                        Intent intent = new Intent(context, SettingActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }

                    @Override
                    public final void onLoaded() {
                        adapter.interstitial.showInterstitial();
                    }

                    @Override
                    public final void onShown() {
                    }
                };
                this.adapter.adEventListener = new AdEventListener() {

                    @Override
                    public final void onFailedToReceiveAd(Ad ad) {
                        Intent intent = new Intent(context, SettingActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }

                    @Override
                    public final void onReceiveAd(Ad ad) {

                    }
                };
                this.adapter.adDisplayListener = new AdDisplayListener() {

                    @Override
                    public final void adClicked(Ad ad) {

                    }

                    @Override
                    public final void adDisplayed(Ad ad) {

                    }

                    @Override
                    public final void adHidden(Ad ad) {
                        Intent intent = new Intent(context, SettingActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }

                    @Override
                    public final void adNotDisplayed(Ad ad) {
                        Intent intent = new Intent(context, SettingActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                };
                // Loading again with the settings listeners makes any load outcome lead to the
                // settings screen.
                this.adapter.interstitial.load(this.adapter.interstitialCallback, this.adapter.adEventListener);
                if (this.adapter.interstitial.isInterstitialEnabled() && this.adapter.interstitial.interstitialAd == null) {
                    Intent intent = new Intent(this.context, SettingActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    this.context.startActivity(intent);

                    return;
                }
                // As in the other ad-gated cases, the screen opens from a listener callback here.
                adapter.interstitial.show(this.adapter.adDisplayListener);
                return;

            // The share text is a newline, the intro string, a blank line, then a store details
            // link ending in the package name followed by a space and two newlines. The subject is
            // the app name.
            case 8:
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, this.context.getResources().getString(R.string.app_name));
                    StringBuilder introBuilder = new StringBuilder();
                    introBuilder.append("\n");
                    introBuilder.append(this.context.getResources().getString(R.string.share_app_intro));
                    introBuilder.append("\n\n");
                    String intro = introBuilder.toString();
                    StringBuilder linkBuilder = new StringBuilder();
                    linkBuilder.append("https://play.google.com/store/apps/details?id=");
                    linkBuilder.append(this.context.getPackageName());
                    linkBuilder.append(" \n\n");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, intro + linkBuilder.toString());
                    // The chooser lets the user pick an app that accepts plain text. Any exception
                    // while building or starting it ends the tap silently.
                    this.context.startActivity(Intent.createChooser(shareIntent, "Choose one"));
                    return;
                } catch (Exception ignored) {
                    return;
                }
            // Tries the market: URI first. If no app handles it, ActivityNotFoundException
            // switches to the web details page for the same package.
            case 9:
                try {
                    this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.context.getPackageName())));
                    return;
                } catch (ActivityNotFoundException ignored) {
                    StringBuilder urlBuilder = new StringBuilder();
                    urlBuilder.append("http://play.google.com/store/apps/details?id=");
                    urlBuilder.append(this.context.getPackageName());
                    this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlBuilder.toString())));
                    return;
                }
            // Publisher search: Uri.encode escapes the developer id, so a space becomes %20, and
            // the web fallback uses the same encoding.
            case 10:
                try {
                    StringBuilder urlBuilder = new StringBuilder();
                    urlBuilder.append("market://search?q=pub:");
                    urlBuilder.append(Uri.encode(this.context.getResources().getString(R.string.developer_id)));
                    this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlBuilder.toString())));
                    return;
                } catch (ActivityNotFoundException ignored) {
                    StringBuilder urlBuilder = new StringBuilder();
                    urlBuilder.append("http://play.google.com/store/search?q=pub:");
                    urlBuilder.append(Uri.encode(this.context.getResources().getString(R.string.developer_id)));
                    this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlBuilder.toString())));
                    return;
                }
            // The privacy policy address comes from resources; with no app to open it, the tap
            // does nothing.
            case 12:
                try {
                    this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.context.getResources().getString(R.string.private_policy_url))));
                    return;
                } catch (ActivityNotFoundException ignored) {
                    return;
                }
            // Divider positions 7 and 11 and any unlisted position only show the tap animation.
            default:
                return;
        }
    }
}
