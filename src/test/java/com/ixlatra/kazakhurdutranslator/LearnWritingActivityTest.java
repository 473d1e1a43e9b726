/*
 * Robolectric tests for the writing practice screen, each starting it on a lesson saved in the
 * word repository with words t0, t1 ... whose definitions are D0, D1 .... Typing a word's
 * definition answers it. The tests trace the rounds of six and their dashboard, the timed hint and
 * its mistake, and which of the two shared speech engines speaks each word. They also cover the
 * toasts shown when speech cannot play, an empty lesson, and which ad banner the screen keeps.
 * initEngines, installPlayServices and above come statically from SettingActivityTest.
 */
package com.ixlatra.kazakhurdutranslator;

import static org.junit.Assert.*;
import static com.ixlatra.kazakhurdutranslator.SettingActivityTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import database.WordRepository;
import util.TtsManager;

@RunWith(RobolectricTestRunner.class)
public class LearnWritingActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private ActivityController<LearnWritingActivity> controller;

    @Before
    public void freshEngines() {
        // The engines and their ready flags are static, so each test first releases any left over
        // from an earlier one.
        TtsManager.instance.release();
        // A non-zero music volume keeps the muted-stream toast out of tests that do not lower it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
    }

    /** A lesson of n words "t<i>" (Kazakh for even i, Urdu for odd) defined as "D<i>". */
    private LearnWritingActivity start(int n) {
        WordRepository repository = new WordRepository(app);
        int id = repository.addLesson("Lesson");
        for (int i = 0; i < n; i++) {
            // Even words are Kazakh and odd ones Urdu, so speech tests can tell which engine
            // spoke.
            repository.saveWord(id, 0, "t" + i, "D" + i, i % 2 == 0 ? "kk" : "ur", "ur", 1L, 0, null);
        }
        Intent intent = new Intent(app, LearnWritingActivity.class).putExtra("LESSON_ID", id);
        controller = Robolectric.buildActivity(LearnWritingActivity.class, intent).setup();
        return controller.get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /**
     * Turns the shown word into its definition, t3 into D3, and types it; setting the text is
     * enough for the screen to check it and move on, as the loops rely on.
     */
    private static void answer(Activity a) {
        ((EditText) a.findViewById(R.id.edt_definition)).setText(text(a, R.id.tv_word).replace('t', 'D'));
    }

    @Test
    public void roundsOfSixThenTheRestThenRestartTheWholeLesson() {
        // Seven words give a round of six, then a round of the one left, and only after both does
        // the restart button appear.
        LearnWritingActivity a = start(7);
        Set<String> seen = new HashSet<>();
        for (int i = 1; i <= 6; i++) {
            assertEquals(i + " of 6", text(a, R.id.tv_learning_progress));
            seen.add(text(a, R.id.tv_word));
            answer(a);
        }
        // Six different words show that a round draws no word twice.
        assertEquals(6, seen.size());
        assertEquals(View.GONE, visibility(a, R.id.rl_game_content));
        assertEquals(View.VISIBLE, visibility(a, R.id.ll_dashboard));
        assertEquals("Correct: 6", text(a, R.id.tv_correct_answer));
        assertEquals("Incorrect: 0", text(a, R.id.tv_incorrect_answer));
        assertEquals("100 %", text(a, R.id.text_view_progress));
        assertEquals(View.GONE, visibility(a, R.id.btn_restart));

        // Next starts the second round with the word the first round left out.
        a.findViewById(R.id.btn_next).performClick();
        assertEquals(View.VISIBLE, visibility(a, R.id.rl_game_content));
        assertEquals(View.VISIBLE, visibility(a, R.id.tv_current_correct));
        assertEquals("1 of 1", text(a, R.id.tv_learning_progress));
        assertFalse(seen.contains(text(a, R.id.tv_word)));
        answer(a);
        assertEquals(View.VISIBLE, visibility(a, R.id.ll_dashboard));
        assertEquals(View.GONE, visibility(a, R.id.btn_next));

        // Restart begins again from the whole lesson with a new round of six.
        a.findViewById(R.id.btn_restart).performClick();
        assertEquals(View.GONE, visibility(a, R.id.ll_dashboard));
        assertEquals(View.VISIBLE, visibility(a, R.id.tv_current_correct));
        for (int i = 1; i <= 6; i++) {
            assertEquals(i + " of 6", text(a, R.id.tv_learning_progress));
            answer(a);
        }
        assertEquals(View.GONE, visibility(a, R.id.btn_restart));
        a.findViewById(R.id.btn_next).performClick();
        answer(a);
        assertEquals(View.VISIBLE, visibility(a, R.id.btn_restart));
    }

    @Test
    public void hintShowsTheDefinitionForTwoSecondsAndCountsOneMistake() {
        // Three hint clicks on one word, through the text and the icon, still count as a single
        // mistake.
        LearnWritingActivity a = start(3);
        String definition = text(a, R.id.tv_word).replace('t', 'D');
        a.findViewById(R.id.tv_show_hint).performClick();
        a.findViewById(R.id.iv_show_hint).performClick();
        a.findViewById(R.id.tv_show_hint).performClick();
        assertEquals(View.VISIBLE, visibility(a, R.id.tv_definition));
        assertEquals(definition, text(a, R.id.tv_definition));
        assertEquals(View.GONE, visibility(a, R.id.edt_definition));
        // The definition hides at exactly 2000 ms: it is still shown after 1999 and gone one
        // millisecond later, when the answer field returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals(View.VISIBLE, visibility(a, R.id.tv_definition));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(View.GONE, visibility(a, R.id.tv_definition));
        assertEquals(View.VISIBLE, visibility(a, R.id.edt_definition));

        answer(a);
        assertEquals("0", text(a, R.id.tv_current_correct));
        assertEquals("1", text(a, R.id.tv_current_mistake));
        answer(a);
        answer(a);
        assertEquals("Correct: 2", text(a, R.id.tv_correct_answer));
        assertEquals("Incorrect: 1", text(a, R.id.tv_incorrect_answer));
        // Two right of three is 200 / 3 = 66.67, shown and set on the progress bar as 66 with the
        // fraction dropped.
        assertEquals("66 %", text(a, R.id.text_view_progress));
        assertEquals(66, a.progressBar.getProgress());
    }

    @Test
    public void speakUsesTheEngineOfTheWordsLanguage() {
        // The shadow engine accepts a locale only once it is registered as available; both
        // regional locales are added so both engines can speak.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("kk", "KZ"));
        ShadowTextToSpeech.addLanguageAvailability(new Locale("ur", "PK"));
        LearnWritingActivity a = start(2);
        controller.pause().stop().restart().start().resume(); // away from the app and back
        // The engines are set up after the screen has stopped and restarted, and speech must still
        // reach them.
        initEngines();
        for (int i = 0; i < 2; i++) {
            String word = text(a, R.id.tv_word);
            a.findViewById(R.id.iv_speak).performClick();
            // t0 is Kazakh and goes to the first engine; t1 is Urdu and goes to the second.
            assertEquals(word, shadowOf(word.equals("t0") ? TtsManager.firstTextToSpeech
                    : TtsManager.secondTextToSpeech).getLastSpokenText());
            answer(a);
        }
        // Each engine must have spoken only its own word, never the other.
        assertEquals(Collections.singleton("t0"),
                new HashSet<>(shadowOf(TtsManager.firstTextToSpeech).getSpokenTextList()));
        assertEquals(Collections.singleton("t1"),
                new HashSet<>(shadowOf(TtsManager.secondTextToSpeech).getSpokenTextList()));
    }

    @Test
    public void lessonWithoutWordsIgnoresSpeakAndTyping() {
        // With no words, speaking and typing a definition must do nothing and not fail.
        LearnWritingActivity a = start(0);
        initEngines();
        a.findViewById(R.id.iv_speak).performClick();
        ((EditText) a.findViewById(R.id.edt_definition)).setText("D0");
        assertNull(shadowOf(TtsManager.firstTextToSpeech).getLastSpokenText());
    }

    @Test
    public void speakWithMutedStreamOrUnsupportedLanguageShowsToast() {
        LearnWritingActivity a = start(1);
        initEngines();
        // No locale was made available yet, so the first tap reports the language as unsupported.
        a.findViewById(R.id.iv_speak).performClick();
        assertEquals(app.getString(R.string.language_not_supported), ShadowToast.getTextOfLatestToast());
        ShadowTextToSpeech.addLanguageAvailability(new Locale("kk", "KZ"));
        // Now the language is available but the music stream is muted, which gives the volume
        // toast; neither tap speaks.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        a.findViewById(R.id.iv_speak).performClick();
        assertEquals(app.getString(R.string.volume_is_off), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(TtsManager.firstTextToSpeech).getLastSpokenText());
    }

    @Test
    public void oneBannerIsKeptAndItsCallbackReanchorsTheGame() {
        LearnWritingActivity a = start(1);
        // Without Play services the screen detaches the AdMob view and keeps the StartApp banner
        // hidden until an ad arrives.
        assertNull(a.adView.getParent());
        assertEquals(View.GONE, a.startAppBanner.getVisibility());
        BannerListener startApp = ReflectionHelpers.getField(a.startAppBanner, "bannerListener");
        startApp.onReceiveAd(a.startAppBanner);
        assertEquals(View.VISIBLE, a.startAppBanner.getVisibility());
        // The game content is anchored on the banner's id while the banner shows, and on 0 after a
        // failure.
        assertEquals(R.id.startappAdView, above(a.gameContent));
        startApp.onFailedToReceiveAd(a.startAppBanner);
        assertEquals(0, above(a.gameContent));

        // With Play services installed, a new screen keeps the AdMob view instead, with the same
        // load and failure behaviour.
        installPlayServices();
        a = start(1);
        assertNull(a.startAppBanner.getParent());
        assertEquals(View.GONE, a.adView.getVisibility());
        AdListener admob = ReflectionHelpers.getField(a.adView, "adListener");
        admob.onAdLoaded();
        assertEquals(View.VISIBLE, a.adView.getVisibility());
        assertEquals(R.id.adView, above(a.gameContent));
        admob.onAdFailedToLoad(null);
        assertEquals(View.GONE, a.adView.getVisibility());
        assertEquals(0, above(a.gameContent));
    }
}
