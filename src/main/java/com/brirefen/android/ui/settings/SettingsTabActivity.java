/*
 * Tab container for the settings area, with a Profile tab hosting ProfileActivity and a Help tab
 * hosting HelpActivity. The inherited title bar starts invisible and fades in through a handler
 * message 300 ms after creation. A back press fades it out and finishes the activity only when
 * that animation ends. finish itself swaps in a bottom_out exit transition.
 */
package com.brirefen.android.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;
import android.widget.TextView;

import com.brirefen.android.R;
import com.brirefen.android.ui.EchoTabActivity;
import com.brirefen.android.utils.UiUtils;
import com.brirefen.android.widget.TitleBar;

public class SettingsTabActivity extends EchoTabActivity {

    /**
     * These tag strings serve both as tab identifiers and as the visible tab labels (see
     * createTab).
     */
    private static final String TAG_PROFILE = "Profile";
    private static final String TAG_HELP = "Help";
    /**
     * Any message fades the title bar in; onCreate only sends one, delayed by 300 ms. Fill-after
     * keeps the end state instead of snapping back.
     */
    private Handler activityAnimationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Animation inAnim = AnimationUtils.loadAnimation(SettingsTabActivity.this, R.anim.fade_in);
            inAnim.setFillAfter(true);
            titleBar.startAnimation(inAnim);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_tab_activity);

        // Set initial data.
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        // titleBar is not declared in this class, so it is inherited from EchoTabActivity; it must
        // be assigned here before the handler message fires.
        titleBar.setupTitle(this);
        titleBar.setTitleTextView(R.string.settings_title).hideSettingsBtn();

        // Get the reference for the TabHost.

        final TabHost host = getTabHost();

        // Load the Tab for the profile

        TabHost.TabSpec profileTab = host
                .newTabSpec(TAG_PROFILE)
                .setIndicator(createTab(TAG_PROFILE))
                .setContent(new Intent(this, ProfileActivity.class));
        // Tabs appear in the order they are added: Profile first, then Help.
        host.addTab(profileTab);

        TabHost.TabSpec echo_trackerTab = host
                .newTabSpec(TAG_HELP)
                .setIndicator(createTab(TAG_HELP))
                .setContent(new Intent(this, HelpActivity.class));

        host.addTab(echo_trackerTab);

        // Hidden at first so it only appears through the delayed fade-in.
        titleBar.setVisibility(View.INVISIBLE);
        activityAnimationHandler.sendEmptyMessageDelayed(0, 300);
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after finish so that closing uses the bottom_out animation, with no enter
        // animation for the screen below.
        overridePendingTransition(0, R.anim.bottom_out);
    }

    @Override
    public void onBackPressed() {
        // Does not call super.onBackPressed. Fill-after keeps the bar faded out until finish runs.
        Animation fadeAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        fadeAnim.setFillAfter(true);
        titleBar.startAnimation(fadeAnim);
        // Finishing waits for the fade-out to end, so the bar does not vanish mid-animation.
        UiUtils.onAnimationEnd(fadeAnim, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                finish();
            }
        });
    }

    private View createTab(final String tabTag) {
        // Inflates the tab indicator layout and labels it with the raw tag text.
        View tabview = getLayoutInflater().inflate(R.layout.settings_tab, null);
        TextView tabTitle = (TextView) tabview.findViewById(R.id.tab_text);
        tabTitle.setText(tabTag);
        return tabview;
    }
}
