/*
 * Fills a diagnostics screen with the app version, device build and display metrics, memory, an
 * account level report, country and locale values, and ChessClient request counters. Every value
 * is read once in onCreate, so nothing updates while the screen stays open. The ad history row and
 * button are both bound by the name "AdHistory", and pro installs hide the button.
 */
package com.weldania.chesstime.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.weldania.chesstime.MainApplication;
import com.weldania.chesstime.action.Request;
import com.weldania.chesstime.action.RequestCallback;
import com.weldania.chesstime.billing.AccountLevelSupport;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.common.ads.AdProvider;
import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;

import java.util.Locale;

public class UtilityActivity extends BaseActivity implements RequestCallback {

    private static int hoursPerDay = 24;
    /**
     * 60 * 60 * 1000 * 24 is 86,400,000 ms, well inside int range.
     */
    private static int millisPerDay = 60 * 60 * 1000 * hoursPerDay;

    /**
     * Its name matches the "AdHistory" string passed to setFieldOnClick in onCreate, so the two
     * must change together.
     */
    public void AdHistory(View view) {
        AdProvider.getInstance(this).onActivityStart(this);
    }

    @Override
    public void onResult(ServerResponse result, Request request) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activityUtility);

        setFieldOnClick(Ids.adHistoryRow, "AdHistory");
        setFieldOnClick(Ids.adHistoryButton, "AdHistory");

        if (AppUtils.isProVersion(this)) {
            setFieldHidden(Ids.adHistoryButton);
        }

        setFieldText(Ids.versionText, AppUtils.getVersionName(this));
        setFieldText(Ids.modelText, Build.MODEL);
        setFieldText(Ids.brandText, Build.BRAND);
        setFieldText(Ids.osVersionText, Build.VERSION.SDK + " " + Build.VERSION.INCREMENTAL
                + " (" + Build.VERSION.RELEASE + ")");

        setFieldText(Ids.densityText, "" + getResources().getDisplayMetrics().density);
        setFieldText(Ids.densityDpiText, "" + getResources().getDisplayMetrics().densityDpi);
        setFieldText(Ids.screenSizeText, "W:" + getResources().getDisplayMetrics().widthPixels + ", H:"
                + getResources().getDisplayMetrics().heightPixels);

        // The int cast truncates memory to whole megabytes.
        setFieldText(Ids.memoryText, "" + (int) AppUtils.getMemoryMb());

        setFieldText(Ids.accountLevelText, AccountLevelSupport.instance.buildDebugReport(this));

        // Three country or locale sources are shown side by side: MainApplication's country, the
        // device default locale's country, and the locale the app applied.
        String gpsPlayCountry = MainApplication.getCountry2();
        String androidCountry = Locale.getDefault().getCountry();
        String appLocale = AppUtils.getAppliedLocale();
        setFieldText(Ids.localeText, "Init:" + gpsPlayCountry + ", Locale:" + androidCountry + ", Applied:" + appLocale);

        int h = ChessClient.getInstance().getHostRequestCount();
        int s = ChessClient.getInstance().getAuthRequestCount();
        int sd = ChessClient.getInstance().getServerDataLoads();
        // H, S, SD and SC are the host request, auth request and server data load counts of ChessClient
        // and the session count from AppUtils.
        setFieldText(Ids.requestStatsText, "H:" + h + " S:" + s + " SD:" + sd
                + " SC:" + AppUtils.getSessionCount());
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

}
