package com.ixlatra.kazakhurdutranslator;

/**
 * History: a plain screen, titled in the manifest, that the app navigates to.
 */
public class HistoryActivity extends TTMABaseActivity {
}
