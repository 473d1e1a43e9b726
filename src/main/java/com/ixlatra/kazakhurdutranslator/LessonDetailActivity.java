package com.ixlatra.kazakhurdutranslator;

/**
 * Lesson detail: a plain screen, titled in the manifest, that the app navigates to.
 */
public class LessonDetailActivity extends TTMABaseActivity {
}
