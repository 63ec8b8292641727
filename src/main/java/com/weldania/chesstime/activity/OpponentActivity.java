/*
 * Shows an opponent's profile. The id comes from the launching intent, and the details are fetched
 * from /juser/opponent/ plus that id with caching off. onResponse copies the result map into name,
 * country, flag, dates, ratings and win/loss/draw counts, and keeps the name. gamesAgainst passes
 * that name on when opening the list of games against this opponent.
 */
package com.weldania.chesstime.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;
import com.weldania.chesstime.action.Request;
import com.weldania.chesstime.action.RequestCallback;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.CountryNames;
import com.weldania.chesstime.common.Localizer;
import com.weldania.chesstime.common.Logger;
import com.weldania.chesstime.common.ServerResponse;

import java.util.Map;

public class OpponentActivity extends ASyncActivity implements RequestCallback {
    private long opponentId;
    private String opponentName;

    @Override
    public ServerResponse createRequest() {
        ChessClient client = ChessClient.getInstance();
        return client.get("/juser/opponent/" + opponentId);
    }

    @Override
    public void onResponse(ServerResponse response) {
        Logger.logVerbose("OpponentActivity", "  Account: " + response);
        // Each field reads one key of the result map; the same countryCode feeds the code text,
        // the localized country name and the flag image.
        Map v = response.getResultMap();
        setFieldText(Ids.opponent_name, AppUtils.mapValue(v, "name"));
        setFieldText(Ids.opponent_country_code, AppUtils.mapValue(v, "countryCode"));
        setFieldText(Ids.opponent_country_name,
                CountryNames.getInstance().getCountryName(AppUtils.mapValue(v, "countryCode"), this));
        ImageView flagImageView = (ImageView) findViewById(Ids.opponent_flag);
        AppUtils.setCountryFlag(this, flagImageView, AppUtils.mapValue(v, "countryCode"));
        // Kept for gamesAgainst; until this response arrives the field is still null.
        opponentName = AppUtils.mapValue(v, "name");
        setFieldText(Ids.opponent_created, AppUtils.formatDate(AppUtils.mapDate(v, "createDate")));
        setFieldText(Ids.opponent_last_login, AppUtils.formatDate(AppUtils.mapDate(v, "lastLogin")));
        setFieldNumber(Ids.opponent_wins, AppUtils.mapInt(v, "win"));
        setFieldNumber(Ids.opponent_losses, AppUtils.mapInt(v, "loss"));
        setFieldNumber(Ids.opponent_peak_rating, AppUtils.mapInt(v, "peakRating"));
        setFieldNumber(Ids.opponent_draws, AppUtils.mapInt(v, "draw"));
        setFieldNumber(Ids.opponent_rating, AppUtils.mapInt(v, "rating"));
        setFieldText(Ids.opponent_rank, Localizer.localizeRank(AppUtils.mapValue(v, "ratingName"), this));

        setFieldNumber(Ids.against_draws, AppUtils.mapInt(v, "againstDraw"));
        setFieldNumber(Ids.against_wins, AppUtils.mapInt(v, "againstWin"));
        setFieldNumber(Ids.against_losses, AppUtils.mapInt(v, "againstLoss"));
    }

    @Override
    public void onScheduledCall(Object userData, int id) {

        // Only scheduled call 45 closes the screen; other ids are ignored.
        if (id == 45) {
            finish();
        }
    }

    @Override
    public void onResult(ServerResponse response, Request request) {

    }

    public void gamesAgainst(View view) {

        Intent intent = new Intent(this, GamesAgainstActivity.class);
        // Passes the opponent id and the name from the last response as the extras uid and uname.
        intent.putExtra("uid", opponentId);
        intent.putExtra("uname", opponentName);
        startActivity(intent);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id must be passed as the long extra opponentId, since the request path is built from
        // it.
        opponentId = getIntent().getExtras().getLong("opponentId");
        setContentView(LayoutIds.opponent);
    }

	@Override
	public boolean isCacheEnabled() {
		return false;
	}
	
	@Override
	public String getCacheKey() {
		return "";
	}
}
