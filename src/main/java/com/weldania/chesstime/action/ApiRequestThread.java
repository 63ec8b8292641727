package com.weldania.chesstime.action;

import android.app.ProgressDialog;

import com.weldania.chesstime.activity.BaseActivity;
import com.weldania.chesstime.common.ServerResponse;

/**
 * @Description Executes the server request in a background thread.
 * Shows a loading view while it runs and reports the result back to the caller.
 */
public class ApiRequestThread extends Thread {

    final BaseActivity activity;
    RequestCallback callback = null;
    Request apiCall = null;
    volatile ProgressDialog progressDialog = null;

    public ApiRequestThread(BaseActivity activity, Request request, RequestCallback callback) {
        this.apiCall = request;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void run() {
        progressDialog = null;
        // The loading view is posted to the UI thread, since this method runs on the background
        // thread.
        activity.runOnUiThread(new ShowProgressRunnable(this));

        ServerResponse res = null;

        // Any exception from the request is printed and turned into an empty response. That way
        // the result handler always runs and the loading view is always removed.
        try {
            res = apiCall.buildRequest(activity);
        } catch (Exception e) {
            e.printStackTrace();
            res = null;
        }

        if (res == null) {
            res = new ServerResponse(null);
        }
        // Result handling touches views, so it goes back to the UI thread.
        activity.runOnUiThread(new ResultHandlerRunnable(this, res));
    }
}
