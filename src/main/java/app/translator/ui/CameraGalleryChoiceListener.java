/*
 * Handles a pick in the picture-source dialog of AddLessonActivity by comparing the chosen label
 * with the camera and gallery strings. For each source it first checks the matching runtime
 * permission and asks for it when missing, with request codes 8 for the camera and 9 for the
 * gallery. When permission is held, it checks Google Play services and either shows the activity's
 * unavailable message or opens the camera or the image picker.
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
import com.ixlatra.kazakhurdutranslator.AddLessonActivity;
import com.ixlatra.kazakhurdutranslator.R;

public final class CameraGalleryChoiceListener implements DialogInterface.OnClickListener {
    public final CharSequence[] items;
    public final AddLessonActivity activity;

    public CameraGalleryChoiceListener(AddLessonActivity addLessonActivity, CharSequence[] itemsArray) {
        activity = addLessonActivity;
        items = itemsArray;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Matches by label text, not by position, so items must hold the same strings as
        // R.string.from_camera and R.string.from_gallery; a label equal to neither does nothing.
        if (items[which].equals(activity.getResources().getString(R.string.from_camera))) {
            boolean granted = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                // Any result other than 0 (ConnectionResult.SUCCESS) counts as unavailable and
                // blocks the action.
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity.getApplicationContext()) != 0) {
                    AddLessonActivity.showServicesUnavailable(activity);
                } else {
                    activity.openCamera();
                }
            } else {
                String[] permissions = new String[]{Manifest.permission.CAMERA};
                // The request is asynchronous and opens nothing now; the outcome reaches the
                // activity under request code 8.
                ActivityCompat.requestPermissions(activity, permissions, 8);
            }
        } else if (items[which].equals(activity.getResources().getString(R.string.from_gallery))) {
            // The gallery path depends on write-storage permission, not a read permission.
            boolean granted = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity.getApplicationContext()) != 0) {
                    AddLessonActivity.showServicesUnavailable(activity);
                } else {
                    try {
                        // The picked image comes back to the activity under request code 1889; if
                        // no app handles ACTION_PICK, the exception is swallowed and nothing
                        // happens.
                        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1889);
                    } catch (final ActivityNotFoundException ignored) {

                    }
                }
            } else {
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(activity, permissions, 9);
            }
        }
    }
}
