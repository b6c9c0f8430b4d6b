/*
 * A RelativeLayout title bar whose child views (back, settings and unread buttons, title image and
 * text, middle area) come from its layout and are found by id. setupTitle must run after the
 * children exist and before updateUnreadEvents or setMiddleView, because it caches the views those
 * methods use. It also makes the back button call the activity's onBackPressed and the unread
 * badge open UnreadEventsActivity. The hide and set methods return this so calls can be chained,
 * and onResume and onPause are meant to be forwarded from the host activity.
 */
package com.brirefen.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirefen.android.R;
import com.brirefen.android.ui.popup.UnreadEventsActivity;
import com.brirefen.android.utils.EchoCache;

public class TitleBar extends RelativeLayout {

    public static final int TO_LEFT_OF_TITLE = 0;
    public static final int TO_RIGHT_OF_TITLE = 3;

    protected TextView unreadCountView;
    protected RelativeLayout middleLayout;
    protected TextView titleTextView;

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleBar(Context context) {
        super(context);
    }

    /**
     * The views are cached first because setupUnreadButton and updateUnreadEvents both use
     * unreadCountView.
     */
    public TitleBar setupTitle(final Activity activity) {
        unreadCountView = (TextView) findViewById(R.id.unread_count);
        middleLayout = (RelativeLayout) findViewById(R.id.title_middle);
        titleTextView = (TextView) findViewById(R.id.title_text);
        setupBackButton(activity);
        setupUnreadButton(activity);
        updateUnreadEvents();
        return this;
    }

    public void onResume() {
        setButtonEnabled(true);
    }

    /**
     * Disables the back, unread and settings buttons so taps are ignored while the activity is
     * paused; onResume enables them again.
     */
    public void onPause() {
        setButtonEnabled(false);
    }

    public TitleBar hideBackButton() {
        findViewById(R.id.back_btn).setVisibility(GONE);
        findViewById(R.id.back_btn_separator).setVisibility(GONE);
        return this;
    }

    public TitleBar hideSettingsBtn() {
        findViewById(R.id.settings_btn).setVisibility(View.GONE);
        findViewById(R.id.settings_btn_separator).setVisibility(View.GONE);
        return this;
    }

    public TitleBar hideUnreadEventsBtn() {
        findViewById(R.id.unread_count).setVisibility(View.GONE);
        return this;
    }

    public Button getSettingsBtn() {
        return (Button) findViewById(R.id.settings_btn);
    }

    public TitleBar setTitleTextView(int textResId) {
        String text = getContext().getString(textResId);
        return setTitleText(text);
    }

    /**
     * Looks views up by id rather than through titleTextView, so it also works before setupTitle.
     * The title image is hidden so the text takes its place.
     */
    public TitleBar setTitleText(String titleText) {
        findViewById(R.id.title_image).setVisibility(View.GONE);

        TextView textView = (TextView) findViewById(R.id.title_text);
        textView.setVisibility(View.VISIBLE);
        textView.setText(titleText);

        return this;
    }

    /**
     * A count of zero hides the badge; otherwise it shows the number, for example 3 as "3".
     */
    public void updateUnreadEvents() {
        int unreadCount = EchoCache.getInstance().getUnreadEventsCount();
        if (unreadCount == 0) {
            unreadCountView.setVisibility(View.GONE);
        } else {
            unreadCountView.setVisibility(View.VISIBLE);
            unreadCountView.setText(Integer.toString(unreadCount));
        }
    }

    public void setupSettingsButton(OnClickListener onClickListener) {
        findViewById(R.id.settings_btn).setOnClickListener(onClickListener);
    }

    /**
     * Despite the parameter names, any pair of button and separator ids can be shown or hidden
     * together.
     */
    public void setButtonVisibility(int leftButtonId, int leftSeparatorId, int visibility) {
        findViewById(leftButtonId).setVisibility(visibility);
        findViewById(leftSeparatorId).setVisibility(visibility);
    }

    /**
     * Replaces whatever the middle area held before and makes the area visible.
     */
    public void setMiddleView(View view) {
        middleLayout.setVisibility(RelativeLayout.VISIBLE);
        middleLayout.removeAllViews();
        middleLayout.addView(view);
    }

    private void setupBackButton(final Activity activity) {
        findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
    }

    private void setupUnreadButton(final Activity activity) {
        unreadCountView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, UnreadEventsActivity.class));
                // Called right after startActivity so the new screen uses the custom enter and
                // exit animations.
                activity.overridePendingTransition(R.anim.top_in, R.anim.splashfadeout);
            }
        });
    }

    private void setButtonEnabled(boolean enabled) {
        findViewById(R.id.back_btn).setEnabled(enabled);
        findViewById(R.id.unread_count).setEnabled(enabled);
        findViewById(R.id.settings_btn).setEnabled(enabled);
    }
}
