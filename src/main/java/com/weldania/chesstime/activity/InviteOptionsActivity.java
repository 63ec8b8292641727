/*
 * Builds and sends a game invitation in one of four modes, chosen by the "m" intent extra: open
 * invite, invite by name, rematch, or invite by email. onCreate fills the time spinner with
 * TimeLimit options and picks a starting option, then shows or hides rows to suit the mode.
 * submitInvite reads the chosen time and the check boxes, builds a request, and runs it on an
 * ApiRequestThread with this activity as its callback. onResult closes the screen once the server
 * reports success. The name of the last chosen time is kept in preferences, and the next visit
 * selects it again.
 */
package com.weldania.chesstime.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.weldania.chesstime.action.ApiRequestThread;
import com.weldania.chesstime.action.InviteByEmailRequest;
import com.weldania.chesstime.action.InviteRandomRequest;
import com.weldania.chesstime.action.InviteUserRequest;
import com.weldania.chesstime.action.Request;
import com.weldania.chesstime.action.RequestCallback;
import com.weldania.chesstime.adapter.TimeSpinnerAdapter;
import com.weldania.chesstime.billing.AccountLevelSupport;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.PopupManager;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.common.TimeLimit;
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;
import com.weldania.resources.StringIds;

import java.util.List;

public class InviteOptionsActivity extends BaseActivity implements RequestCallback {

    /**
     * Rematch mode fills this from the "rpn" extra, and by-name mode fills it from the player-name
     * field at submit time. The final else branch of submitInvite sends it to InviteUserRequest.
     */
    private String rematchPlayerName = null;
    /**
     * The same list is handed to the spinner adapter, and submitInvite indexes into it, so it must
     * stay the list that backs the spinner.
     */
    private List timeOptions = null;
    Spinner timeSpinner = null;
    // 0 = open, 1 = by name, 2 = rematch, 3 = by email
    private int mode = 0;

    /**
     * Selects the first option whose display name equals the stored preference. If no option
     * matches, for example on first use when the stored value is "", the existing selection is
     * kept.
     */
    private void selectLastTimeSet(Spinner spinner, List options) {
        String lastValue = AppUtils.getPrefString("last_time_set_str", "");
        int idx = 0;
        for (Object obj : options) {
            TimeLimit option = (TimeLimit) obj;
            if (option.getName(this).equals(lastValue)) {
                spinner.setSelection(idx);
                break;
            }
            idx++;
        }
    }

    /**
     * Any mode outside 0 to 3 yields a label built from the number, for example "unknown:5".
     */
    private String getInviteType() {
        if (mode == 1) {
            return "name";
        } else if (mode == 3) {
            return "email";
        } else if (mode == 0) {
            return "open";
        } else if (mode == 2) {
            return "rematch";
        }
        return "unknown:" + mode;
    }

    @Override
    public void onResult(ServerResponse response, Request request) {
        // Only a successful response closes the screen; on failure the user stays here and can
        // change the options.
        if (response.isSuccess()) {
            Bundle params = new Bundle();
            params.putString("type", getInviteType());
            finish();
        }
    }

    /**
     * Closes the screen whatever the user data or request id.
     */
    @Override
    public void onScheduledCall(Object userData, int requestId) {
        finish();
    }

    public void onMaxtimeChange(View radio) {
        updateMaxTimeRows();
    }

    /**
     * The max-time row and the time spinner row are shown alternately: a checked max-time box
     * shows its row and hides the spinner.
     */
    public void updateMaxTimeRows() {
        boolean isCasual = getFieldBool(Ids.maxTimeCheckBox);
        setFieldVisibility(Ids.maxTimeRow, isCasual);
        setFieldVisibility(Ids.timeSpinnerRow, !isCasual);
        setFieldText(Ids.maxTimeNote, "Please note that the player you invite with max time must have you as a Friend. This is too allow very long times to help reduce game timeouts.");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.inviteOptions);

        setCheckBoxState(Ids.allowBlitzCheckBox, true);
        // The max-time box starts hidden in every mode, so submitInvite normally reads it as
        // unchecked.
        setFieldHidden(Ids.maxTimeCheckBox);

        timeSpinner = (Spinner) findViewById(Ids.timeSpinner);

        Intent i = getIntent();
        // The intent must carry extras. If the "m" key is missing, getInt returns 0, which is open
        // mode.
        mode = i.getExtras().getInt("m");

        // Auto-accept defaults to on, and only the rematch branch overrides it from the "ra"
        // extra.
        setCheckBoxState(Ids.autoAcceptCheckBox, true);
        switch (mode) {
            case 1:
                timeOptions = TimeLimit.getEnabledOptions(false);
                TimeSpinnerAdapter byNameAdapter = new TimeSpinnerAdapter(this, timeOptions);
                byNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                timeSpinner.setAdapter(byNameAdapter);
                // Defaults to just below the middle of the list; for example, 10 options select
                // index 4.
                timeSpinner.setSelection(timeOptions.size() / 2 - 1);

                // A remembered time name overrides the default chosen above.
                selectLastTimeSet(timeSpinner, timeOptions);

                setFieldHidden(Ids.emailRow);
                setFieldHidden(Ids.shuffleColorCheckBox);
                setFieldHidden(Ids.rematchPlayerLabel);
                setFieldVisible(Ids.playerNameRow);
                setFieldHidden(Ids.premiumOnlyCheckBox);
                setFieldHidden(Ids.premiumOnlyLabel);
                setFieldText(Ids.inviteDescription, getString(StringIds.playerInviteInfo));
                setFieldHidden(Ids.unratedCheckBox);
                break;

            case 3:
                timeOptions = TimeLimit.getEnabledOptions(false);

                TimeSpinnerAdapter byEmailAdapter = new TimeSpinnerAdapter(this, timeOptions);
                byEmailAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                timeSpinner.setAdapter(byEmailAdapter);
                timeSpinner.setSelection(timeOptions.size() / 2 - 1);

                selectLastTimeSet(timeSpinner, timeOptions);

                setFieldVisible(Ids.emailRow);
                setFieldHidden(Ids.shuffleColorCheckBox);
                setFieldHidden(Ids.rematchPlayerLabel);
                setFieldHidden(Ids.playerNameRow);
                setFieldHidden(Ids.premiumOnlyCheckBox);
                setFieldHidden(Ids.premiumOnlyLabel);
                setFieldText(Ids.inviteDescription, getString(StringIds.playerInviteInfo));
                setFieldHidden(Ids.unratedCheckBox);
                break;
            case 2:
                timeOptions = TimeLimit.getEnabledOptions(false);

                TimeSpinnerAdapter rematchAdapter = new TimeSpinnerAdapter(this, timeOptions);
                rematchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                timeSpinner.setAdapter(rematchAdapter);

                // Looks for the option whose seconds exactly match the previous game's time in
                // "rm". If none match, the spinner keeps its initial selection, and the remembered
                // time below still takes precedence over a match.
                long currentRematchSec = i.getExtras().getLong("rm");
                for (int x = 0; x < timeOptions.size(); x++) {
                    TimeLimit tl = (TimeLimit) timeOptions.get(x);
                    if (tl.getSeconds() == currentRematchSec) {
                        timeSpinner.setSelection(x);
                        break;
                    }
                }
                selectLastTimeSet(timeSpinner, timeOptions);

                setFieldHidden(Ids.shuffleColorCheckBox);

                // Rematch copies the blitz and auto-accept settings from the "rr" and "ra" extras
                // instead of using the defaults.
                setCheckBoxState(Ids.allowBlitzCheckBox, i.getExtras().getBoolean("rr"));
                rematchPlayerName = i.getExtras().getString("rpn");

                setCheckBoxState(Ids.autoAcceptCheckBox, i.getExtras().getBoolean("ra"));

                setFieldHidden(Ids.emailRow);
                setFieldVisible(Ids.rematchPlayerLabel);
                setFieldText(Ids.rematchPlayerLabel, rematchPlayerName);
                setFieldHidden(Ids.premiumOnlyCheckBox);
                setFieldHidden(Ids.premiumOnlyLabel);
                setFieldText(Ids.inviteDescription, getString(StringIds.rematchInviteInfo));
                setFieldHidden(Ids.unratedCheckBox);

                break;
            case 0:
                // Open invites take the option list built with true and start from its first
                // entry.
                timeOptions = TimeLimit.getEnabledOptions(true);

                TimeSpinnerAdapter openAdapter = new TimeSpinnerAdapter(this, timeOptions);
                openAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                timeSpinner.setAdapter(openAdapter);
                timeSpinner.setSelection(0);

                selectLastTimeSet(timeSpinner, timeOptions);

                setCheckBoxState(Ids.allowBlitzCheckBox, true);
                setFieldHidden(Ids.emailRow);
                setFieldHidden(Ids.rematchPlayerLabel);
                setFieldText(Ids.inviteDescription, getString(StringIds.openInviteInfo));
                break;
        }

        timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView adapterView, View view, int i, long l) {
            }

            public void onNothingSelected(AdapterView adapterView) {
            }
        });

        Button submitButton = (Button) findViewById(Ids.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AppUtils.hideKeyboard(view.getContext(), view);
                submitInvite();
            }
        });

        // Keeps the soft keyboard closed when the screen opens, even though it contains text
        // fields.
        this.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void submitInvite() {

        if (mode == 1) {
            rematchPlayerName = getFieldText(Ids.playerNameField);
        }

        // The spinner's selected item id is used directly as an index into timeOptions.
        long sid = timeSpinner.getSelectedItemId();
        int timeLimitSec = ((TimeLimit) timeOptions.get((int) sid)).getSeconds();
        // The time name is saved before the checks below, so it is remembered even when the invite
        // is refused or cancelled.
        AppUtils.setPrefString("last_time_set_str", ((TimeLimit) timeOptions.get((int) sid)).getName(this));

        // Without a notification token, only times of at least 86400 seconds (one day) are
        // accepted. For example, 3600 is refused with an alert and nothing is sent.
        if (ChessClient.getInstance().getGcmToken() == null && timeLimitSec < 60 * 60 * 24) {
            showSimpleAlert("It appears notifications is not support on this device. Please select 1 or more days per move.");
            return;
        }

        boolean shuffleColor = getFieldBool(Ids.shuffleColorCheckBox);
        boolean unrated = getFieldBool(Ids.unratedCheckBox);
        boolean allowBlitz = getFieldBool(Ids.allowBlitzCheckBox);
        boolean auto = getFieldBool(Ids.autoAcceptCheckBox);

        Request action = null;
        if (mode == 0) {
            boolean premiumOnly = getFieldBool(Ids.premiumOnlyCheckBox);

            // A premium-only open invite from a non-premium account sends nothing: it shows a
            // toast, a one-time popup and the store instead.
            if (premiumOnly && !AccountLevelSupport.instance.isPremium()) {
                showSavedToast();
                PopupManager.getInstance().showOnce(this, "store.from.invite.screen");
                openStoreScreen();
                return;
            }

            action = new InviteRandomRequest(timeLimitSec, unrated, allowBlitz, shuffleColor, auto, premiumOnly);
        } else if (mode == 3) {
            String email = getFieldText(Ids.emailField);
            action = new InviteByEmailRequest(email, timeLimitSec, allowBlitz, auto);
            new ApiRequestThread(this, action, this).start();
            return;
        } else {
            boolean casual = getFieldBool(Ids.maxTimeCheckBox);
            action = new InviteUserRequest(rematchPlayerName, timeLimitSec, allowBlitz, auto, casual);
        }
        new ApiRequestThread(this, action, this).start();
    }
}
