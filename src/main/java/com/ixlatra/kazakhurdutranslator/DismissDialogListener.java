/*
 * Closes the dialog whose button was clicked; the activity sets it as the negative button of two
 * prompts.
 */
package com.ixlatra.kazakhurdutranslator;

import android.content.DialogInterface;

/**
 * Listener for dismiss download dialog
 */
public final class DismissDialogListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(final DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
