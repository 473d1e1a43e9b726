package com.ixlatra.kazakhurdutranslator;

/**
 * Called through util.TtsManager when an engine is ready, to make a speak button clickable again.
 */
public interface ClickableResetCallback {
    void onReset();
}
