/*
 * Shows the signed-in account: the username, the account level name, and win, loss, draw, rating
 * and join-date fields filled from the account info map, with buttons and menu items that lead to
 * account screens. Logout runs on a request thread whose result returns to onResult, which clears
 * screen history, logs the client out and schedules the switch to the main screen. Deleting needs
 * two confirmations before the request is sent, and on success the stored session values are
 * overwritten and the main screen opens. External accounts also lose the username and password
 * change options.
 */
package com.weldania.chesstime.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;
import com.weldania.resources.Menus;
import com.weldania.resources.StringIds;
import com.weldania.chesstime.ChessTimeMain;
import com.weldania.chesstime.action.ApiRequestThread;
import com.weldania.chesstime.action.DeleteAccountRequest;
import com.weldania.chesstime.action.LogoutAction;
import com.weldania.chesstime.action.Request;
import com.weldania.chesstime.action.RequestCallback;
import com.weldania.chesstime.billing.AccountLevelSupport;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.Logger;
import com.weldania.chesstime.common.PrefsStore;
import com.weldania.chesstime.common.ScreenHistory;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.common.ads.AdProvider;

import java.util.Map;

public class AccountActivity extends ASyncActivity implements RequestCallback , ActivityMarker{
	private static int SESSION_HOURS = 24;
	/**
	 * Twenty-four hours in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static int SESSION_MILLIS = AccountActivity.SESSION_HOURS * 60 * 60 * 1000;
	/**
	 * Becomes true once wins, losses and draws add up to at least 5, for example 2 + 2 + 1.
	 */
	private boolean hasEnoughGames = false;
	/**
	 * Set when account data arrives, and until then ratingGraph ignores taps.
	 */
	private boolean ratingLoaded = false;
	private String username;

	/**
	 * This is the second confirmation step. Only its positive button sends the delete request, and
	 * cancel does nothing.
	 */
	final void showDeleteConfirm() {
		showTwoButtonQuestion(getString(StringIds.deleteAccountConfirmMessage), getString(StringIds.deleteAccountConfirmTitle), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DeleteAccountRequest req = new DeleteAccountRequest();
				ApiRequestThread t = new ApiRequestThread(AccountActivity.this, req, new RequestCallback() {
					@Override
					public void onResult(final ServerResponse resp, Request req) {
						// A failed delete leaves the stored values and the current screen
						// unchanged.
						if (resp.isSuccess()) {
							ScreenHistory.getInstance().remove("GameList");
							setLoggedIn(false);

							// Leave the deleted account's credentials unusable.
							PrefsStore store = PrefsStore.getInstance();
							// Stored values are overwritten rather than removed: a blank token, a
							// placeholder username and user id 0.
							store.putBoolean(AccountActivity.this, "isguest", false);
							store.putString(AccountActivity.this, "token", "");
							store.putString(AccountActivity.this, "username", "deleted");
							store.putLong(AccountActivity.this, "userid", 0L);

							// Resets the client session after the stored values are overwritten,
							// then opens the main screen and closes this one.
							ChessClient.getInstance().resetSession();

							goToMain();
							finish();
						}
					}
				});

				t.start();
			}
		}, getString(StringIds.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	}

	@Override
	public void onAccountLoaded(final ServerResponse resp) {
		Logger.logVerbose("AccountActivity", "  Account: " + resp);

		Map<String, Object> map = resp.getResultMap();

		setFieldNumber(Ids.winsText, AppUtils.getInt(map, "win"));
		setFieldNumber(Ids.lossesText, AppUtils.getInt(map, "loss"));
		setFieldNumber(Ids.peakRatingText, AppUtils.getInt(map, "peakRating"));
		setFieldNumber(Ids.drawsText, AppUtils.getInt(map, "draw"));

		setFieldNumber(Ids.ratingText, AppUtils.getInt(map, "rating"));
		setFieldText(Ids.ratingNameText, AppUtils.getString(map, "ratingName"));
		setFieldText(Ids.createDateText, AppUtils.formatDate(AppUtils.getDate(map, "createDate")));

		// Re-reads win, loss and draw from the same map to compute the games total.
		hasEnoughGames = AppUtils.getInt(map, "win") + AppUtils.getInt(map, "loss") + AppUtils.getInt(map, "draw") >= 5;
		ratingLoaded = true;
	}

	@Override
	public void onResult(final ServerResponse resp, final Request req) {
		// Only the logout request is handled here, and results of any other request are ignored.
		if (req instanceof LogoutAction) {
			ScreenHistory.getInstance().clear();
			ChessClient.getInstance().logout(this);
			// Op 45 must match the value onScheduledCall checks; the main screen replaces this one after
			// 500 ms.
			scheduleCallback(500, new Object(), 45);
		}
	}

	@Override
	public void onScheduledCall(final Object data, final int op) {
		if (op == 45) {
			replaceActivity(ChessTimeMain.class);
		}
	}

	public void accountDetail(final View view) {
		openActivity(AccountDetailActivity.class);
	}

	public void createSavedAccount(final View view) {
		openActivity(CreateAccountActivity.class);
	}

	/**
	 * This is the first confirmation. Its positive button opens the second one in
	 * showDeleteConfirm.
	 */
	public void deleteAccount(final View view) {
		showTwoButtonQuestion(getString(StringIds.deleteAccountMessage), getString(StringIds.deleteAccountTitle), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showDeleteConfirm();
			}
		}, getString(StringIds.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	}

	public void emailpgnsettings(final View view) {
		openActivity(EMailPgnStep1Activity.class);
	}

	public void gameHistory(final View view) {
		openActivity(GameHistoryActivity.class);
	}

	public void ignoredUsers(final View view) {
		openActivity(IgnoredListActivity.class);
	}

	@Override
	public String getActionBarTitle() {
		return getString(StringIds.accountTitle);
	}

	/**
	 * The result returns to this activity's onResult, where the logout is completed.
	 */
	public void logout(final View view) {
		LogoutAction req = new LogoutAction();
		ApiRequestThread r = new ApiRequestThread(this, req, this);
		r.start();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activityAccount);

		PrefsStore store = PrefsStore.getInstance();
		// The shown name comes from preferences and is empty when none is stored.
		username = store.getString(this, "username", "");
		setFieldHidden(Ids.accountExtraRow);
		setFieldText(Ids.usernameText, username);

		setFieldText(Ids.accountNameText, AccountLevelSupport.instance.getAccountName());

		// For external accounts the external account rows are hidden and the standard row and delete
		// button shown (setFieldVisibility hides on true).
		if (AppUtils.isExternalAccount(this))
		{
			setFieldVisibility(Ids.externalAccountRow, true);
			setFieldVisibility(Ids.externalAccountInfo, true);

			setFieldVisibility(Ids.standardAccountRow, false);
			setFieldVisibility(Ids.deleteAccount, false);
		}
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(Menus.accountMenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The three checks are independent, and every selection still reaches the superclass
        // handler.
        if (item.getItemId() == Ids.deleteAccount) {
            deleteAccount(null);
        }

        if (item.getItemId() == Ids.changePassword) {
            openActivity(ChangePasswordActivity.class);
        }

        if (item.getItemId() == Ids.changeUserName) {
            openActivity(ChangeUserNameActivity.class);
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Uses the same external-account check as onCreate.
        if (AppUtils.isExternalAccount(this)) {
            menu.findItem(Ids.changeUserName).setVisible(false);
            menu.findItem(Ids.changePassword).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public ServerResponse createInfoRequest() {
		// Supplies the account info request for the async base class.
		return ChessClient.getInstance().get("/juser/info");
	}

	@Override
	public boolean isBackEnabled() {
		return false;
	}

	@Override
	public String getSubtitle() {
		return "";
	}

	public void ratingGraph(final View view) {
		// Taps made before the account data has loaded do nothing.
		if (!ratingLoaded) {
			return;
		}

		openActivity(RatingGraphActivity.class);
	}

	public void removeAds(final View view) {
		startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://market.android.com/details?id=com.exampleapps.chesstime.pro")));
	}

	@Override
	public boolean isPaidUsersOnly() {
		return false;
	}

	public void showAd(final View view) {
        AdProvider.getInstance(this).showInterstitial();
    }
}
