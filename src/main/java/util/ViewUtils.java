/*
 * Static helpers the screens share: display names of the two app languages, a check for local OCR
 * data, queries on the media stream volume and a short fade-in used as click feedback.
 */
package util;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.ixlatra.kazakhurdutranslator.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Small helpers the screens share.
 */
public final class ViewUtils {

    /**
     * The display names of the first and the second language, in that order.
     */
    public static ArrayList<String> getLanguageList(Context context) {
        ArrayList<String> languages = new ArrayList<>();
        // Only the language id goes into the locale, and getDisplayLanguage() names it in the
        // device's default locale, so the text follows the phone's language.
        languages.add(new Locale(context.getString(R.string.first_language_id)).getDisplayLanguage());
        languages.add(new Locale(context.getString(R.string.second_language_id)).getDisplayLanguage());
        return languages;
    }

    public static boolean hasOcrData(Context context, String languageCode) {
        return new OcrDataManager(context).hasLocalData(languageCode);
    }

    public static boolean isVolumeOff(Context context) {
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                .getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
    }

    public static int getMinVolume(Context context) {
        // getStreamMinVolume exists only from API 28, so older systems report 0 as the floor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                .getStreamMinVolume(AudioManager.STREAM_MUSIC);
    }

    public static void animateClick(Context context, View view) {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in_short_for_text));
    }
}
