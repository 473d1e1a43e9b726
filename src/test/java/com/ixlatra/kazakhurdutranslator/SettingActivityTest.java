/*
 * Tests the settings screen against the preference_translator_key preferences. It covers the
 * text-size dialog, the speech rate and volume bars that speak a sample through TtsManager's two
 * engines, the flash-card interval and switches, and which ad banner is kept. Before each test the
 * shared TtsManager is released and the music volume reset to 5, so engines and volume do not
 * carry over between tests. After each start, initEngines must report the engines ready before any
 * speech is expected.
 */
package com.ixlatra.kazakhurdutranslator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.startapp.sdk.ads.banner.BannerListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

import util.TtsManager;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("preference_translator_key", 0);
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    @Before
    public void freshEngines() {
        TtsManager.instance.release();
        // Volume 5 is the baseline; tests that set 9 or 0 would otherwise change it for later
        // ones.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
    }

    private static SettingActivity start() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** Robolectric's engines never call back: report their init as the TTS service would. */
    static void initEngines() {
        // Both engines are reported ready with SUCCESS, the same call the speech service would
        // make.
        shadowOf(TtsManager.firstTextToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(TtsManager.secondTextToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    static int rate(TextToSpeech tts) {
        // The rate is read as an int from the engine's private params bundle: a rate of 0.7 reads
        // as 70 and 1.0 as 100, as the assertions below expect.
        return ((Bundle) ReflectionHelpers.getField(tts, "mParams")).getInt(TextToSpeech.Engine.KEY_PARAM_RATE);
    }

    private Dialog openTextSizeDialog(SettingActivity a) {
        a.findViewById(R.id.ll_textsize).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void textSizeDialogStoresPickedSizeOnOkOnly() {
        prefs.edit().putInt("preference_textsize_key", 20).commit();
        SettingActivity a = start();
        assertEquals("20", a.textSizeText.getText().toString());
        Dialog d = openTextSizeDialog(a);
        ListView list = d.findViewById(R.id.lv_fontsize_selection);
        TextView sample = d.findViewById(R.id.tv_sample_text);
        assertEquals("20", list.getItemAtPosition(list.getCheckedItemPosition()));
        // Before any pick, the sample's size matches the stored 20.
        assertEquals(20f, sample.getTextSize(), 0);
        assertEquals("Сәлем", sample.getText().toString());
        assertEquals(Typeface.createFromAsset(app.getAssets(), app.getString(R.string.language_font)), sample.getTypeface());
        ViewGroup toggle = d.findViewById(R.id.ts_toggle_language);
        // The toggle's second child switches the sample to the Urdu greeting, and the first
        // switches it back.
        toggle.getChildAt(1).performClick();
        assertEquals("سلام", sample.getText().toString());
        toggle.getChildAt(0).performClick();
        assertEquals("Сәлем", sample.getText().toString());

        // Item 0 (size 12) is previewed at once, but Cancel keeps the stored 20.
        list.performItemClick(null, 0, 0);
        assertEquals(12f, sample.getTextSize(), 0);
        d.findViewById(R.id.btn_cancel).performClick();
        assertFalse(d.isShowing());
        assertEquals(20, prefs.getInt("preference_textsize_key", 0));

        d = openTextSizeDialog(a);
        list = d.findViewById(R.id.lv_fontsize_selection);
        // Picking 12 again and pressing OK stores it and updates the row's label.
        list.performItemClick(null, 0, 0);
        d.findViewById(R.id.btn_ok).performClick();
        assertFalse(d.isShowing());
        assertEquals(12, prefs.getInt("preference_textsize_key", 0));
        assertEquals("12", a.textSizeText.getText().toString());
    }

    @Test
    public void textSizeDialogWithNothingStoredChecksTheDefault() {
        RuntimeEnvironment.setFontScale(1.1f); // 17.6px / 1.1 is just under 16 in float
        SettingActivity a = start();
        // With nothing stored, the shown and checked size is the computed default, 16.
        assertEquals("16", a.textSizeText.getText().toString());
        Dialog d = openTextSizeDialog(a);
        ListView list = d.findViewById(R.id.lv_fontsize_selection);
        assertEquals("16", list.getItemAtPosition(list.getCheckedItemPosition()));
        d.findViewById(R.id.btn_ok).performClick();
        assertEquals(16, prefs.getInt("preference_textsize_key", 0));

        // Scaled non-linearly, the default comes out as 15, which no entry matches: OK only closes.
        prefs.edit().clear().commit();
        RuntimeEnvironment.setFontScale(1.5f);
        d = openTextSizeDialog(start());
        d.findViewById(R.id.btn_ok).performClick();
        assertFalse(d.isShowing());
        assertFalse(prefs.contains("preference_textsize_key"));
    }

    @Test
    public void speechRateIsStoredAndSpokenVolumeSpeaksAtRateOne() {
        // The source language kk selects the first engine, and a rate of 0.3 is stored beforehand.
        prefs.edit().putString("FROM_LANGUAGE", "kk").putFloat("preference_speech_rate", 0.3f).commit();
        // The kk_KZ locale is made available so that speech goes ahead.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("kk", "KZ"));
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity a = c.get();
        initEngines();
        // A stored 0.3 shows as progress 3, so one step is 0.1 and progress 7 stores 0.7.
        assertEquals(3, a.speechRateBar.getProgress());
        a.speechRateBar.setProgress(7);
        assertEquals(0.7f, prefs.getFloat("preference_speech_rate", 0), 0);
        TextToSpeech first = TtsManager.firstTextToSpeech;
        // Changing the rate speaks Hello at that rate on the kk engine.
        assertEquals("Hello", shadowOf(first).getLastSpokenText());
        assertEquals(70, rate(first));
        // The volume bar sets the music stream and speaks a second time at rate 100; the second
        // engine stays silent.
        a.volumeBar.setProgress(9);
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(2, shadowOf(first).getSpokenTextList().size());
        assertEquals(100, rate(first));
        assertNull(shadowOf(TtsManager.secondTextToSpeech).getLastSpokenText());

        // another source language picks the second engine on the next start
        prefs.edit().putString("FROM_LANGUAGE", "ur").commit();
        // The restart cycle makes the screen read FROM_LANGUAGE again, and readiness is reported
        // again before speaking.
        c.pause().stop().restart().start().resume();
        initEngines();
        a.speechRateBar.setProgress(5);
        assertEquals("Hello", shadowOf(TtsManager.secondTextToSpeech).getLastSpokenText());
        // Progress 5 gives rate 50 on the ur engine, while the first engine has spoken nothing at
        // this point.
        assertEquals(50, rate(TtsManager.secondTextToSpeech));
        assertNull(shadowOf(TtsManager.firstTextToSpeech).getLastSpokenText());
    }

    @Test
    public void unsupportedLanguageAndMutedStreamGiveToastsInsteadOfSpeech() {
        prefs.edit().putString("FROM_LANGUAGE", "kk").commit();
        SettingActivity a = start();
        initEngines();
        // kk is not yet available, so a rate change gives the not-supported toast instead of
        // speech.
        a.speechRateBar.setProgress(4);
        assertEquals(app.getString(R.string.language_not_supported), ShadowToast.getTextOfLatestToast());
        ShadowTextToSpeech.addLanguageAvailability(new Locale("kk", "KZ"));
        // The language is now available, but volume 0 gives the volume-off toast; nothing has been
        // spoken.
        a.volumeBar.setProgress(0);
        assertEquals(app.getString(R.string.volume_is_off), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(TtsManager.firstTextToSpeech).getLastSpokenText());
    }

    @Test
    public void flashcardIntervalAndSwitchesAreStoredAndShown() {
        SettingActivity a = start();
        // The defaults are interval 3 with both switches on.
        assertEquals("3", a.flashcardIntervalValue.getText().toString());
        assertTrue(a.autoSlideSwitch.isChecked() && a.autoSpeakSwitch.isChecked());
        a.flashcardIntervalBar.setProgress(7);
        a.autoSlideSwitch.performClick();
        a.autoSpeakSwitch.performClick();
        assertEquals("7", a.flashcardIntervalValue.getText().toString());
        assertEquals(7, prefs.getInt("setting_flashcard_interval", 0));
        // The default for both reads is true, so this passes only if false was actually stored for
        // both.
        assertFalse(prefs.getBoolean("setting_auto_slide", true) || prefs.getBoolean("setting_auto_speak", true));

        // A fresh screen reads back the stored 7 and both switches off.
        a = start();
        assertEquals(7, a.flashcardIntervalBar.getProgress());
        assertEquals("7", a.flashcardIntervalValue.getText().toString());
        assertFalse(a.autoSlideSwitch.isChecked() || a.autoSpeakSwitch.isChecked());
    }

    static void installPlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
    }

    static int above(View v) {
        // Returns the id the view is placed above, or 0 when no ABOVE rule is set.
        return ((RelativeLayout.LayoutParams) v.getLayoutParams()).getRule(RelativeLayout.ABOVE);
    }

    @Test
    public void oneBannerIsKeptAndItsCallbackReanchorsTheContent() {
        SettingActivity a = start();
        // Without the gms package, adView is detached and startAppBanner stays hidden until an ad
        // arrives.
        assertNull(a.adView.getParent());
        assertEquals(View.GONE, a.startAppBanner.getVisibility());
        // The listener is read by reflection. A received ad shows the banner and anchors the
        // content above it, while a failure clears that rule.
        BannerListener startApp = ReflectionHelpers.getField(a.startAppBanner, "bannerListener");
        startApp.onReceiveAd(a.startAppBanner);
        assertEquals(View.VISIBLE, a.startAppBanner.getVisibility());
        assertEquals(R.id.startappAdView, above(a.contentScroll));
        startApp.onFailedToReceiveAd(a.startAppBanner);
        assertEquals(0, above(a.contentScroll));

        installPlayServices();
        // With the package installed, startAppBanner is detached and adView follows the same
        // pattern; a failure hides it as well.
        a = start();
        assertNull(a.startAppBanner.getParent());
        assertEquals(View.GONE, a.adView.getVisibility());
        AdListener admob = ReflectionHelpers.getField(a.adView, "adListener");
        admob.onAdLoaded();
        assertEquals(View.VISIBLE, a.adView.getVisibility());
        assertEquals(R.id.adView, above(a.contentScroll));
        admob.onAdFailedToLoad(null);
        assertEquals(View.GONE, a.adView.getVisibility());
        assertEquals(0, above(a.contentScroll));
    }
}
