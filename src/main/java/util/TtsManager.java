/*
 * Holds one process-wide pair of Android TextToSpeech engines, one per app language, in static
 * fields reached through the single instance and static getters. init() creates both engines with
 * locales built from string resources. Each engine's asynchronous init callback applies its locale
 * and progress listener, raises its ready flag and only then runs the caller's callback. stop()
 * silences both engines but keeps them. release() shuts them down, nulls them and clears every
 * flag, so init() has to run again before either engine is used.
 */
package util;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.ixlatra.kazakhurdutranslator.ClickableResetCallback;
import com.ixlatra.kazakhurdutranslator.R;

import java.util.Locale;

/**
 * The two speech engines, one for the first language and one for the second, shared by every
 * screen. An engine is ready once it has initialised with its language set.
 */
public class TtsManager {
    /**
     * The engine fields and ready flags are static, so every screen sees the same engines; only
     * initialized lives on the instance.
     */
    public static final TtsManager instance = new TtsManager();
    public static TextToSpeech firstTextToSpeech;
    public static TextToSpeech secondTextToSpeech;
    public static boolean firstEngineReady;
    public static boolean secondEngineReady;
    /**
     * Set as soon as init() returns, before either engine has finished initialising; the ready
     * flags, not this, tell whether an engine can speak.
     */
    public boolean initialized;

    public static TtsManager getInstance() {
        return instance;
    }

    public static TextToSpeech getFirstTextToSpeech() {
        return firstTextToSpeech;
    }

    public static TextToSpeech getSecondTextToSpeech() {
        return secondTextToSpeech;
    }

    public static boolean isFirstEngineReady() {
        return firstEngineReady;
    }

    public static boolean isSecondEngineReady() {
        return secondEngineReady;
    }

    /**
     * Creates both engines. When one is ready it speaks its language, reports progress to its
     * listener and calls its callback; listeners and callbacks may be null.
     */
    public synchronized void init(Context context, final UtteranceProgressListener firstListener,
                                  final UtteranceProgressListener secondListener,
                                  final ClickableResetCallback firstCallback,
                                  final ClickableResetCallback secondCallback) {
        // Each locale pairs a language id with a country code from resources, giving the engines a
        // regional variant of the language.
        final Locale firstLocale = new Locale(context.getString(R.string.first_language_id),
                context.getString(R.string.first_country_code));
        final Locale secondLocale = new Locale(context.getString(R.string.second_language_id),
                context.getString(R.string.second_country_code));
        firstTextToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // The callback reads the static field, so if release() nulled it before
                // initialisation finished, the engine is left unconfigured and its flag stays
                // false.
                if (status == TextToSpeech.SUCCESS && firstTextToSpeech != null) {
                    firstTextToSpeech.setLanguage(firstLocale);
                    firstTextToSpeech.setOnUtteranceProgressListener(firstListener);
                    firstEngineReady = true;
                    if (firstCallback != null) {
                        firstCallback.onReset();
                    }
                }
            }
        });
        secondTextToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS && secondTextToSpeech != null) {
                    secondTextToSpeech.setLanguage(secondLocale);
                    secondTextToSpeech.setOnUtteranceProgressListener(secondListener);
                    secondEngineReady = true;
                    if (secondCallback != null) {
                        secondCallback.onReset();
                    }
                }
            }
        });
        initialized = true;
    }

    public synchronized void stop() {
        if (firstTextToSpeech != null) {
            firstTextToSpeech.stop();
        }
        if (secondTextToSpeech != null) {
            secondTextToSpeech.stop();
        }
    }

    /**
     * Besides shutting both engines down, this resets all three flags, whereas stop() only
     * interrupts speech.
     */
    public synchronized void release() {
        if (firstTextToSpeech != null) {
            firstTextToSpeech.shutdown();
        }
        if (secondTextToSpeech != null) {
            secondTextToSpeech.shutdown();
        }
        firstTextToSpeech = null;
        secondTextToSpeech = null;
        firstEngineReady = false;
        secondEngineReady = false;
        initialized = false;
    }
}
