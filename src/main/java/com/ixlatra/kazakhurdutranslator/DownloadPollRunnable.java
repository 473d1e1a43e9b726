/*
 * Watches one OCR data download at a time and moves the chain on. Every 200 ms it reads the
 * current id's byte counts and status from DownloadManager and posts the percentage to the
 * activity's progress dialog. On success it copies the file into the tessdata folder and enqueues
 * the next URI. State is shared with DownloadConfirmListener through the activity's downloadIds,
 * downloadIndex, downloadCount, downloadManager and progressDialog fields, which that listener
 * sets before this runs. A new dialog for the next file is built by ShowProgressRunnable on the UI
 * thread; progress goes through UpdateProgressRunnable on the activity handler.
 */
package com.ixlatra.kazakhurdutranslator;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Polls current download status when downloads OCR data from internet
 */
public final class DownloadPollRunnable implements Runnable {
    /**
     * Runs on its own thread until every file of the language is done, a download fails or an
     * exception ends it.
     */
    public final DownloadConfirmListener confirmListener;

    public DownloadPollRunnable(DownloadConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void run() {
        // Kept outside the loop, so the percentage computed after a success uses the counts read
        // at the top of that same pass.
        int bytes_downloaded = 0;
        int bytes_total = 0;
        Cursor cursor = null;
        try {
            while (true) {
                // An interrupt during the sleep throws InterruptedException, which the catch below
                // turns into the end of the run.
                Thread.sleep(200);

                DownloadManager.Query downloadQuery = new DownloadManager.Query();
                // Filtering by the id at downloadIndex means that, once the index advances, the
                // next pass watches the newly enqueued file.
                downloadQuery.setFilterById(confirmListener.activity.downloadIds[confirmListener.activity.downloadIndex]);
                cursor = confirmListener.activity.downloadManager.query(downloadQuery);
                // After a cancel removes the download, the query finds no row, the getInt calls
                // below throw and the catch ends polling.
                cursor.moveToFirst();
                bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // A failed download closes its dialog and ends polling.
                if (status == DownloadManager.STATUS_FAILED) {
                    confirmListener.activity.progressDialog.dismiss();
                    break;
                }
                // The finished file's dialog is closed first; the file is then looked up again
                // through a second query.
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    confirmListener.activity.progressDialog.dismiss();
                    DownloadManager.Query resultQuery = new DownloadManager.Query();
                    //set the query filter to our previously Enqueued download
                    resultQuery.setFilterById(confirmListener.activity.downloadIds[confirmListener.activity.downloadIndex]);
                    //Query the download manager about downloads that have been requested.
                    Cursor downloadCursor = confirmListener.activity.downloadManager.query(resultQuery);
                    // Only a row still marked successful is copied; its COLUMN_LOCAL_URI is then
                    // opened through the content resolver.
                    if (downloadCursor.moveToFirst()) {
                        int downloadStatus = downloadCursor.getInt(downloadCursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (DownloadManager.STATUS_SUCCESSFUL == downloadStatus) {
                            String localUri = downloadCursor.getString(downloadCursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            File tessdataFolder = new File(confirmListener.activity.ocrDataManager.dataPath + "/tessdata");
                            if (!tessdataFolder.exists()) {
                                tessdataFolder.mkdirs();
                            }
                            // Copies the downloaded file into the tessdata folder; failures are ignored
                            try {
                                // The country code for the "language-country" lookup form is
                                // second_country_code only for the second language id, otherwise
                                // first_country_code, the same rule onOcrLanguageSelected uses.
                                String countryCode = confirmListener.activity.getString(R.string.first_country_code);
                                if (confirmListener.selectedLanguage.equals(confirmListener.activity.getString(R.string.second_language_id))) {
                                    countryCode = confirmListener.activity.getString(R.string.second_country_code);
                                }
                                int langIndex;
                                // Mirrors the lookup in onOcrLanguageSelected, so for a listener
                                // created there this index equals confirmListener.languageIndex.
                                if (Arrays.asList(confirmListener.activity.tessdataLanguageCodes).indexOf(confirmListener.selectedLanguage) != -1) {
                                    langIndex = Arrays.asList(confirmListener.activity.tessdataLanguageCodes).indexOf(confirmListener.selectedLanguage);
                                } else {
                                    langIndex = Arrays.asList(confirmListener.activity.tessdataLanguageCodes).indexOf(confirmListener.selectedLanguage + "-" + countryCode);
                                }
                                // The j-th name here is where the j-th URI of the same language's
                                // URI list is written, so both comma lists must share order and
                                // length; with downloadIndex 1 the second name is used.
                                String[] fileNames = confirmListener.activity.tessdataFileLists[langIndex].split(",");
                                // Both streams close through try-with-resources; FileOutputStream
                                // replaces any existing file of that name.
                                try (InputStream in = confirmListener.activity.getContentResolver().openInputStream(Uri.parse(localUri));
                                     OutputStream out = new FileOutputStream(confirmListener.activity.ocrDataManager.dataPath
                                        + "/tessdata/" + fileNames[confirmListener.activity.downloadIndex])) {
                                    // A 1 KB buffer is copied until read returns -1; only the
                                    // count read is written, so the last partial buffer adds no
                                    // extra bytes.
                                    byte[] buffer = new byte[1024];
                                    int read;
                                    while ((read = in.read(buffer)) != -1) {
                                        out.write(buffer, 0, read);
                                    }
                                }
                            } catch (Exception e) {
                            }
                            // After each copied file, hasLocalData is asked again; once it reports
                            // data for the language, installation runs on the thread pool.
                            if (confirmListener.activity.ocrDataManager.hasLocalData(confirmListener.selectedLanguage)) {
                                confirmListener.activity.tessdataInstallTask = confirmListener.activity.new TessdataInstallTask();
                                confirmListener.activity.tessdataInstallTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, confirmListener.selectedLanguage);
                            }
                        }
                    }
                    downloadCursor.close();
                    // Starts downloading the next file of the language, if any
                    confirmListener.activity.downloadManager = (DownloadManager) confirmListener.activity.getSystemService(Context.DOWNLOAD_SERVICE);
                    // Recomputed the same way as in DownloadConfirmListener, for the next file's
                    // title.
                    int nameIndex = Arrays.asList(confirmListener.activity.googleLanguageCodes).indexOf(confirmListener.selectedLanguage);
                    if (nameIndex == -1) {
                        nameIndex = Arrays.asList(confirmListener.activity.googleLanguageCodes).indexOf(confirmListener.selectedLanguage + "-" + confirmListener.countryCode);
                    }
                    String[] uris = confirmListener.activity.tessdataLanguageUris[confirmListener.languageIndex].split(",");
                    // The pre-increment moves to the next file before comparing: with 3 URIs,
                    // after file 0 the index becomes 1 and 1 < 3 enqueues it; after file 2 it
                    // becomes 3 and the loop ends.
                    if (++confirmListener.activity.downloadIndex < confirmListener.activity.downloadCount) {
                        Uri uri = Uri.parse(uris[confirmListener.activity.downloadIndex]);
                        DownloadManager.Request request = new DownloadManager.Request(uri);
                        request.setTitle(String.format(confirmListener.activity.getString(R.string.ocr_data_for), confirmListener.activity.googleLanguageCodes[nameIndex]));
                        confirmListener.activity.downloadIds[confirmListener.activity.downloadIndex] = confirmListener.activity.downloadManager.enqueue(request);
                        // A dialog must be built on the UI thread, so ShowProgressRunnable runs
                        // there and replaces activity.progressDialog.
                        confirmListener.activity.runOnUiThread(new ShowProgressRunnable(this, nameIndex));
                    } else break;
                }
                // 100L makes the product a long, so big files can't overflow int: 30,000,000 bytes
                // times 100 is above Integer.MAX_VALUE. For 512 of 2,048 bytes the result is 25. A
                // total of zero makes the division throw ArithmeticException, which the catch
                // below turns into the end of polling.
                final int progress = (int) ((bytes_downloaded * 100L) / bytes_total);
                // The handler was created on the main thread with the activity, so the dialog
                // update runs there, not on this thread.
                confirmListener.activity.handler.post(new UpdateProgressRunnable(this, progress));
                cursor.close();
            }
        } catch (Exception e) {
            // Restores the interrupt flag for this thread; the run then returns and the thread
            // ends.
            Thread.currentThread().interrupt();
        } finally {
            // Closes the last query's cursor on every way out of the loop.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
