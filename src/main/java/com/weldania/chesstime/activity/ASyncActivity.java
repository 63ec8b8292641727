/*
 * Drives a one-shot load cycle for a screen. loadData flags any earlier DataLoadThread as
 * cancelled and starts a new one; the thread calls fetchData, and handleResult posts the outcome
 * to the UI thread. The static activeActivity holds the resumed screen, so code outside the
 * activity can reach it between onResume and onPause. Whether onResume loads depends on the loaded
 * flag and on the page tag still being in ScreenHistory, so any screen can force another to reload
 * by removing that tag. Hooks default to null or no-op.
 */
package com.weldania.chesstime.activity;

import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.Localizer;
import com.weldania.chesstime.common.ScreenHistory;
import com.weldania.chesstime.common.ServerResponse;

/**
 * Base for screens that load one server response on a DataLoadThread and show it on the UI
 * thread. A subclass builds its request in one of the request hooks (getResponse, createRequest,
 * ...) and reads the result in one of the result hooks (onResponse, onDataLoaded, ...); the base
 * tries every name, so each subclass overrides only the one it uses.
 */
public class ASyncActivity extends BaseActivity {

	/**
	 * The resumed screen; null between onPause and the next onResume.
	 */
	private static volatile ASyncActivity activeActivity = null;

	/**
	 * Only the newest thread is referenced; older ones are flagged cancelled in loadData and
	 * onPause.
	 */
	private DataLoadThread loadThread = null;

	/**
	 * Set by a successful load. onResume loads while it is false, and onStart clears it for
	 * screens that reload on every start.
	 */
	private boolean loaded = false;

	/**
	 * Read from other threads, which is why the field is volatile. The other two getters return
	 * this same value.
	 */
	public static ASyncActivity getActive() {
		return activeActivity;
	}

	public static ASyncActivity getActiveActivity() {
		return getActive();
	}

	public static ASyncActivity getRunningActivity() {
		return getActive();
	}

	/**
	 * Runs on the DataLoadThread. Returns the first response a request hook builds, or null when
	 * the screen needs a login and there is none, when the network is needed and missing
	 * (checkNetwork has told the user) or when no hook builds one.
	 */
	public ServerResponse fetchData() {
		// The login test comes first, so a logged-out user never reaches the network check.
		if (isLoginRequired() && !ChessClient.getInstance().isLoggedIn()) {
			return null;
		}
		if (isNetworkRequired() && !ChessClient.getInstance().checkNetwork(this)) {
			return null;
		}
		// Order matters. Each later hook is called only while the result is still null, so when
		// two hooks are overridden only the earlier one's request runs.
		ServerResponse response = getResponse();
		if (response == null) {
			response = createRequest();
		}
		if (response == null) {
			response = createInitialRequest();
		}
		if (response == null) {
			response = fetchServerData();
		}
		if (response == null) {
			response = createInfoRequest();
		}
		if (response == null) {
			response = getAccountRequest();
		}
		if (response == null) {
			response = loadLeaders();
		}
		return response;
	}

	/**
	 * Called on the DataLoadThread; the work is posted to the UI thread. A pending session goes to
	 * AppUtils.handlePending, an error is shown as an alert, and a success goes to the result
	 * hooks and marks the page tag as loaded in ScreenHistory.
	 */
	public void handleResult(final ServerResponse response) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The loading view is removed even for a null response, so a skipped load does not
				// leave it showing.
				removeLoadingView();
				if (response == null) {
					return;
				}
				// Pending is tested before success, so a pending reply never marks the screen
				// loaded or reaches the result hooks.
				if (response.isPending()) {
					AppUtils.handlePending(ASyncActivity.this);
				} else if (!response.isSuccess()) {
					// code -2 carries its own error text
					showSimpleAlert(response.getCode() == -2 ? response.getErrorText() : response.getMessage());
				} else {
					// loaded and the ScreenHistory tag are set before the hooks run. A hook that
					// removes the tag or calls loadData therefore still takes effect.
					loaded = true;
					if (getPageTag().length() > 0) {
						ScreenHistory.getInstance().add(getPageTag());
					}
					// All five result hooks run in this order with the same response.
					onResponse(response);
					onDataLoaded(response);
					onGamesLoaded(response);
					onAccountLoaded(response);
					onLeadersLoaded(response);
				}
			}
		});
	}

	/**
	 * Starts a new load; a load that has not begun yet is cancelled. fromRefresh is true for an
	 * automatic refresh (push message), which shows no loading view.
	 */
	public synchronized void loadData(boolean fromRefresh) {
		// The method is synchronized so that two threads calling it at once cannot both replace
		// loadThread without one flagging the other.
		if (loadThread != null) {
			loadThread.setCancelled(true);
		}
		// All three conditions must hold. A refresh never shows the loading view, and a screen can
		// opt out through either shouldShowProgress or showLoadingDialog.
		if (!fromRefresh && shouldShowProgress() && showLoadingDialog()) {
			showLoadingView(getLoadingMessage());
		}
		loadThread = new DataLoadThread(this);
		loadThread.start();
	}

	public void reload(boolean fromRefresh) {
		loadData(fromRefresh);
	}

	/**
	 * A push message while this screen is in front. It may come on any thread. The text is shown
	 * and the screen refreshed; the game list is marked for reload as the message may concern a
	 * game.
	 */
	public void handleRemoteMessage(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Removed on the UI thread, so the game list reloads the next time it resumes.
				ScreenHistory.getInstance().remove("GameList");
				showToast(Localizer.localizeMessage(message, ASyncActivity.this));
				if (shouldAutoRefresh()) {
					loadData(true);
				}
			}
		});
	}

	/**
	 * A realtime notice from the websocket; handled like a push message.
	 */
	public void showNotification(String message) {
		handleRemoteMessage(message);
	}

	/**
	 * Logging out drops the client's session.
	 */
	public void setLoggedIn(boolean loggedIn) {
		// Passing true does nothing here; only false reaches the client.
		if (!loggedIn) {
			ChessClient.getInstance().resetSession();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (shouldLoadOnStart()) {
			// onResume follows onStart, so clearing the flag makes it load again.
			loaded = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume and cleared in onPause, so at most one resumed screen is recorded.
		activeActivity = this;
		// Example: loaded is true but a push removed "GameList", so the second test passes and the
		// screen reloads. An empty page tag skips the history test.
		if (!loaded || (getPageTag().length() > 0 && !ScreenHistory.getInstance().contains(getPageTag()))) {
			loadData(false);
		}
	}

	@Override
	protected void onPause() {
		activeActivity = null;
		if (loadThread != null) {
			// The running load is flagged cancelled; the next onResume decides afresh from loaded
			// and the page tag.
			loadThread.setCancelled(true);
		}
		super.onPause();
	}

	// Request hooks, called on the DataLoadThread; null means "not this one".

	public ServerResponse getResponse() {
		return null;
	}

	public ServerResponse createRequest() {
		return null;
	}

	public ServerResponse createInitialRequest() {
		return null;
	}

	public ServerResponse fetchServerData() {
		return null;
	}

	public ServerResponse createInfoRequest() {
		return null;
	}

	public ServerResponse getAccountRequest() {
		return null;
	}

	public ServerResponse loadLeaders() {
		return null;
	}

	// Result hooks, called on the UI thread with a successful response.

	public void onResponse(ServerResponse response) {
	}

	public void onDataLoaded(ServerResponse response) {
	}

	public void onGamesLoaded(ServerResponse response) {
	}

	public void onAccountLoaded(ServerResponse response) {
	}

	public void onLeadersLoaded(ServerResponse response) {
	}

	/**
	 * ScreenHistory key of the screen; while the key is missing there, onResume reloads. Empty
	 * means the screen is not tracked.
	 */
	public String getPageTag() {
		return "";
	}

	public String getLoadingMessage() {
		return "";
	}

	/**
	 * Whether the screen loads only while logged in.
	 */
	public boolean isLoginRequired() {
		// With the default true, fetchData returns null for a logged-out user, and handleResult
		// then only removes the loading view.
		return true;
	}

	public boolean isNetworkRequired() {
		// When true, fetchData asks ChessClient.checkNetwork first and gives up if it returns
		// false.
		return true;
	}

	/**
	 * Whether a push message reloads the screen.
	 */
	public boolean shouldAutoRefresh() {
		// Read by handleRemoteMessage. Returning false still shows the toast and drops the
		// GameList tag.
		return true;
	}

	/**
	 * Whether the screen loads again each time it is started, not only the first time.
	 */
	public boolean shouldLoadOnStart() {
		// With false, onResume loads only until the first success or when the page tag is gone
		// from ScreenHistory.
		return false;
	}

	public boolean shouldShowProgress() {
		return true;
	}

	public boolean showLoadingDialog() {
		// This and shouldShowProgress must both be true for loadData(false) to show the loading
		// view.
		return true;
	}

	// Names, flags and timings the subclasses declare; the base does not read them.

	public String getScreenName() {
		return "";
	}

	public String getTrackingName() {
		return "";
	}

	public String getCacheKey() {
		return "";
	}

	public String getRequestTag() {
		return "";
	}

	public String getSubtitle() {
		return "";
	}

	public String getFooterText() {
		return "";
	}

	public boolean requiresSession() {
		return true;
	}

	public boolean isPaidUsersOnly() {
		return false;
	}

	public boolean isBackEnabled() {
		return true;
	}

	public boolean isCacheEnabled() {
		return false;
	}

	public boolean usesCache() {
		return false;
	}

	public int getRefreshSeconds() {
		return 0;
	}

	public int getTimeoutSeconds() {
		return 0;
	}
}
