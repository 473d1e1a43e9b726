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

import java.util.Objects;

/**
 * Handles the camera or gallery pick by comparing the chosen label with the string resources, so
 * the items must be those exact strings.
 */
public final class CameraGalleryChoiceListener implements DialogInterface.OnClickListener {
    public final CharSequence[] items;
    public final AddLessonActivity activity;

    public CameraGalleryChoiceListener(AddLessonActivity addLessonActivity, CharSequence[] itemsArray) {
        activity = addLessonActivity;
        items = itemsArray;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // A label that matches neither resource string does nothing.
        if (items[which].equals(activity.getResources().getString(R.string.from_camera))) {
            final AddLessonActivity addLessonActivity = activity;
            boolean granted = ContextCompat.checkSelfPermission(addLessonActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                // A non-zero result means the checked service is unavailable, so the user sees a
                // notice instead of the camera.
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(addLessonActivity.getApplicationContext()) != 0) {
                    AddLessonActivity.showServicesUnavailable(addLessonActivity);
                } else {
                    addLessonActivity.openCamera();
                }
            } else {
                AddLessonActivity addLessonActivity2 = activity;
                String[] permissions = new String[]{Manifest.permission.CAMERA};
                Objects.requireNonNull(addLessonActivity2);
                // Request code 8 marks the camera permission request in the activity's result
                // callback.
                ActivityCompat.requestPermissions(addLessonActivity2, permissions, 8);
            }
        } else if (items[which].equals(activity.getResources().getString(R.string.from_gallery))) {
            final AddLessonActivity addLessonActivity = activity;
            boolean granted = ContextCompat.checkSelfPermission(addLessonActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(addLessonActivity.getApplicationContext()) != 0) {
                    AddLessonActivity.showServicesUnavailable(addLessonActivity);
                } else {
                    Objects.requireNonNull(addLessonActivity);
                    try {
                        // Request code 1889 marks the gallery pick result; if no app can handle
                        // PICK, the exception is swallowed and nothing happens.
                        addLessonActivity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1889);
                    } catch (final ActivityNotFoundException ignored) {

                    }
                }
            } else {
                AddLessonActivity addLessonActivity2 = activity;
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                Objects.requireNonNull(addLessonActivity2);
                // Request code 9 is the storage permission counterpart of code 8.
                ActivityCompat.requestPermissions(addLessonActivity2, permissions, 9);
            }
        }
    }
}
