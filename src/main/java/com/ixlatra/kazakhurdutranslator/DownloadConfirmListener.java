/*
 * Starts the first download of a language's OCR data once the user confirms the prompt raised by
 * onOcrLanguageSelected. It splits that language's URI list and resets the activity's download
 * counters. It then enqueues the first URI with DownloadManager and shows a cancelable progress
 * dialog titled with the language code and file number. Last, it hands over to
 * DownloadPollRunnable on a new thread, which watches this file and enqueues the rest.
 * DownloadPollRunnable and DownloadCancelListener later read this object's fields and the activity
 * through it.
 */
package com.ixlatra.kazakhurdutranslator;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import java.util.Arrays;

/**
 * OnClickListener for downloading OCR data
 */
public final class DownloadConfirmListener implements DialogInterface.OnClickListener {
    public final UpdateLessonActivity activity;
    public final String selectedLanguage;
    public final String countryCode;
    /**
     * Index into the activity's tessdata arrays found by onOcrLanguageSelected; it picks which
     * comma-separated URI list is downloaded.
     */
    public final int languageIndex;

    public DownloadConfirmListener(UpdateLessonActivity activity, String selectedLanguage, String countryCode, int languageIndex) {
        this.activity = activity;
        this.selectedLanguage = selectedLanguage;
        this.countryCode = countryCode;
        this.languageIndex = languageIndex;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // initialization of DownloadManager
        activity.downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        int nameIndex;
        // Code lookup: the plain language first, then "language-country".
        if (Arrays.asList(activity.googleLanguageCodes).indexOf(selectedLanguage) != -1) {
            nameIndex = Arrays.asList(activity.googleLanguageCodes).indexOf(selectedLanguage);
        } else {
            nameIndex = Arrays.asList(activity.googleLanguageCodes).indexOf(selectedLanguage + "-" + countryCode);
        }
        // One download per comma-separated entry; an entry holding three URIs gives a
        // downloadCount of 3.
        String[] uris = activity.tessdataLanguageUris[languageIndex].split(",");
        // downloadIds is sized to the count while downloadCount is set in the same expression, so
        // both always agree.
        activity.downloadIds = new long[activity.downloadCount = uris.length];
        activity.downloadIndex = 0;
        Uri uri = Uri.parse(uris[activity.downloadIndex]);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The system download title uses the language code from googleLanguageCodes, not its
        // display name.
        request.setTitle(String.format(activity.getString(R.string.ocr_data_for), activity.googleLanguageCodes[nameIndex]));
        activity.downloadIds[activity.downloadIndex] = activity.downloadManager.enqueue(request);
        // Displays progress dialog.
        activity.progressDialog = new ProgressDialog(activity);
        activity.progressDialog.setMax(100);
        activity.progressDialog.setMessage(activity.getString(R.string.downloading));
        // The title ends with the file number, counted from 1: the first of three files shows
        // "1/3".
        activity.progressDialog.setTitle(activity.getString(R.string.download_progress) + " "
                + activity.googleLanguageCodes[nameIndex] + " " + (activity.downloadIndex + 1)
                + "/" + activity.downloadCount);
        activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        activity.progressDialog.setCancelable(true);
        activity.progressDialog.setIndeterminate(false);
        // Cancelling the dialog removes only the file now downloading; the polling thread started
        // below then finds no row and stops.
        activity.progressDialog.setOnCancelListener(new DownloadCancelListener(this));
        activity.progressDialog.show();
        // Downloading asynchronically
        new Thread(new DownloadPollRunnable(this)).start();
    }
}
