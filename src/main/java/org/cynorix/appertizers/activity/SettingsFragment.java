/*
 * Builds the settings screen: the installed version name, a feedback row that opens an email
 * chooser, and a privacy link that shows a bundled HTML page in a dialog. The view is inflated and
 * wired once, and later calls return the cached field. The click handlers call the public methods
 * sendFeedBack and showPrivacy, which need the fragment attached to an activity.
 */
package org.cynorix.appertizers.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.cynorix.appertizers.R;

public class SettingsFragment extends Fragment {

    private View rootView = null;
    private LinearLayout feedBackLayout;
    private TextView privacyTextView;
    private TextView versionNameTextView;

    public SettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and listener setup happen only on the first call, so the same views are kept
        // across recreations of the view.
        if (rootView==null) {
            rootView = inflater.inflate(R.layout.fragment_settings, container, false);
            versionNameTextView = (TextView) rootView.findViewById(R.id.versionNameTextView);

            // This fallback is shown if the package lookup throws.
            String versionName = "1.0";
            try {
                PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            versionNameTextView.setText(versionName);

            privacyTextView = (TextView) rootView.findViewById(R.id.privacyTextView);
            feedBackLayout = (LinearLayout) rootView.findViewById(R.id.feedbackLayout);

            setupActions();
        }
        return rootView;


    }

    private void setupActions() {

        feedBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedBack();
            }
        });

        privacyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacy();
            }
        });
    }


    public void sendFeedBack(){
        String subject = "FEED_BACK_" + getString(R.string.app_name);
        // ACTION_SENDTO with a mailto URI limits the choices to apps that handle email; the
        // subject starts with FEED_BACK_ followed by the app name.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + "support@app-mail.example"));

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT,"please write your valuable feedback here!\n");
        // The chooser lets the user pick an email app on each send.
        startActivity(Intent.createChooser(emailIntent,"Send email via.."));
    }

    public void showPrivacy(){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.privacy_policy));

        // The WebView loads privacy.html from the app's assets and becomes the whole body of the
        // dialog.
        WebView webView = new WebView(getActivity());
        webView.loadUrl("file:///android_asset/privacy.html");

        builder.setView(webView);
        // The single Close button only dismisses the dialog.
        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
