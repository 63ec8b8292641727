/*
 * Runs on the UI thread after a request finishes. It removes the loading view and picks the text
 * to show: an error on failure, or getMessage on success. Non-empty text goes to an alert whose
 * dismissal triggers the callback; otherwise the callback runs directly.
 */
package com.weldania.chesstime.action;

import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ServerResponse;

final class ResultHandlerRunnable implements Runnable {
    final ServerResponse result;
    final ApiRequestThread thread;

    ResultHandlerRunnable(ApiRequestThread thread, ServerResponse result) {
        this.thread = thread;
        this.result = result;
    }

    public void run() {
        thread.activity.runOnUiThread(new DismissProgressRunnable(this));
        thread.progressDialog = null;

        // A pending result is handed to AppUtils and the method returns, so neither the alert nor
        // the callback runs.
        if (result.isPending()) {
            AppUtils.handlePending(thread.activity);
            return;
        }

        String text;

        if (!result.isSuccess()) {
            // code -2 carries its own error text
            if (result.getCode() == -2) {
                text = result.getErrorText();
            } else {
                text = result.getMessage();
            }
        } else {
            // This is the only place the request's getMessage is consulted.
            text = thread.apiCall.getMessage(result);
        }

        if (text != null && text.length() > 0) {
            thread.activity.showAlertMessage(text, new CallbackClickListener(this));
        } else {
            if (thread.callback != null) {
                try {
                    thread.callback.onResult(result, thread.apiCall);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
