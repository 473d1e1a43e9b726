/*
 * Posted on the activity's handler by DownloadPollRunnable on each poll, it writes the computed
 * percentage into whichever progress dialog the activity holds at that moment.
 */
package com.ixlatra.kazakhurdutranslator;

/**
 * Runnable for updating progress in progress dialog
 */
public final class UpdateProgressRunnable implements Runnable {
    public final int progress;
    public final DownloadPollRunnable pollRunnable;

    public UpdateProgressRunnable(DownloadPollRunnable pollRunnable, int progress) {
        this.pollRunnable = pollRunnable;
        this.progress = progress;
    }

    @Override
    public void run() {
        pollRunnable.confirmListener.activity.progressDialog.setProgress(progress);
    }
}
