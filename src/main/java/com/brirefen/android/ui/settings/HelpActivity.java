/*
 * Help screen that shows the app version and turns feedback rows into outside actions. Three rows
 * open an email composer with a preset subject and body plus a device-info block. One row opens a
 * store page built from a URL prefix and the package name, and one opens a legal page URL.
 * onCreate reads the version into appVersion, which sendEmail later puts in the device info, so
 * sendEmail relies on onCreate having run first.
 */
package com.brirefen.android.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brirefen.android.R;

public class HelpActivity extends Activity implements View.OnClickListener {

    /**
     * Read in onCreate and used in the email device info; stays empty if the package lookup fails.
     */
    private String appVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.help_activity);

        TextView appVersionTextView = (TextView) findViewById(R.id.feedback_app_version);
        // The empty default means a failed lookup shows just "v.".
        appVersion = "";
        try {
            // Looks up this app's own package, so the name should always resolve.
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Will never happen
        }
        appVersionTextView.setText("v." + appVersion);

        // Register views with onClicks
        findViewById(R.id.feedback_help).setOnClickListener(this);
        findViewById(R.id.feedback_questions).setOnClickListener(this);
        findViewById(R.id.feedback_bug).setOnClickListener(this);
        findViewById(R.id.feedback_rate).setOnClickListener(this);
        findViewById(R.id.feedback_recommend).setOnClickListener(this);
        findViewById(R.id.feedback_follow).setOnClickListener(this);
        findViewById(R.id.feedback_policy).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.feedback_help:
                sendEmail(getString(R.string.feedback_subject_help), getString(R.string.feedback_body_help));
                break;
            case R.id.feedback_questions:
                sendEmail(getString(R.string.feedback_subject_questions),
                        getString(R.string.feedback_body_questions));
                break;
            case R.id.feedback_bug:
                sendEmail(getString(R.string.feedback_subject_bugs), getString(R.string.feedback_body_bugs));
                break;
            case R.id.feedback_rate:
                // The package name is appended to the URL prefix from resources, so the store page
                // is the one for this installed package.
                String marketUrl = getString(R.string.app_marlet_url) + getPackageName();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
                break;
            case R.id.feedback_policy:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.feedback_legal_url))));
                break;
        }
    }

    /**
     * Builds an ACTION_SEND intent addressed to the single feedback address. EXTRA_EMAIL takes an
     * array even for one recipient.
     */
    private void sendEmail(String subject, String body) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getString(R.string.feedback_email)});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        String deviceInfo = getString(R.string.feedback_body_device_info);
        // The format string receives the device model, the OS release and the app version, in that
        // order.
        deviceInfo = String.format(deviceInfo, Build.MODEL, Build.VERSION.RELEASE, appVersion);
        // Three line breaks separate the user's part of the body from the device-info block.
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body + "\n\n\n" + deviceInfo);
        startActivity(emailIntent);
    }

}
