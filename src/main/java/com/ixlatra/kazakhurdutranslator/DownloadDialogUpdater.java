/*
 * Builds a fresh horizontal progress dialog for the current OCR file and stores it in the
 * activity's downloadProgressDialog, replacing any earlier reference. Its title names the language
 * and the file's position in the set.
 */
package com.ixlatra.kazakhurdutranslator;

import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * Shows the progress dialog of the OCR file now downloading for a new lesson; cancelling it
 * removes that download. Runs on the UI thread.
 */
public final class DownloadDialogUpdater implements Runnable {
    public final AddLessonActivity.DownloadOcrDataListener listener;
    /**
     * Index into languageNames for the dialog title.
     */
    public final int languageIndex;

    public DownloadDialogUpdater(AddLessonActivity.DownloadOcrDataListener listener, int languageIndex) {
        this.listener = listener;
        this.languageIndex = languageIndex;
    }

    @Override
    public void run() {
        final AddLessonActivity activity = listener.activity;
        activity.downloadProgressDialog = new ProgressDialog(activity);
        // With a maximum of 100, progress values are on a 0 to 100 scale.
        activity.downloadProgressDialog.setMax(100);
        activity.downloadProgressDialog.setMessage(activity.getString(R.string.downloading));
        // With downloadIndex 0 and downloadCount 3 the title ends in "1/3"; the index is
        // zero-based, hence the plus one.
        activity.downloadProgressDialog.setTitle(activity.getString(R.string.download_progress) + " "
                + activity.languageNames[languageIndex] + " " + (activity.downloadIndex + 1) + "/" + activity.downloadCount);
        activity.downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        activity.downloadProgressDialog.setCancelable(true);
        activity.downloadProgressDialog.setIndeterminate(false);
        activity.downloadProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // downloadIndex is read when the cancel happens, not when the dialog was built.
                activity.downloadManager.remove(activity.downloadIds[activity.downloadIndex]);
            }
        });
        activity.downloadProgressDialog.show();
    }
}
