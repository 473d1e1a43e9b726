package com.ixlatra.kazakhurdutranslator;

/**
 * Flash cards: a plain screen, titled in the manifest, that the app navigates to.
 */
public class FlashCardActivity extends TTMABaseActivity {
}
