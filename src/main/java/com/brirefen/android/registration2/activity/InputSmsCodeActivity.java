/*
 * Collects the confirmation code for the number chosen on the previous screen and runs signup
 * through SignupBroadcastReceiver. onCreate saves the country code and number to Profile,
 * registers the signup and SMS receivers, and starts a first signup with an empty password. A
 * typed code goes through next(View) to next(RegistrationTypeBean), which locks the controls and
 * starts signup again with the code. The signup receiver reports back through onError or
 * finishRegistration, and finishRegistration returns the bean to the caller with RESULT_OK.
 * onDestroy cancels the signup task and unregisters both receivers.
 */
package com.brirefen.android.registration2.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.brirefen.android.Profile;
import com.brirefen.android.R;
import com.brirefen.android.client.EchoRegistrationClient;
import com.brirefen.android.registration.receivers.SignupBroadcastReceiver;
import com.brirefen.android.registration.receivers.SmsReceiver;
import com.brirefen.android.registration2.model.RegistrationTypeBean;
import com.brirefen.android.utils.Logger;

public class InputSmsCodeActivity extends RegistrationActivity
{
    public static final String EXTRA_REGISTRATION_BEAN = "registration_bean";

    /**
     * Error codes
     */
    public static final int ERROR_CODE_INVALID_CODE = 0;

    /**
     * onError handles this code the same way as an invalid code.
     */
    public static final int ERROR_UNEXPECTED_CODE = 1;

    /**
     * onError has no case for this value, so passing it changes nothing.
     */
    public static final int ERROR_SMS_REQUEST_TIMEOUT = 2;

    /**
     * Misc
     */
    private RegistrationTypeBean mRegistrationTypeBean;

    private Button callbackButton;

    // UI fields
    private EditText mCodeInput;

    /**
     * Broadcast receivers
     */
    // Receives when the sms are received.
    private SmsReceiver mSmsBroadcastReceiver;

    // Receives registration actions from the calls to the server.
    private SignupBroadcastReceiver mSignupBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_code);

        // Holds the number and country code set by InputNumberActivity; signup and the callback
        // request both use it.
        mRegistrationTypeBean = (RegistrationTypeBean) getIntent().getSerializableExtra(EXTRA_REGISTRATION_BEAN);

        /*
         * Intialize UI fields
         */
        mCodeInput = (EditText) findViewById(R.id.smsCode);

        // Show the keyboard and clear the hint when the code field gets focus
        mCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean focused)
            {
                if (focused)
                {
                    InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Forces the soft keyboard up as soon as the field gains focus.
                    inputMgr.showSoftInput(view, InputMethodManager.SHOW_FORCED);
                    mCodeInput.setHint("");
                }
                else
                {
                    // Restores the example hint whenever the field loses focus, because focus
                    // clears it.
                    mCodeInput.setHint("e.g. pat123");
                }

                if (focused)
                {
                    logEnterCode();
                }
            }
        });

        callbackButton = (Button) findViewById(R.id.callback_btn);
        // Hidden at first; the delayed message below shows it 15 seconds after onCreate.
        callbackButton.setVisibility(View.INVISIBLE);

        // Set configuration.
        Profile.setCountryCode(mRegistrationTypeBean.getMyCountryCode());
        // Saved before signup starts, so Profile already holds the number during the signup calls.
        Profile.setPhoneNumber(mRegistrationTypeBean.getMyNumber());
        Profile.save();

        /*
         * Initialize broadcast receivers that handle
         * registration.finished.action and receive sms intent filters
         */
        if (mSignupBroadcastReceiver == null)
        {
            // The receiver keeps a reference to this activity, so it can call onError, next and
            // finishRegistration.
            mSignupBroadcastReceiver = new SignupBroadcastReceiver(this);

            IntentFilter signInFilter = new IntentFilter();
            signInFilter.addAction("echoecho.registration.profile.finished.action");
            signInFilter.addAction("echoecho.request.finished.action");
            signInFilter.addAction("echoecho.set.android.token.finished.action");
            signInFilter.addAction("echoecho.set.sms.name.finished.action");
            signInFilter.addAction("echoecho.set.avatar.finished.action");
            signInFilter.addAction("echoecho.registration.unexpected.error.action");
            // Listens for the completion and error actions of each signup step.
            registerReceiver(mSignupBroadcastReceiver, signInFilter);
        }

        if (mSmsBroadcastReceiver == null)
        {
            mSmsBroadcastReceiver = new SmsReceiver();
            IntentFilter smsFilter = new IntentFilter();
            smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
            // Catches incoming SMS while this screen is alive.
            registerReceiver(mSmsBroadcastReceiver, smsFilter);
        }

        // Runs after both receivers are registered, so no broadcast from signup is missed.
        signup();

        // After 15sec we show the button to request a callback
        Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                callbackButton.setVisibility(View.VISIBLE);
            }
        };

        // 15000 ms, counted from onCreate.
        handler.sendEmptyMessageDelayed(0, 15000);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Re-enables the input and Done button, which next(RegistrationTypeBean) disables,
        // whenever the screen comes back to the foreground.
        setControlsEnabled(true);
    }

    private void signup()
    {
        // Clears any stored password, so this first signup call runs without a code.
        Profile.setPassword("");
        mSignupBroadcastReceiver.startSignup(mRegistrationTypeBean);
    }

    public void next(View view)
    {
        // Get parts
        String password = mCodeInput.getText().toString().trim().toLowerCase();
        // The code is trimmed and lowercased first, so "  Pat123 " becomes "pat123". Only an empty
        // result is rejected.
        if (!validateInput(password))
            onError(ERROR_CODE_INVALID_CODE);
        else
        {
            // Save password.
            mRegistrationTypeBean.setCode(password);
            // Stored in both the bean and Profile, because the bean goes back to the caller and
            // Profile is saved by that caller.
            Profile.setPassword(password);
            next(mRegistrationTypeBean);
        }
    }

    public void logEnterCode()
    {
        Logger.logAsync("OS_Registration_Enter_Code");
    }

    public void next(RegistrationTypeBean registrationTypeBean)
    {
        // Disables Done and the field to block another submit while signup runs; onError and
        // onResume enable them again.
        findViewById(R.id.button_done).setEnabled(false);

        String code = registrationTypeBean.getCode();
        // Also shows a code that arrives from the signup receiver rather than from typing.
        mCodeInput.setText(code);
        mCodeInput.setEnabled(false);

        // The same receiver runs signup again, now with the code in the bean.
        mSignupBroadcastReceiver.startSignup(registrationTypeBean);
    }

    public void previous(View view)
    {
        // Finish this activity.
        setResult(RESULT_CANCELED);
        // RESULT_CANCELED makes InputNumberActivity skip finishing and stay open.
        finish();
    }

    @Override
    public void onBackPressed()
    {
        // Back always cancels, so it behaves like the previous button.
        previous(null);
    }

    /**
     * Receives error notifications from the broadcast receiver and responds
     * appropriately.
     */
    public void onError(int error)
    {
        // Both handled errors unlock the controls and shake the emptied field.
        switch (error)
        {
        case ERROR_CODE_INVALID_CODE:
            setControlsEnabled(true);
            shakeInput();
            break;

        case ERROR_UNEXPECTED_CODE:
            setControlsEnabled(true);
            shakeInput();
            break;
        }
    }

    /**
     * Validate the input
     */
    private boolean validateInput(String str)
    {
        // Accepts any non-empty string; the code format is not checked.
        return !TextUtils.isEmpty(str);
    }

    /**
     * Enable/disable control according to parameter
     */
    private void setControlsEnabled(boolean value)
    {
        mCodeInput.setEnabled(value);
        findViewById(R.id.button_done).setEnabled(value);
    }

    private void shakeInput()
    {
        // Clears the rejected code before the shake, so the user types again from empty.
        mCodeInput.getText().clear();
        Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        mCodeInput.startAnimation(shake);
        findViewById(R.id.button_done).setEnabled(true);
    }

    /**
     * Receives successful notification of from the server and returns back to
     * the parent intent.
     */
    public void finishRegistration(RegistrationTypeBean registrationTypeBean)
    {
        // Log
        Logger.logAsync("OS_Registration_Done");

        // Return result
        Intent intent = new Intent();
        // Uses the key InputNumberActivity reads in finishSMSRegistration.
        intent.putExtra(InputNumberActivity.EXTRA_REGISTRATION_BEAN, registrationTypeBean);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void requestCallback(final View view)
    {
        // Disable button for 10 sec.
        view.setEnabled(false);
        // The text and enabled state change back when the delayed message below is handled.
        callbackButton.setText(R.string.registration_callback_requested);
        Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                view.setEnabled(true);
                callbackButton.setText(R.string.registration_callback_btn);
            }
        };

        // The tapped view is re-enabled after 10000 ms.
        handler.sendEmptyMessageDelayed(0, 10000);

        // Asks the server for a callback with the same bean used for signup.
        EchoRegistrationClient.getInstance().registrationRequestCall(mRegistrationTypeBean);
        Logger.logAsync("OS_Registration_Receive_code_by_phone");
    }

    @Override
    protected void onDestroy()
    {
        if (mSignupBroadcastReceiver != null)
        {
            // Cancels the running signup task before unregistering, so it cannot report to a
            // destroyed activity.
            mSignupBroadcastReceiver.cancelTask();
            unregisterReceiver(mSignupBroadcastReceiver);
        }

        if (mSmsBroadcastReceiver != null)
        {
            unregisterReceiver(mSmsBroadcastReceiver);
        }

        super.onDestroy();
    }

}
