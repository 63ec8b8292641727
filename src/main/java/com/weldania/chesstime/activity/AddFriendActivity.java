/*
 * Adds a friend by user name. sendUserName rejects an empty name and otherwise sends an
 * AddFriendByNameRequest on an ApiRequestThread, and onResult closes the screen once the server
 * reports success.
 */
package com.weldania.chesstime.activity;

import android.os.Bundle;
import android.view.View;

import com.weldania.chesstime.action.AddFriendByNameRequest;
import com.weldania.chesstime.action.ApiRequestThread;
import com.weldania.chesstime.action.Request;
import com.weldania.chesstime.action.RequestCallback;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;
import com.weldania.resources.StringIds;

  public class AddFriendActivity extends BaseActivity implements RequestCallback {

    @Override
    public void onResult(ServerResponse response, Request request) {
      if (response.isSuccess()) {
        try{
          Bundle extras = new Bundle();
        } catch (Exception ignore){}
        // Only a successful response closes the screen; on failure it stays open with the entered
        // name.
        finish();
      }
    }

    @Override
    public String getActionBarTitle() {
      return getString(StringIds.titleAddFriend);
    }

    @Override
    public void onCreate(Bundle pSavedState) {
      super.onCreate(pSavedState);
      setContentView(LayoutIds.addFriend);
      // The click handler is given by name as a string, matching sendUserName below.
      setFieldOnClick(Ids.sendButton, "sendUserName");
    }


    public void sendUserName( View v ) {
      AppUtils.hideKeyboard( this, v );
      String userName = getFieldText(Ids.username);
      if (userName.length() == 0) {
        showSimpleAlert(getString(StringIds.enterUserName));
        return;
      }
      AddFriendByNameRequest req = new AddFriendByNameRequest(userName);
      new ApiRequestThread(this, req, this).start();
    }

  }
