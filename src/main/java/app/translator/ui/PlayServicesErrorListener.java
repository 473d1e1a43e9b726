/*
 * Dismisses the Play services dialog, then views the Play services page through the store app's
 * URI scheme. When no activity handles that scheme, the same page is opened as a web URL instead.
 */
package app.translator.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ixlatra.kazakhurdutranslator.UpdateLessonActivity;

/**
 * The Play services dialog's update button: opens Play services in the store app, else on the web.
 */
public final class PlayServicesErrorListener implements DialogInterface.OnClickListener {
    public final UpdateLessonActivity activity;
    public final int statusCode;

    public PlayServicesErrorListener(UpdateLessonActivity activity, int statusCode) {
        this.activity = activity;
        this.statusCode = statusCode;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        try {
            // An ActivityNotFoundException here means nothing handles the store scheme, which
            // selects the web fallback below.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")));
        } catch (ActivityNotFoundException ignored) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms")));
        }
    }
}
