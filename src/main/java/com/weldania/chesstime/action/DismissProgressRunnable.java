/*
 * Removes the activity's loading view; ResultHandlerRunnable posts it before handling the result.
 */
package com.weldania.chesstime.action;

final class DismissProgressRunnable implements Runnable {
    final ResultHandlerRunnable handler;

    DismissProgressRunnable(ResultHandlerRunnable handler) {
        this.handler = handler;
    }

    public void run() {
        handler.thread.activity.removeLoadingView();
    }
}
