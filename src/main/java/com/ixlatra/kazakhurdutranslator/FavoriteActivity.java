package com.ixlatra.kazakhurdutranslator;

/**
 * Favorites: a plain screen, titled in the manifest, that the app navigates to.
 */
public class FavoriteActivity extends TTMABaseActivity {
}
