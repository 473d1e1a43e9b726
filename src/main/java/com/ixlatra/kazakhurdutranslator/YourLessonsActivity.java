package com.ixlatra.kazakhurdutranslator;

/**
 * Your lessons: a plain screen, titled in the manifest, that the app navigates to.
 */
public class YourLessonsActivity extends TTMABaseActivity {
}
