/*
 * Closes the lesson-removal confirmation without deleting anything; it is that dialog's cancel
 * button in UpdateLessonActivity.
 */
package com.ixlatra.kazakhurdutranslator;

import android.content.DialogInterface;

/**
 * Listener for cancel removing lesson
 */
public final class RemoveLessonCancelListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(final DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
