/*
 * Presents an earned ad reward, showing its length in hours and minutes and the time left until it
 * expires, both read from the reward store. A background poller is handed this activity and runs
 * only while the activity is in the foreground: onResume starts it and onPause stops it. Accepting
 * hides the banner ad, and declining closes the screen.
 */
package com.weldania.chesstime.activity;

import android.os.Bundle;
import android.view.View;

import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;
import com.weldania.resources.StringIds;
import com.weldania.chesstime.action.Request;
import com.weldania.chesstime.action.RequestCallback;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.common.ads.AdProvider;
import com.weldania.chesstime.common.ads.AdRewardStore;

import java.util.Date;

public class AcceptRewardActivity extends BaseActivity implements RequestCallback {
    /**
     * Holds at most one poller, and is null when none is running.
     */
    private AcceptRewardPoller rewardTask = null;

    private void stopRewardTask() {
        if (rewardTask == null) {
            return;
        }

        // Stopping only raises the poller's stop flag and drops the reference; it does not wait
        // for the poller to end.
        rewardTask.setStopRequested(true);
        rewardTask = null;
    }

    private void startRewardTask() {
        // Stops any earlier poller first, so a repeated resume never leaves two running.
        stopRewardTask();
        rewardTask = new AcceptRewardPoller(this);
        rewardTask.setRewardActivity(this);
        rewardTask.start();
    }

    final void updateExpiryText() {
        long rewardEndTime = AdRewardStore.getRewardEndTime(this);

        if (rewardEndTime < System.currentTimeMillis()) {
            setFieldText(Ids.rewardExpiryText, getString(StringIds.rewardExpired));
        } else {
            // The third argument is seven days in milliseconds, 604,800,000, which still fits in
            // an int.
            String time = AppUtils.formatTimeDifference(new Date(), new Date(rewardEndTime), 7 * 24 * 3600 * 1000);
            String msg = getString(StringIds.rewardExpiresIn, time);
            setFieldText(Ids.rewardExpiryText, msg);
        }
    }

    @Override
    public void onResult(final ServerResponse resp, final Request req) {
    }

    public void acceptReward(final View view) {
        AdProvider.getInstance(this).hideBanner(this);
    }

    public void noThanks(final View view) {
        finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activityAcceptReward);

        int totalMinutes = AdRewardStore.getRewardMinutes(this);
        // Splits the minutes for display. For example, 90 gives 1 hour and 30 minutes, shown as "1
        // <hour> 30 <minutes> !!!"; 120 gives "2 <hours> !!!" with no minute part; 0 leaves just
        // "!!!".
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;

        StringBuilder sb = new StringBuilder();

        if (hours > 0) {
            sb.append(hours);

            // A count of 1 takes the singular word, and anything larger takes the plural.
            if (hours < 2) {
                sb.append(" ").append(getString(StringIds.hour));
            } else {
                sb.append(" ").append(getString(StringIds.hours));
            }

            sb.append(" ");
        }

        if (minutes != 0) {
            sb.append(minutes);

            if (minutes < 2) {
                sb.append(" ").append(getString(StringIds.minute));
            } else {
                sb.append(" ").append(getString(StringIds.minutes));
            }

            sb.append(" ");
        }

        sb.append("!!!");
        setFieldText(Ids.rewardAmountText, sb.toString());

        updateExpiryText();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopRewardTask();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startRewardTask();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
