/*
 * Runs on a background thread and polls DownloadManager every 200 ms for the OCR data file at the
 * activity's current downloadIndex, posting the percentage done to the progress dialog through the
 * activity's mainHandler. When that download succeeds, it copies the file into dataPath/tessdata
 * under the name listed for the language, starts an OcrInitTask if the language's data is then
 * present, and enqueues the next URL from the language's comma-separated list. downloadIds,
 * downloadIndex, downloadCount and the dialog all live on the activity; after each new request, a
 * DownloadDialogUpdater is run on the UI thread with the listener and language index.
 */
package app.translator.ui;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.ixlatra.kazakhurdutranslator.AddLessonActivity;
import com.ixlatra.kazakhurdutranslator.DownloadDialogUpdater;
import com.ixlatra.kazakhurdutranslator.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

public final class OcrDataDownloader implements Runnable {

    /**
     * Gives access to the AddLessonActivity whose download state this runnable reads and advances.
     */
    public final AddLessonActivity.DownloadOcrDataListener listener;
    /**
     * OCR language code, compared with the second language id and looked up in ocrLanguageCodes
     * and languageIds.
     */
    public final String language;
    /**
     * Row in ocrDownloadUrls that lists this language's file URLs, separated by commas.
     */
    public final int index;

    public OcrDataDownloader(AddLessonActivity.DownloadOcrDataListener listener, String language, int index) {
        this.listener = listener;
        this.language = language;
        this.index = index;
    }

    // Polls the current OCR download; once it has finished, copies the file into tessdata
    // and queues the next file of the language.
    @Override
    public final void run() {
        // Declared outside the loop so the finally block can close the cursor left by an iteration
        // that threw.
        Cursor cursor = null;
        while (true) {
            try {
                // The 200 ms pause sets the polling pace; an interrupt here throws, is caught
                // below and ends the loop.
                Thread.sleep(200);
                DownloadManager.Query query = new DownloadManager.Query();
                // Always queries the id at the current downloadIndex, so once the index advances
                // the same loop follows the next file.
                query.setFilterById(listener.activity.downloadIds[listener.activity.downloadIndex]);
                cursor = listener.activity.downloadManager.query(query);
                cursor.moveToFirst();
                int bytesColumn = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                int totalColumn = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                int totalSize = 0;
                // A missing bytes column reads as 0 bytes downloaded.
                int bytesSoFar = bytesColumn >= 0 ? cursor.getInt(bytesColumn) : 0;
                if (totalColumn >= 0) {
                    totalSize = cursor.getInt(totalColumn);
                }
                int statusColumn = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                // A failed download closes its dialog and ends polling.
                if (statusColumn >= 0 && cursor.getInt(statusColumn) == DownloadManager.STATUS_FAILED) {
                    listener.activity.downloadProgressDialog.dismiss();
                    return;
                }
                // Any status other than success, or a missing column, just keeps polling.
                if (statusColumn >= 0 && cursor.getInt(statusColumn) == DownloadManager.STATUS_SUCCESSFUL) {
                    listener.activity.downloadProgressDialog.dismiss();
                    DownloadManager.Query resultQuery = new DownloadManager.Query();
                    resultQuery.setFilterById(listener.activity.downloadIds[listener.activity.downloadIndex]);
                    // A second query re-reads the finished row to get its local URI.
                    Cursor resultCursor = listener.activity.downloadManager.query(resultQuery);
                    if (resultCursor.moveToFirst() && DownloadManager.STATUS_SUCCESSFUL == resultCursor.getInt(resultCursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                        int localUriColumn = resultCursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                        String localUri = localUriColumn >= 0 ? resultCursor.getString(localUriColumn) : "";
                        // Creates dataPath/tessdata if it is absent, since the copy below writes
                        // straight into it.
                        File file = new File(listener.activity.ocrManager.dataPath + "/tessdata");
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        try {
                            // The country suffix is the first country code, unless language equals
                            // the second language id.
                            String countryCode = listener.activity.getString(R.string.first_country_code);
                            if (language.equals(listener.activity.getString(R.string.second_language_id))) {
                                countryCode = listener.activity.getString(R.string.second_country_code);
                            }
                            // Looks for the bare code first, then the code with a country suffix;
                            // if both fail, ocrIndex is -1 and the copy throws, which is swallowed
                            // below.
                            int ocrIndex = Arrays.asList(listener.activity.ocrLanguageCodes).indexOf(language);
                            if (ocrIndex == -1) {
                                ocrIndex = Arrays.asList(listener.activity.ocrLanguageCodes).indexOf(language + "-" + countryCode);
                            }
                            // Each ocrFileNames entry is a comma list that lines up with the
                            // download URLs, so fileNames[downloadIndex] names the file just
                            // fetched; for example, "a,b" with downloadIndex 1 writes b.
                            String[] fileNames = listener.activity.ocrFileNames[ocrIndex].split(",");
                            try (InputStream inputStream = listener.activity.getContentResolver().openInputStream(Uri.parse(localUri));
                                 FileOutputStream fileOutputStream = new FileOutputStream(listener.activity.ocrManager.dataPath + "/tessdata/" + fileNames[listener.activity.downloadIndex])) {
                                // Copies in 1 KB chunks until read returns -1; try-with-resources
                                // closes both streams even when the copy fails.
                                byte[] buffer = new byte[1024];
                                for (int read = inputStream.read(buffer); read != -1; read = inputStream.read(buffer)) {
                                    fileOutputStream.write(buffer, 0, read);
                                }
                            }
                        } catch (Exception ignored) {
                        }
                        // OCR initialisation starts only when hasLocalData reports the language's
                        // data present; otherwise the thread goes on to the next file.
                        if (listener.activity.ocrManager.hasLocalData(language)) {
                            listener.activity.ocrInitTask = listener.activity.new OcrInitTask();
                            listener.activity.ocrInitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, language);
                        }
                    }
                    resultCursor.close();
                    // Fetches the system DownloadManager again before the next request is
                    // enqueued.
                    listener.activity.downloadManager = (DownloadManager) listener.activity.getSystemService(Context.DOWNLOAD_SERVICE);
                    // languageIndex selects the display name for the title and the dialog update,
                    // while index selects the URL list.
                    int languageIndex = Arrays.asList(listener.activity.languageIds).indexOf(language);
                    String[] downloadUrls = listener.activity.ocrDownloadUrls[index].split(",");
                    // Advancing the index makes the next poll follow the new download; reaching
                    // downloadCount ends the thread, so with downloadCount 2 it returns after the
                    // second file.
                    listener.activity.downloadIndex++;
                    if (listener.activity.downloadIndex >= listener.activity.downloadCount) {
                        return;
                    }
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrls[listener.activity.downloadIndex]));
                    // The title fills the ocr_data_for format with the language's display name.
                    request.setTitle(String.format(listener.activity.getString(R.string.ocr_data_for), listener.activity.languageNames[languageIndex]));
                    // Stores the new id at the new index, where the next poll looks it up.
                    listener.activity.downloadIds[listener.activity.downloadIndex] = listener.activity.downloadManager.enqueue(request);
                    listener.activity.runOnUiThread(new DownloadDialogUpdater(listener, languageIndex));
                }
                // The long multiply keeps bytesSoFar * 100 from overflowing an int; 512 of 2048
                // bytes gives 25.
                int progress = (int) ((bytesSoFar * 100L) / totalSize);
                // Posted through mainHandler because the dialog must be changed on the UI thread.
                listener.activity.mainHandler.post(new ProgressUpdater(listener, progress));
                cursor.close();
            } catch (Exception e) {
                // Any exception, including an interrupt during sleep, sets the interrupt flag
                // again and ends polling.
                Thread.currentThread().interrupt();
                return;
            } finally {
                // Closes the current iteration's cursor whether or not that iteration threw.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
}
