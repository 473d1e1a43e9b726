/*
 * Closes the word-removal confirmation, leaving the row and its stored word untouched; it is that
 * dialog's cancel button.
 */
package com.ixlatra.kazakhurdutranslator;

import android.content.DialogInterface;

/**
 * Listener for canceling removing word
 */
public final class RemoveWordCancelListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(final DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
