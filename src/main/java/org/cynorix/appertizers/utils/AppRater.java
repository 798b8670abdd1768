/*
 * Decides when to ask the user to rate the app and shows that prompt. Each call to app_launched
 * counts a launch and records the first launch time in the "apprater" preferences. Once there have
 * been at least 7 launches and 2 days have passed, it shows a three-button dialog. Rating opens
 * the store page and "No, thanks" declines. Both set "dontshowagain", which stops all further
 * counting. "Remind me later" only dismisses, so the dialog returns on the next qualifying launch.
 */
package org.cynorix.appertizers.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.cynorix.appertizers.MyApplication;
import org.cynorix.appertizers.R;

public class AppRater {

    /**
     * These static fields are evaluated when the class is first used, so MyApplication's instance
     * must already exist by then.
     */
    private final static String APP_TITLE = MyApplication.getInstance().getString(R.string.app_name);
    private final static String APP_PNAME = MyApplication.getInstance().getPackageName();

    // usage : calls the showRateDialog if certain conditions are met
    public static void app_launched(Context mContext) {
        // 1st number - launch count - number of times the app has been launched
        // 2nd number - days since first launch to wait before showing the prompt, where 172800000 = 2 days

        SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
        // Once the user rates or declines, launches are no longer counted.
        if (prefs.getBoolean("dontshowagain", false)) { return; }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= 7) {
            // 2 * 86400000 ms is 48 hours and fits in an int. For a first launch at time T, a 7th
            // launch at T+1 day shows nothing, while an 8th launch at T+3 days shows the dialog.
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (2 * 86400000)) {
                showRateDialog(mContext, editor);
            }
        }

        // The dialog appears asynchronously, so this commit saves the counters first. A later
        // button click commits the same editor again with the flag added.
        editor.commit();
    }

    /**
     * The editor may be null, in which case neither button choice is remembered and the prompt can
     * appear again.
     */
    public static void showRateDialog(final Context mContext,
                                      final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle("Rate " + APP_TITLE);

        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(mContext);
        tv.setText("If you enjoy using " + APP_TITLE + ", please take a moment to rate it. Thanks for your support!");
        // setWidth takes pixels, so the text's physical width varies with screen density.
        tv.setWidth(240);
        tv.setPadding(4, 0, 4, 10);
        ll.addView(tv);

        Button b1 = new Button(mContext);
        b1.setText("Rate " + APP_TITLE);
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The market: scheme asks the store app to open this package's details page.
                mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + APP_PNAME)));
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        ll.addView(b1);

        Button b2 = new Button(mContext);
        b2.setText("Remind me later");
        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ll.addView(b2);

        Button b3 = new Button(mContext);
        b3.setText("No, thanks");
        b3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        ll.addView(b3);

        dialog.setContentView(ll);
        dialog.show();
    }
}
