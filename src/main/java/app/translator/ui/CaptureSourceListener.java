/*
 * Handles a tap in the lesson editor's source dialog. The tapped label is matched against the
 * from_camera string, and any other label is taken as the gallery. A missing permission only
 * triggers the request and stops there. With the permission held, Play services must report
 * success before either source is opened.
 */
package app.translator.ui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.GoogleApiAvailability;
import com.ixlatra.kazakhurdutranslator.R;
import com.ixlatra.kazakhurdutranslator.UpdateLessonActivity;

/**
 * The lesson editor's camera or gallery pick: asks for the permission (8 camera, 9 storage),
 * checks Play services, then starts the camera (1888) or the gallery (1889).
 */
public final class CaptureSourceListener implements DialogInterface.OnClickListener {
    public final UpdateLessonActivity activity;
    public final CharSequence[] items;

    public CaptureSourceListener(UpdateLessonActivity activity, CharSequence[] items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The labels are compared by text, so the entries in items must come from the same string
        // resources as this check.
        boolean camera = items[which].equals(activity.getString(R.string.from_camera));
        String permission = camera ? Manifest.permission.CAMERA : Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, camera ? 8 : 9);
        } else if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity.getApplicationContext()) != 0) {
            UpdateLessonActivity.showPlayServicesDialog(activity);
        } else if (camera) {
            activity.launchCameraCapture();
        } else {
            // If no app can pick images, the dialog closes with nothing started.
            try {
                activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1889);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }
}
