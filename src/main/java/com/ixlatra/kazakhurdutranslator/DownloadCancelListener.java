/*
 * Closes the download chain's current transfer when the progress dialog is cancelled, removing
 * from DownloadManager the id stored at the activity's current downloadIndex.
 */
package com.ixlatra.kazakhurdutranslator;

import android.content.DialogInterface;

/**
 * Listener for canceling download
 */
public final class DownloadCancelListener implements DialogInterface.OnCancelListener {

    public final DownloadConfirmListener confirmListener;

    public DownloadCancelListener(DownloadConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        confirmListener.activity.downloadManager.remove(confirmListener.activity.downloadIds[confirmListener.activity.downloadIndex]);
    }
}
