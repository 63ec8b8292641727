/*
 * Runs the request callback when the user dismisses the result alert, so the callback fires only
 * after the message is acknowledged.
 */
package com.weldania.chesstime.action;

import android.content.DialogInterface;

final class CallbackClickListener implements DialogInterface.OnClickListener {
    final ResultHandlerRunnable handler;

    CallbackClickListener(ResultHandlerRunnable handler) {
        this.handler = handler;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (handler.thread.callback != null) {
            // Exceptions from the callback are printed and swallowed so they don't escape the
            // dialog's click handler.
            try {
                handler.thread.callback.onResult(handler.result, handler.thread.apiCall);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
