package com.weldania.chesstime.activity;

import android.os.Bundle;
import android.view.View;

import com.weldania.chesstime.action.Request;
import com.weldania.chesstime.action.RequestCallback;
import com.weldania.chesstime.action.SendVerificationCodeRequest;
import com.weldania.chesstime.action.VerifyCodeRequest;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.action.ApiRequestThread;
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;
import com.weldania.resources.StringIds;

/**
 * Second step of emailing a PGN: the user asks for a verification code, then types it in to have
 * it checked.
 */
public class EMailPgnStep2Activity extends BaseActivity implements RequestCallback
{
	private String email = "";
	private boolean codeSent = false;

	@Override
	public void onResult(ServerResponse response, Request request)
	{
		// The request tells which one answered, even when both are in flight. A send-code result
		// never navigates; only a successful verify result returns to main.
		if (request instanceof SendVerificationCodeRequest) // send code
		{
			return;
		}
		if (response.isSuccess())
		{
			goToMain();
		}
	}

	@Override
	public String getActionBarTitle()
	{
		return getString(StringIds.emailPgnTitle);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.emailPgnStep2);
	}

	public void sendCode(View target)
	{
		Request req = new SendVerificationCodeRequest();
		ApiRequestThread thread = new ApiRequestThread(this, req, this);
		thread.start();
	}

	public void verifyEmail(View target)
	{
		String code = getFieldText(Ids.verificationCode);
		// An empty code shows an error and sends nothing.
		if (code.length() == 0)
		{
			showSimpleAlert(getString(StringIds.enterVerificationCode));

			return;
		}
		Request req = new VerifyCodeRequest(code);
		ApiRequestThread thread = new ApiRequestThread(this, req, this);
		thread.start();
	}

}
