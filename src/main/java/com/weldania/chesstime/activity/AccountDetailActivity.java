/*
 * Shows and edits the user's account. onCreate fills the username from stored preferences and
 * builds the country spinner. onAccountLoaded fills the email, the option checkboxes and the
 * chosen country from a server response map, so it needs onCreate to have set countries and
 * countrySpinner first. updateemail gathers the fields into an AccountUpdateRequest and runs it on
 * an ApiRequestThread. When that request succeeds, onResult logs in again under the username now
 * in the field. The countries list is shared by the spinner adapter and the update, so a spinner
 * position indexes it directly.
 */
package com.weldania.chesstime.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.weldania.chesstime.action.AccountUpdateRequest;
import com.weldania.chesstime.action.ApiRequestThread;
import com.weldania.chesstime.action.Request;
import com.weldania.chesstime.action.RequestCallback;
import com.weldania.chesstime.adapter.CountrySpinnerAdapter;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.CryptoUtils;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.PrefsStore;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.common.Logger;
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;
import com.weldania.resources.StringIds;

import java.util.List;
import java.util.Map;

public class AccountDetailActivity extends ASyncActivity implements RequestCallback {

    /**
     * Username read from preferences. updateemail compares the field against it to decide whether
     * a rename is being sent, and onResult replaces it with the field after a successful update.
     */
    private String username;

    private boolean autoThreeFold = true;
    private boolean allowTakeback = true;
    private boolean allowUkNinvite = true;
    private String optOutHelp = "";
    private String countryCode = "";
    private List countries = null;
    private Spinner countrySpinner = null;

    /**
     * Holds the loaded address only when it has the suffix tested in onAccountLoaded, or an
     * address generated in updateemail; otherwise it is empty. updateemail falls back to it when
     * the email field is blank.
     */
    private String emailAddress = "";

    @Override
    public void onAccountLoaded(ServerResponse resp) {
        Logger.logVerbose("AccountActivity", "  Account: " + resp);
        Map map = resp.getResultMap();
        emailAddress = AppUtils.getString(map, "email");
        // An address with this suffix is kept out of the field but stays in emailAddress, so a
        // save with an empty field resends it. Any other address is shown in the field and
        // emailAddress is cleared.
        if (emailAddress.endsWith("@ct.com")) {
            setFieldText(Ids.email, "");
        } else {
            setFieldText(Ids.email, emailAddress);
            emailAddress = "";
        }

        setFieldChecked(Ids.optOutLocSearch, AppUtils.getBoolean(map, "optOutLocSearch"));

        countryCode = AppUtils.getString(map, "countryCode");
        optOutHelp = AppUtils.getString(map, "misc.optOutHelp");
        allowTakeback = AppUtils.getBoolean(map, "misc.allowTB");
        setCheckBoxState(Ids.allowTakeback, allowTakeback);
        autoThreeFold = AppUtils.getBoolean(map, "autoThreeFold");
        setCheckBoxState(Ids.autoThreeFold, autoThreeFold);
        allowUkNinvite = AppUtils.getBoolean(map, "misc.aUKNINV");
        setCheckBoxState(Ids.allowUkNinvite, allowUkNinvite);
        setFieldVisibility(Ids.countrySpinner, false);

        // Starts at the first country so a missing or unknown code still leaves a valid selection.
        // For example, a code not in countries gives indexOf -1, and position 0 stays selected.
        countrySpinner.setSelection(0);
        String countryCode = this.countryCode;
        if (countryCode != null) {
            int x = countries.indexOf(countryCode);
            if (x > -1) {
                countrySpinner.setSelection(x);
            }
        }
    }

    @Override
    public void onResult(ServerResponse resp, Request req) {
        // Only a successful account update triggers the new login; failures and other request
        // types are ignored.
        if ((req instanceof AccountUpdateRequest) && (resp.isSuccess())) {
            username = getFieldText(Ids.username);
            ChessClient.getInstance().login(this, username);
        }
    }

    public void aUKNINVTBHelp(View view) {
        showSimpleAlert(getString(StringIds.helpAllowUkNinvite));
    }

    public void allowMoveTBHelp(View view) {
        showSimpleAlert(getString(StringIds.helpAllowTakeback));
    }

    public void auto3FoldHelp(View view) {
        showSimpleAlert(getString(StringIds.helpAutoThreeFold));
    }

    @Override
    public String getActionBarTitle() {
        return getString(StringIds.titleAccount);
    }

    @Override
    public void onCreate(Bundle pSavedState) {
        super.onCreate(pSavedState);
        setContentView(LayoutIds.accountDetail);

        username = PrefsStore.getInstance().getString(this, "username", "");
        setFieldText(Ids.username, username);

        countries = AppUtils.getCountries();

        countrySpinner = (Spinner) findViewById(Ids.countrySpinner);
        CountrySpinnerAdapter adapter = new CountrySpinnerAdapter(this, countries);
        countrySpinner.setAdapter(adapter);

        // On tablets the username and option controls are disabled, and the password, email,
        // location opt-out and country controls are hidden.
        if (AppUtils.isTablet(this)) {
            
            ((EditText)findViewById(Ids.username)).setEnabled(false);
            
            EditText ete = (EditText) findViewById(Ids.password);
            ete.setEnabled(false);
            ete.setVisibility(View.GONE);
            ete = (EditText) findViewById(Ids.email);
            ete.setEnabled(false);
            ete.setVisibility(View.GONE);
            setFieldHidden(Ids.passwordLabel);
            setFieldHidden(Ids.optOutLocSearch);
            setFieldHidden(Ids.emailLabel);
            setFieldHidden(Ids.optOutLocSearchLabel);
            setFieldHidden(Ids.whatsThisButton);

            setFieldEnabled(Ids.allowTakeback, false);
            setFieldEnabled(Ids.allowTakebackHelp, false);

            setFieldEnabled(Ids.allowUkNinviteLabel, false);
            setFieldEnabled(Ids.allowUkNinviteHelp, false);

            setFieldEnabled(Ids.autoThreeFoldLabel, false);
            setFieldEnabled(Ids.autoThreeFoldHelp, false);

            setFieldHidden(Ids.countrySpinner);
            setFieldHidden(Ids.countryLabel);
        }
    }

    @Override
    public ServerResponse getAccountRequest() {
        return ChessClient.getInstance().get("/juser/info");
    }

    @Override
    public boolean isNetworkRequired() {
        return false;
    }

    @Override
    public String getRequestTag() {
        return "";
    }

    public void updateemail(final View pView) {
        String email = getFieldText(Ids.email).trim();
        // A blank email field falls back to emailAddress. A guest address is generated only when
        // none is held, and it is kept so repeated saves send the same one.
        if (email.length() < 1) {
            if (emailAddress.length() < 1) {
                emailAddress = CryptoUtils.generateGuestEmail();
            }
            email = emailAddress;
        }
        String username = getFieldText(Ids.username);
        String password = getFieldText(Ids.password);
        // an unchanged username is sent as null; a new one needs the password
        if (this.username.equals(username)) {
            username = null;
        } else if (password.length() == 0) {
            showSimpleAlert(getString(StringIds.passwordRequired));
            return;
        }
        // a blank password is sent as null
        if (password.length() == 0) {
            password = null;
        }
        AccountUpdateRequest req = new AccountUpdateRequest(email);

        req.setName(username);
        req.setOptOutLocSearch(getFieldChecked(Ids.optOutLocSearch));
        req.setPassword(password);
        req.setAllowTB(getFieldBool(Ids.allowTakeback));
        req.setAutoThreeFold(getFieldBool(Ids.autoThreeFold));
        req.setAukNinv(getFieldBool(Ids.allowUkNinvite));
        // The adapter was built from this same countries list, so the selected position indexes it
        // directly.
        req.setCountryCode((String) countries.get(countrySpinner.getSelectedItemPosition()));

        new ApiRequestThread(this, req, this).start();
    }

    public void whatsThis(View pView) {
        showSimpleAlert(optOutHelp);
    }

}
