/*
 * Counts app launches in a private preferences file and, once the app has been launched at least
 * 15 times and five days have passed since the first recorded launch, shows a dialog asking the
 * user to rate it. onAppLaunch owns the preferences editor and passes it to showRateDialog. The
 * dialog's three buttons write the user's choice through that same editor. Rating or declining
 * sets a flag that stops all further counting, while postponing restarts the count.
 */
package com.weldania.chesstime.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldania.resources.StringIds;

public class AppRater {
    public static void onAppLaunch(Context context) {

        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Once dontshowagain is set, launches are no longer counted and the dialog never appears
        // again.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        // The incremented count is what gets checked below, so the 15th launch is the first one
        // that can show the dialog.
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);
        // A stored 0 means no first launch has been recorded yet, so this launch stores the
        // current time.
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);

        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        if (launch_count >= 15) {
            // 5 * 24 * 60 * 60 * 1000 is 432,000,000 ms, five days, which still fits in an int.
            // Example: first launch at time T and a 15th launch at T + 3 days shows nothing. Every
            // later launch after T + 5 days shows the dialog, until a button is pressed.
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (5 * 24 * 60 * 60 * 1000)) {
                showRateDialog(context, editor);
            }
        }

        // The dialog is only shown, not waited for, so this commit stores the new count and
        // first-launch time right away. The buttons commit their own changes later through the
        // same editor.
        editor.commit();
    }

    /**
     * Builds the dialog in code as a vertical list: the message, then the rate, remind-later and
     * no-thanks buttons, separated by empty TextViews used as spacers. A null editor is allowed;
     * the buttons then only act and dismiss, storing nothing.
     */
    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(context);
        dialog.setTitle("Rate Chess Time");

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(context);
        tv.setText(context.getString(StringIds.rateAppMessage, "Chess Time" ));
        tv.setTextSize(20);
        tv.setPadding(4, 0, 4, 10);
        ll.addView(tv);

        // @formatter:off
        Button b1 = new Button(context);
        String rateMessage = context.getString(StringIds.rateAppButton, "Chess Time");
        b1.setText(rateMessage);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appPackageName = context.getPackageName();
                // Opens the store listing through the market: scheme, using this app's own package
                // name as the id.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        ll.addView(b1);

        ll.addView(new TextView(context));

        Button b2 = new Button(context);
        String b2Message = context.getString(StringIds.remindLater);
        b2.setText(b2Message);
        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The first-launch time is kept, so the five-day condition stays met and the
                // dialog returns on the 15th launch after this one.
                if (editor != null) {
                    // Restart the launch count so the dialog comes back later
                    editor.putLong("launch_count", 0);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        ll.addView(b2);

        ll.addView(new TextView(context));

        Button b3 = new Button(context);
        String b3Message = context.getString(StringIds.noThanks);
        b3.setText(b3Message);
        b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        ll.addView(b3);
        // @formatter:on
        dialog.setContentView(ll);
        // Not cancelable, so the dialog closes only through one of the three buttons and the
        // choice is always recorded.
        dialog.setCancelable(false);
        dialog.show();
    }
}
