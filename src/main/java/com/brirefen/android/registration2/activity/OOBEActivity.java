package com.brirefen.android.registration2.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.brirefen.android.EchoApp;
import com.brirefen.android.Launcher;
import com.brirefen.android.R;
import com.brirefen.android.registration2.view.OOBEFlipper;
import com.brirefen.android.utils.Logger;
import com.brirefen.android.utils.UiUtils;
import com.brirefen.android.widget.EllipsizeAnimation;

/**
 * Screens that show after registration is finished.
 * <p/>
 */
public class OOBEActivity extends RegistrationActivity implements OOBEFlipper.ViewFlippedListener
{
    /**
     * Static fields
     */
    private static final int NOTIFICATION_ID = 0;

    private static final int NEXT_SCREEN_DELAY = 9000;

    private static final int MESSAGE_NEXT_SCREEN = 0;

    public static final String EXTRA_REGISTRATION_FINISHED = "registration_finished";

    public static final String ACTION_FINISH_REGISTRATION = "finish_registration";

    public static final String ACTION_REGISTRATION_FAILED = "registration_failed";

    /**
     * UI fields
     */
    private OOBEFlipper mFlipper;

    private RadioButton radio1;

    private RadioButton radio2;

    private RadioButton radio3;

    private Button buttonNext;

    private EllipsizeAnimation ellipsizeAnimation;

    private BroadcastReceiver finishRegistrationBroadcast = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (action.equals(ACTION_FINISH_REGISTRATION))
            {
                showGetStartedButton();

                /*
                 * If the app is in the foreground, don't show the
                 * notification.
                 */
                if (!EchoApp.getInstance().isTop())
                {
                    showNotification(context);
                }
            }

            if (action.equals(ACTION_REGISTRATION_FAILED))
            {
                finish();
            }
        }
    };

    /**
     * Handler that shows the next page
     */
    private Handler nextScreenHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            mFlipper.nextScreen();
        }
    };

    private void showGetStartedButton()
    {
        ellipsizeAnimation.stop();

        launchApp(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_oobe);

        mFlipper = (OOBEFlipper) findViewById(R.id.viewFlipper);
        mFlipper.setViewFlippedListener(this);

        radio1 = (RadioButton) findViewById(R.id.radio_1);
        radio2 = (RadioButton) findViewById(R.id.radio_2);
        radio3 = (RadioButton) findViewById(R.id.radio_3);

        buttonNext = (Button) findViewById(R.id.button_next);
        ellipsizeAnimation = new EllipsizeAnimation(buttonNext);
        ellipsizeAnimation.start();

        /*
         * Iterate over the fliper children and post 'next screen' messages to
         * the handler with the specific time delay.
         */
        for (int i = 1; i < mFlipper.getChildCount(); i++)
        {
            Message message = new Message();
            message.what = MESSAGE_NEXT_SCREEN;

            nextScreenHandler.sendMessageDelayed(message, i * NEXT_SCREEN_DELAY);
        }

        /*
         * Register receiver
         */
        IntentFilter signInFilter = new IntentFilter();
        signInFilter.addAction(ACTION_FINISH_REGISTRATION);
        signInFilter.addAction(ACTION_REGISTRATION_FAILED);
        registerReceiver(finishRegistrationBroadcast, signInFilter);

        /*
         * If the server registration is already done when start this activity,
         * just show the final button.
         */
        boolean registrationFinished = getIntent().getBooleanExtra(EXTRA_REGISTRATION_FINISHED, false);

        if (registrationFinished)
        {
            showGetStartedButton();
        }
        else
        {
            Logger.logAsync("NS_Registration_OOBE_Registering");
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        /*
         * Delete "registering waiting" notification, if any.
         */
        NotificationManager notMan = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notMan.cancel(NOTIFICATION_ID);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return mFlipper.onTouchEvent(event);
    }

    @Override
    public void onBackPressed()
    {
        /*
         * Move between registration screens till you reach the first one. On
         * press on back on the first screen, like any other OOBE screen, switch
         * to the Home screen.
         */
        if (mFlipper.getDisplayedChild() > 0)
        {
            mFlipper.previousScreen();
        }
        else
        {
            Intent setIntent = new Intent(Intent.ACTION_MAIN);
            setIntent.addCategory(Intent.CATEGORY_HOME);
            setIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(setIntent);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        nextScreenHandler.removeMessages(MESSAGE_NEXT_SCREEN);
        ellipsizeAnimation.stop();
        unregisterReceiver(finishRegistrationBroadcast);
    }

    /**
     * Checks the radio button that matches the shown screen
     */
    private void updateScreenIndicator(View view)
    {
        switch (view.getId())
        {
        case R.id.oobe_view1:
            radio1.setChecked(true);
            break;
        case R.id.oobe_view2:
            radio2.setChecked(true);
            break;
        case R.id.oobe_view3:
            radio3.setChecked(true);
            break;
        }
    }

    // *****************************************************************************************************************
    // ViewFlippedListener interface
    @Override
    public void onStartFlippingView()
    {
        // On start animation we don't know the view that will appear.
    }

    @Override
    public void onEndFlippingView()
    {
        updateScreenIndicator(mFlipper.getCurrentView());
    }

    public void launchApp(View view)
    {
        /*
         * Launch the app and finish this activity.
         */
        Logger.logAsync("Start_Using_Echoecho");

        Intent intent = new Intent(this, Launcher.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        finish();
    }

    /**
     * Shows a notification that the server registration is done. It is
     * shown when the app is not in the foreground.
     */
    public void showNotification(Context ctx)
    {
        Intent intent = new Intent(ctx, OOBEActivity.class);
        intent.putExtra(EXTRA_REGISTRATION_FINISHED, true);

        UiUtils.showNotification(getString(R.string.app_name), getString(R.string.notification_registration_finished),
                NOTIFICATION_ID, intent);
    }
}
