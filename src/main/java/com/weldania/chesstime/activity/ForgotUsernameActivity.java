/*
 * Asks the server to send a forgotten username to an email address. sendUserName checks the field,
 * then runs a ForgotUsernameRequest on an ApiRequestThread with this activity as the callback.
 * onResult closes the screen once the server reports success, and a failed response leaves it
 * open.
 */
package com.weldania.chesstime.activity;

import android.os.Bundle;
import android.view.View;

import com.weldania.chesstime.action.ForgotUsernameRequest;
import com.weldania.chesstime.action.ApiRequestThread;
import com.weldania.chesstime.action.Request;
import com.weldania.chesstime.action.RequestCallback;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;
import com.weldania.resources.StringIds;

public class ForgotUsernameActivity extends BaseActivity implements RequestCallback
{
    @Override
    public void onResult(ServerResponse response, Request request)
    {
        if (response.isSuccess())
        {
            try
            {
                new Bundle();
            }
            catch (Exception e)
            {
            }

            finish();
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.forgotUsername);
    }

    public void sendUserName(View target)
    {
        // The keyboard is hidden first, so it closes whether or not the field passes the check
        // below.
        AppUtils.hideKeyboard(this, target);
        String email = getFieldText(Ids.email);

        // An empty address shows an alert and sends no request.
        if (email.length() == 0)
        {
            showSimpleAlert(getString(StringIds.enterEmail));
            return;
        }

        Request req = new ForgotUsernameRequest(email);
        ApiRequestThread thread = new ApiRequestThread(this, req, this);
        thread.start();
    }

}
