/*
 * Wraps one private SharedPreferences file that holds flashcard, language, slideshow and speech
 * settings, and each getter returns a default for a key never written. Each setter writes one key
 * and commits synchronously, so the value is on disk when it returns.
 */
package app.translator.ui;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceStore {

    /**
     * All keys live in this one file; another name would make every getter return its default.
     */
    private static final String SHARED_PREFERENCE_NAME = "preference_translator_key";

    private static final String PREFERENCE_LAST_FLASHCARD_TYPE = "LAST_VIEW_FLASHCARD_TYPE";
    private static final String PREFERENCE_LAST_FROM_LANGUAGE = "FROM_LANGUAGE";
    private static final String SETTING_AUTO_SLIDE = "setting_auto_slide";
    private static final String SETTING_AUTO_SPEAK = "setting_auto_speak";
    private static final String SETTING_FLASHCARD_INTERVAL = "setting_flashcard_interval";
    private static final String PREFERENCE_SPEECH_RATE = "preference_speech_rate";
    /**
     * Only written here, and only as true; no getter in this class reads it.
     */
    private static final String PREFERENCE_INSTALL_SAMPLE = "INSTALL_SAMPLE_DATA";
    private static final String PREFERENCE_SHOW_NEW_FEATURE = "SHOW_NEW_FEATURE";

    /**
     * Opened once in the constructor with MODE_PRIVATE, so only this app can read it.
     */
    public SharedPreferences preferences;

    public PreferenceStore(Context context) {
        preferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public final int getLastFlashcardType() {
        // -1 means no flashcard type has been stored yet.
        return preferences.getInt(PREFERENCE_LAST_FLASHCARD_TYPE, -1);
    }

    public final String getFromLanguage() {
        return preferences.getString(PREFERENCE_LAST_FROM_LANGUAGE, "");
    }

    public final int getFlashcardInterval() {
        // Defaults to 3 when unset; this class does not fix the unit.
        return preferences.getInt(SETTING_FLASHCARD_INTERVAL, 3);
    }

    public final boolean isAutoSlide() {
        return preferences.getBoolean(SETTING_AUTO_SLIDE, true);
    }

    public final boolean isAutoSpeak() {
        return preferences.getBoolean(SETTING_AUTO_SPEAK, true);
    }

    public final float getSpeechRate() {
        // 1.0f is the rate returned when none is stored.
        return preferences.getFloat(PREFERENCE_SPEECH_RATE, 1.0f);
    }

    public final boolean isShowNewFeature() {
        // True until clearNewFeatureFlag writes false, and false from then on.
        return preferences.getBoolean(PREFERENCE_SHOW_NEW_FEATURE, true);
    }

    public final void clearNewFeatureFlag() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREFERENCE_SHOW_NEW_FEATURE, false);
        // commit blocks until the write finishes, unlike apply.
        editor.commit();
    }

    public final void setLastFlashcardType(int flashcardType) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREFERENCE_LAST_FLASHCARD_TYPE, flashcardType);
        editor.commit();
    }

    public final void setSampleDataInstalled() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREFERENCE_INSTALL_SAMPLE, true);
        editor.commit();
    }

    public final void setAutoSlide(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SETTING_AUTO_SLIDE, value);
        editor.commit();
    }
}
