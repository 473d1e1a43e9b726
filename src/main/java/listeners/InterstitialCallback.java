package listeners;

/**
 * The interstitial's events, told by util.AdManager.
 */
public interface InterstitialCallback {
    void onDismissed();

    void onFailed();

    void onLoaded();

    void onShown();
}
