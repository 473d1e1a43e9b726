/*
 * Builds a fresh progress dialog for the next OCR data file after DownloadPollRunnable enqueues
 * it; it reaches the UI thread through runOnUiThread. The title follows DownloadConfirmListener's
 * form, with the language code at nameIndex and a file number counted from 1: once downloadIndex
 * has advanced to 1 of 3, it ends "2/3".
 */
package com.ixlatra.kazakhurdutranslator;

import android.app.ProgressDialog;

/**
 * Runnable for showing progress dialog during downloading OCR data
 */
public final class ShowProgressRunnable implements Runnable {
    public final int nameIndex;
    public final DownloadPollRunnable pollRunnable;

    public ShowProgressRunnable(DownloadPollRunnable pollRunnable, int nameIndex) {
        this.pollRunnable = pollRunnable;
        this.nameIndex = nameIndex;
    }

    @Override
    public void run() {
        // Replaces the field the polling thread dismissed on success; UpdateProgressRunnable
        // writes to whichever dialog this field holds when it runs.
        pollRunnable.confirmListener.activity.progressDialog = new ProgressDialog(pollRunnable.confirmListener.activity);
        pollRunnable.confirmListener.activity.progressDialog.setMax(100);
        pollRunnable.confirmListener.activity.progressDialog.setMessage(pollRunnable.confirmListener.activity.getString(R.string.downloading));
        pollRunnable.confirmListener.activity.progressDialog.setTitle(pollRunnable.confirmListener.activity.getString(R.string.download_progress) +
                " " + pollRunnable.confirmListener.activity.googleLanguageCodes[nameIndex] + " " + (pollRunnable.confirmListener.activity.downloadIndex + 1)
                + "/" + pollRunnable.confirmListener.activity.downloadCount);
        pollRunnable.confirmListener.activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pollRunnable.confirmListener.activity.progressDialog.setCancelable(true);
        pollRunnable.confirmListener.activity.progressDialog.setIndeterminate(false);
        pollRunnable.confirmListener.activity.progressDialog.show();
    }
}
