/*
 * Shows the "Processing" loading view; ApiRequestThread posts it to the UI thread before calling
 * buildRequest.
 */
package com.weldania.chesstime.action;

final class ShowProgressRunnable implements Runnable {
    final ApiRequestThread thread;

    ShowProgressRunnable(ApiRequestThread thread) {
        this.thread = thread;
    }

    public void run() {
        thread.activity.showLoadingView("Processing");
    }
}
