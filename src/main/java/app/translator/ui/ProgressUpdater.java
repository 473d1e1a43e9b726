/*
 * Carries one progress value from the download polling thread to the UI thread, where it sets the
 * activity's progress dialog to that value.
 */
package app.translator.ui;

import com.ixlatra.kazakhurdutranslator.AddLessonActivity;

public final class ProgressUpdater implements Runnable {

    public final AddLessonActivity.DownloadOcrDataListener listener;
    /**
     * Percentage worked out once by the poller; run does not recompute it.
     */
    public final int progress;

    public ProgressUpdater(AddLessonActivity.DownloadOcrDataListener listener, int progress) {
        this.listener = listener;
        this.progress = progress;
    }

    @Override
    public final void run() {
        listener.activity.downloadProgressDialog.setProgress(progress);
    }
}
