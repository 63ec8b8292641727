/*
 * Shows the about screen with version text, an ad tag with the client's failure count, and buttons
 * for credits, disclaimer, privacy policy, the publisher's store listing, the web site, a local
 * notification test and a mailed debug log. In onCreate each button is bound by a string that
 * names a handler method declared below. Two hidden debug fields are shown after five taps on the
 * about image.
 */
package com.weldania.chesstime.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.weldania.resources.Ids;
import com.weldania.resources.LayoutIds;
import com.weldania.resources.StringIds;
import com.weldania.chesstime.action.Request;
import com.weldania.chesstime.action.RequestCallback;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.common.ChessClient;
import com.weldania.chesstime.common.Logger;
import com.weldania.chesstime.common.ServerResponse;
import com.weldania.chesstime.common.ads.AdProvider;
import com.weldania.chesstime.notification.PreferenceNotifier;

public class AboutActivity extends BaseActivity implements RequestCallback, ActivityMarker {
    /**
     * Counts taps on the about image since the last reveal and is reset to 0 on every fifth tap.
     */
    private int clickCount = 0;

    @Override
    public void onResult(ServerResponse r, Request req) {
    }

    public void disclaimer(final View view) {
        openActivity(DisclaimerActivity.class);
    }

    @Override
    public boolean showAboutMenu() {
        return false;
    }

    // Every fifth tap reveals the debug fields.
    public void imageClick(final View view) {
        // Taps 1 to 4 only count. The fifth resets the counter and shows both debug fields, so
        // taps 6 to 9 count again and the tenth reveals them again.
        ++clickCount;
        if (clickCount < 5) {
            return;
        }

        clickCount = 0;

        setFieldVisible(Ids.debugInfo);
        setFieldVisible(Ids.adTagInfo);

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    /**
     * Fires a local notification with fixed test text, so notification display can be checked from
     * this screen.
     */
    public void localNotificationTest(final View view) {
        PreferenceNotifier alarm = new PreferenceNotifier();
        alarm.show(this, "Test 123");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logVerbose("TAG", "onCreate");

        setContentView(LayoutIds.activityAbout);
        // This button gets a listener directly rather than by name, and it opens the same credits
        // screen as fossCredits.
        Button resButton = (Button) this.findViewById(Ids.resourcesButton);
        resButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                openActivity(AboutFossActivity.class);
            }
        });

        // The disclaimer button is hidden when the app setting disables it, but its handler is
        // still bound below.
        if (!AppUtils.isDisclaimerEnabled()) {
            setFieldHidden(Ids.disclaimerButton);
        }

        setFieldVisibility(Ids.notificationTestButton, AppUtils.isNotificationTestHidden(this));
        // The debug text is the ad tag, then " AEC:" and the client's failure count. This field is
        // one of the two that imageClick makes visible.
        setFieldText(Ids.adTagInfo, AdProvider.getInstance(this).getAdTag() + " AEC:" + ChessClient.getInstance().getFailureCount());

        // Fixed to true, so the send-debug button's visibility is always set from the constant
        // false.
        boolean emailEnabled = true;

        setFieldVisibility(Ids.sendDebugButton, !emailEnabled);
        setFieldText(Ids.versionText, getString(StringIds.versionFormat, AppUtils.getVersionName(this)));

        // Each string names a handler method of this class that takes a View.
        setFieldOnClick(Ids.sendDebugButton, "sendDebug");
        setFieldOnClick(Ids.aboutImage, "imageClick");
        setFieldOnClick(Ids.otherAppsButton, "otherApps");
        setFieldOnClick(Ids.notificationTestButton, "localNotificationTest");
        setFieldOnClick(Ids.webSiteButton, "visitWebSite");
        setFieldOnClick(Ids.fossButton, "fossCredits");
        setFieldOnClick(Ids.disclaimerButton, "disclaimer");
        setFieldOnClick(Ids.privacyButton, "privacy");

        setFieldHidden(Ids.aboutExtraRow);

        Logger.logVerbose("TAG", "onCreate - End");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void onUtility(final View view) {
        openActivity(UtilityActivity.class);
	}

    /**
     * Tries the store app's publisher search first. Starting an activity that no installed app can
     * handle throws, and the catch retries with a web page instead.
     */
    public void otherApps(final View v) {
        try {
            final Intent i = new Intent("android.intent.action.VIEW");
            i.setData(Uri.parse("market://search?q=pub:Example Apps"));
            startActivity(i);
        } catch (final Exception e) {
            // No market app: fall back to the web store page.
            final Intent i = new Intent("android.intent.action.VIEW");
            i.setData(Uri.parse("http://market.android.com/developer?pub=Example+Apps"));
            startActivity(i);
        }
    }

    public void privacy(final View view) {
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://boardgame.example/Privacy-Policy.php")));
    }

    public void rateUs(final View view) {
        // The store details link is built from this app's own package name, so it points at
        // whichever package is installed.
        final String appPackageName = getPackageName();
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + appPackageName)));

    }

    public void sendDebug(final View v) {
        final String type = "plain/text";
        final String[] recipients = new String[]{"support@exampleapps.example"};

        // Mask the server addresses before the log is mailed.
        String logStr = AppUtils.getDebugLog();
        logStr = logStr.replaceAll("203.0.113.10", "xx.xx.xx.xx");
        logStr = logStr.replaceAll("203.0.113.11", "xx.xx.xx.xx");

        // The mail goes through a chooser so the user picks the mail app. Recipient, subject and
        // body are passed as standard send extras.
        final Intent mail = new Intent(Intent.ACTION_SEND);
        mail.putExtra(Intent.EXTRA_EMAIL, recipients);
        mail.setType(type);

        // The body is the header line with the masked log, then the version line, then fixed
        // section headings.
        String TEXT = "Chess Time debug log:\n " + logStr;
        String APPVER = "Version: " + AppUtils.getVersionName(this) + "\n";

        String CRASHSTUFF = "\n\n\nNotification Things\n\n\n\nLast Crash\n";

        mail.putExtra(Intent.EXTRA_SUBJECT, "Chess Time debug log");
        mail.putExtra(Intent.EXTRA_TEXT, TEXT + APPVER + CRASHSTUFF);
        startActivity(Intent.createChooser(mail, "Send mail..."));
    }

    public void fossCredits(View view) {
        openActivity(AboutFossActivity.class);
    }

    public void visitWebSite(final View view) {
        final Intent i = new Intent("android.intent.action.VIEW");
        i.setData(Uri.parse("http://www.boardgame.example/"));
        startActivity(i);
    }
}
