/*
 * Runs the send-SMS registration step: a tap on continue hides the button, shows progress,
 * registers two broadcast receivers built with this activity and sends the registration SMS after
 * a one-second delay on a background thread. The activity offers confirmRegistration, onError,
 * setRegistrationTypeBean and finishRegistration for the later steps. finishRegistration returns
 * the bean with RESULT_OK under the same extra key that ProfileActivity's
 * finishServerRegistration(Intent) reads. onDestroy unregisters the receivers if they were
 * registered.
 */
package com.brirefen.android.registration2.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.brirefen.android.R;
import com.brirefen.android.c2dm.RegisterPushTokenBroadcastReceiver;
import com.brirefen.android.client.EchoRegistrationClient;
import com.brirefen.android.registration.receivers.RegistrationGetNumberBroadcastReceiver;
import com.brirefen.android.registration.utils.RegistrationUtils;
import com.brirefen.android.registration2.model.RegistrationTypeBean;

public class SendSmsActivity extends RegistrationActivity {

    public static final int ERROR_CODE_SMS_SEND_FAILED = 1;
    public static final int ERROR_CODE_REGISTRATION_CONFIRM_FAILED = 2;

    public static final String EXTRA_REGISTRATION_BEAN = "registration_bean";

    private RegisterPushTokenBroadcastReceiver mReceiver;
    private RegistrationGetNumberBroadcastReceiver mRegistrationGetNumberReceiver;

    private RegistrationTypeBean mRegistrationTypeBean;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // The starting intent must carry extras holding the bean; getExtras() is not null-checked.
        mRegistrationTypeBean = (RegistrationTypeBean) extras.getSerializable(EXTRA_REGISTRATION_BEAN);

        setContentView(R.layout.registration_send_sms);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    }

    public void nextStep(View view) {
        // Hiding the button stops a second tap, which would register a second pair of receivers,
        // since startRegistration does not unregister earlier ones.
        view.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        startRegistration();
    }

    private void startRegistration() {
        IntentFilter entryFilter = new IntentFilter();
        entryFilter.addAction("com.brirefen.android.SMS_SENT");
        entryFilter.addAction("com.google.android.c2dm.intent.RECEIVE");
        // Broadcasts carrying categories outside this filter do not match it.
        entryFilter.addCategory("com.brirefen.android");
        mReceiver = new RegisterPushTokenBroadcastReceiver(this);
        registerReceiver(mReceiver, entryFilter);

        IntentFilter filter = new IntentFilter();
        filter.addAction("echoecho.registration.get.number.2.finished.action");
        filter.addAction("echoecho.registration.unexpected.error.action");
        filter.addAction("echoecho.set.avatar.finished.action");
        mRegistrationGetNumberReceiver = new RegistrationGetNumberBroadcastReceiver(this);
        registerReceiver(mRegistrationGetNumberReceiver, filter);

        // continue registration
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Short pause before sending; an interrupt ends the wait early and the SMS is
                    // still sent.
                    Thread.sleep(1000);
                }
                catch (InterruptedException e) {
                }
                RegistrationUtils.sendSMS(SendSmsActivity.this, mRegistrationTypeBean.getMobileNumber(),
                        mRegistrationTypeBean.getMessage());
            }
        }).start();
    }

    /**
     * Only code 1 shows a dialog: Try again just closes it, and cancelling it closes the screen.
     * Other codes are ignored.
     */
    public void onError(int errorCode) {
        switch (errorCode) {
            case ERROR_CODE_SMS_SEND_FAILED: {
                new AlertDialog.Builder(this).setIcon(R.drawable.ic_popup)
                        .setTitle(R.string.echoecho)
                        .setMessage(R.string.registration_error_no_signal_msg)
                        .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                finish();
                            }
                        }).show();
                break;
            }
            default:
                break;
        }
    }

    public void setRegistrationTypeBean(RegistrationTypeBean registrationTypeBean) {
        mRegistrationTypeBean = registrationTypeBean;
    }

    public void confirmRegistration() {
        EchoRegistrationClient.getInstance().registrationGetNumberInvoke(mRegistrationTypeBean);
    }

    public void finishRegistration() {

        // The bean goes back as the result under EXTRA_REGISTRATION_BEAN, so the caller can read
        // the numbers, push token and code it collected.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_REGISTRATION_BEAN, mRegistrationTypeBean);
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    protected void onDestroy() {

        // Null checks are needed because the receivers are created only once nextStep has run.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }

        if (mRegistrationGetNumberReceiver != null) {
            unregisterReceiver(mRegistrationGetNumberReceiver);
        }

        super.onDestroy();
    }
}
