/*
 * Picks the first screen from the saved profile name and, on first run, drives the registration
 * handshake. A worker thread checks whether the server is reachable and posts the result to a
 * main-thread Handler. On success, the handler registers a C2DM registration receiver and requests
 * a push id. onPushTokenReceived then fills a RegistrationTypeBean, registers a receiver for the
 * type-check broadcasts and starts the check, and showNextStep routes on its result. Each failure
 * opens one retry dialog, and Retry restarts the sequence from the reachability check.
 */
package com.brirefen.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.brirefen.android.c2dm.RegisterPushTokenBroadcastReceiver;
import com.brirefen.android.client.EchoRegistrationClient;
import com.brirefen.android.registration.receivers.RegistrationTypeCheckBroadcastReceiver;
import com.brirefen.android.registration.utils.RegistrationUtils;
import com.brirefen.android.registration2.activity.ProfileActivity;
import com.brirefen.android.registration2.model.RegistrationTypeBean;
import com.brirefen.android.ui.friends.FriendsFindActivity;
import com.brirefen.android.utils.EchoCache;
import com.brirefen.android.utils.Logger;
import com.localytics.android.LocalyticsSession;

/**
 * Startup activity: opens the map for a known profile, otherwise
 * shows the splash screen and starts the registration.
 */
public class Launcher extends Activity {
    public static final String LOCALITYCS_API_KEY = "YOUR_LOCALYTICS_API_KEY";
    /**
     * These codes select the message that onError shows.
     */
    public static final int ERROR_CODE_NO_INTERNET = 0;
    public static final int ERROR_CODE_PUSH_REGISTRATION_FAILED = 1;
    public static final int ERROR_UNEXPECTED = 2;
    public static final String EXTRA_DATA = "data";

    private static final int REQUEST_START_ACTIVITY = 1;

    private LocalyticsSession localyticsSession;
    private RegisterPushTokenBroadcastReceiver pushRegistrationReceiver;
    private RegistrationTypeCheckBroadcastReceiver registrationTypeCheckReceiver;
    private RegistrationTypeBean mRegistrationTypeBean = new RegistrationTypeBean();
    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * the UI and register receivers.
     */
    private Handler isServerReachableHandler = new Handler() {
        public void handleMessage(Message msg) {
            // A result that comes after the splash screen was left is dropped.
            if (isFinishing()) {
                return;
            }
            // The worker thread always sets obj to a Boolean, so this cast and unboxing do not
            // fail for messages from startRegistration.
            boolean isReachable = (Boolean) msg.obj;
            if (!isReachable) {
                onError(ERROR_CODE_NO_INTERNET);
            } else {
                // Registered only once, so a retry from the error dialog reuses the existing
                // receiver instead of registering a second one.
                if (pushRegistrationReceiver == null) {
                    pushRegistrationReceiver = new RegisterPushTokenBroadcastReceiver(Launcher.this);
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("com.google.android.c2dm.intent.REGISTRATION");
                    intentFilter.addCategory("com.brirefen.android");
                    registerReceiver(pushRegistrationReceiver, intentFilter);
                }
                RegistrationUtils.startC2DMIDRequestService(Launcher.this);
            }
        }
        ;
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Opened and uploaded once here; onResume opens the session again and onPause closes it
        // and then uploads.
        localyticsSession = new LocalyticsSession(Launcher.this, Launcher.LOCALITYCS_API_KEY);
        localyticsSession.open();
        localyticsSession.upload();

        // No profile yet means first run:
        // show the splash activity and start the registration/login process
        if (TextUtils.isEmpty(Profile.getProfileName())) {
            setContentView(R.layout.splash_activity);
            View gradientView = findViewById(R.id.splash_gradient);
            // Moves the view horizontally from -0.7 to +0.7 of its own width with no vertical
            // offset. Over 3000 ms at a linear rate, repeated forever, this makes the gradient
            // sweep across the splash screen.
            Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.7f, Animation.RELATIVE_TO_SELF, 0.7f,
                    Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
            anim.setDuration(3000);
            anim.setRepeatCount(Animation.INFINITE);
            anim.setInterpolator(new LinearInterpolator());
            gradientView.startAnimation(anim);

            startRegistration();
        } else {
            // For a returning user, the cache is loaded before the map activity starts, so the map
            // opens with cached data.
            EchoCache.getInstance().load();
            openMap();
        }
    }

    protected void onResume() {
        super.onResume();
        if (localyticsSession != null) {
            localyticsSession.open();
        }
    }

    protected void onPause() {
        if (localyticsSession != null) {
            localyticsSession.close();
            localyticsSession.upload();
        }
        super.onPause();
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * The reachability check runs off the main thread, which Android does not allow to block on
     * network I/O. A log token is requested only when the server answered.
     */
    private void startRegistration() {
        new Thread(new Runnable() {
            public void run() {
                Message msg = new Message();
                boolean isReachable = RegistrationUtils.isServerReachable();
                if (isReachable) {
                    Logger.requestLogToken();
                }
                msg.obj = isReachable;
                isServerReachableHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * A null token shows the push-failure dialog. Otherwise the device MCC and the token go into
     * the bean, the type-check receiver is registered once for its finished and error actions, and
     * the client sends the check request.
     */
    public void onPushTokenReceived(String pushToken) {
        if (pushToken == null) {
            onError(ERROR_CODE_PUSH_REGISTRATION_FAILED);
        } else {
            mRegistrationTypeBean.setMcc(RegistrationUtils.getMCC(getApplicationContext()));
            mRegistrationTypeBean.setPushToken(pushToken);
            if (registrationTypeCheckReceiver == null) {
                registrationTypeCheckReceiver = new RegistrationTypeCheckBroadcastReceiver(Launcher.this);
                IntentFilter filter = new IntentFilter();
                filter.addAction("echoecho.registration.type.check.finished.action");
                filter.addAction("echoecho.registration.unexpected.error.action");
                registerReceiver(registrationTypeCheckReceiver, filter);
            }
            EchoRegistrationClient.getInstance().registrationTypeCheckInvoke(mRegistrationTypeBean);
        }
    }

    /**
     * Both receivers are registered lazily, so each is unregistered only if that step of the flow
     * was reached.
     */
    protected void onDestroy() {
        if (pushRegistrationReceiver != null) {
            unregisterReceiver(pushRegistrationReceiver);
        }
        if (registrationTypeCheckReceiver != null) {
            unregisterReceiver(registrationTypeCheckReceiver);
            registrationTypeCheckReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Any code other than the two named ones, including ERROR_UNEXPECTED, shows the generic
     * message. Retry runs the whole sequence again from the reachability check; Cancel closes the
     * launcher.
     */
    public void onError(int errorCode) {
        String errorTitle = getString(R.string.echoecho);
        String retry = getString(R.string.retry);
        String cancel = getString(R.string.cancel);

        String errorMsg;
        switch (errorCode) {
            case ERROR_CODE_NO_INTERNET:
                errorMsg = getString(R.string.registration_error_no_internet);
                break;
            case ERROR_CODE_PUSH_REGISTRATION_FAILED:
                errorMsg = getString(R.string.registration_error_no_push);
                break;
            default:
                errorMsg = getString(R.string.registration_error_unknown);
                break;
        }

        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(errorTitle).setMessage(errorMsg).setPositiveButton(retry,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startRegistration();
                    }
                }).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                finish();
            }
        }).setIcon(R.drawable.ic_popup).show();
    }

    /**
     * A registration type of -1 is reported as no internet. Any other value sends the bean on to
     * ProfileActivity, and the launcher finishes so Back does not return to the splash screen.
     */
    public void showNextStep(RegistrationTypeBean registrationTypeBean) {
        switch (registrationTypeBean.getRegistrationType()) {
            case -1:
                onError(ERROR_CODE_NO_INTERNET);
                break;

            default:
                Intent intent = new Intent(Launcher.this, ProfileActivity.class);
                intent.putExtra("registration_bean", registrationTypeBean);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Forwards the launching intent's extras, action and type. Its data URI is passed as an extra
     * under EXTRA_DATA rather than as the new intent's data. CLEAR_TOP together with finish leaves
     * the map as the visible entry point.
     */
    private void openMap() {
        Intent intent = new Intent(this, FriendsFindActivity.class);
        if (getIntent().getExtras() != null)
            intent.putExtras(getIntent().getExtras());
        if (getIntent().getData() != null)
            intent.putExtra(EXTRA_DATA, getIntent().getData());
        intent.setAction(getIntent().getAction());
        intent.setType(getIntent().getType());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
