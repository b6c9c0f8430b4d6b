/*
 * Screen where the user enters the sign-up code. onCreate reads the registration bean from the
 * intent extras, stores its country code and number in Profile, registers the sign-up and SMS
 * receivers, and sends the first sign-up request. next(View) checks the typed code, stores it in
 * the bean and Profile, and passes the bean to next(RegistrationTypeBean), which locks the input
 * and sends sign-up again; onError unlocks and clears the input for another try.
 * finishRegistration returns the bean to the caller with RESULT_OK, previous and the back key
 * return RESULT_CANCELED, and onDestroy cancels the pending task and unregisters both receivers.
 */
package com.brirefen.android.registration.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.brirefen.android.Profile;
import com.brirefen.android.R;
import com.brirefen.android.registration.receivers.SignupBroadcastReceiver;
import com.brirefen.android.registration.receivers.SmsReceiver;
import com.brirefen.android.registration2.model.RegistrationTypeBean;

/**
 * Here user inputs a code that was sent to him/her over SMS
 */
public class RegistrationInputCodeActivity extends Activity {

    /**
     * Invalid code error code
     */
    public static final int ERROR_CODE_INVALID_CODE = 0;

    /**
     * Unexpected error code
     */
    public static final int ERROR_UNEXPECTED_CODE = 1;
    
    /**
     * SMS request timeout error code
     */
    final public static int ERROR_SMS_REQUEST_TIMEOUT = 2;

    /**
     * Key of extra that contains registration bean in it
     */
    public static final String EXTRA_REGISTRATION_BEAN = "extra_registration_bean";

    private RegistrationTypeBean mRegistrationBean;

    private SignupBroadcastReceiver mSignupBroadcastReceiver;

    private EditText mCodeInput;

    private SmsReceiver mSmsBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.registration_input_code);

        // The starting intent must carry EXTRA_REGISTRATION_BEAN; without extras getExtras() is
        // null and onCreate throws.
        mRegistrationBean = (RegistrationTypeBean) getIntent().getExtras().getSerializable(EXTRA_REGISTRATION_BEAN);
        mCodeInput = (EditText) findViewById(R.id.codeEditText);

        // Persisted at once, before any request, so the number stays stored whether the user later
        // finishes or cancels.
        Profile.setCountryCode(mRegistrationBean.getMyCountryCode());
        Profile.setPhoneNumber(mRegistrationBean.getMyNumber());
        Profile.save();

        // Receivers are registered only while their fields are null, and onDestroy unregisters
        // whichever fields are non-null.
        if (mSignupBroadcastReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("echoecho.registration.profile.finished.action");
            intentFilter.addAction("echoecho.request.finished.action");
            intentFilter.addAction("echoecho.set.android.token.finished.action");
            intentFilter.addAction("echoecho.set.sms.name.finished.action");
            intentFilter.addAction("echoecho.registration.unexpected.error.action");
            registerReceiver(mSignupBroadcastReceiver, intentFilter);
        }

        if(mSmsBroadcastReceiver == null){
            mSmsBroadcastReceiver = new SmsReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
            registerReceiver(mSmsBroadcastReceiver, intentFilter);
        }
        
        signup();
    }

    /**
     * Sends sign up request
     */
    private void signup() {
        // The stored password is reset to an empty string before the first request; next(View)
        // later replaces it with the entered code.
        Profile.setPassword("");
        mSignupBroadcastReceiver.startSignup(mRegistrationBean);
    }

    /**
     * Switches to next screen
     */
    public void next(View view) {
        // Trimming and lowercasing turn input such as " ABC123 " into "abc123", which then passes
        // validateInput.
        String code = mCodeInput.getText().toString().trim().toLowerCase();
        if (!validateInput(code)) {
            this.onError(ERROR_CODE_INVALID_CODE);
        } else {
            mRegistrationBean.setCode(code);
            Profile.setPassword(code);
            next(mRegistrationBean);
        }
    }

    /**
     * Switches to screen, that is one step after current one
     * 
     * @param registrationBean
     */
    public void next(RegistrationTypeBean registrationBean) {
    	// Shows the bean's code in the field and disables it so it cannot be edited while the
    	// request runs; only onError re-enables the controls.
    	String code = registrationBean.getCode();
    	mCodeInput.setText(code);
    	mCodeInput.setEnabled(false);
    	mSignupBroadcastReceiver.startSignup(registrationBean);
    }
    
    /**
     * Returns to the previous screen
     */
    public void previous(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        previous(null);
    }

    /**
     * Handles error
     * 
     * @param errorCode
     */
    public void onError(int errorCode) {
        // Both handled codes re-enable the controls and clear and shake the input; any other code,
        // including ERROR_SMS_REQUEST_TIMEOUT, does nothing.
        switch (errorCode) {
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
     * Validates input
     * 
     * @param input
     * @return boolean
     */
    private boolean validateInput(final String input) {
        // String.matches needs the whole string to fit, so only three letters followed by three
        // digits pass: "abc123" is valid, "ab1234" and "abc12" are not. The pattern alone already
        // implies the emptiness and length checks.
        boolean isValid = !TextUtils.isEmpty(input) && input.length() == 6 && input.matches("[a-z][a-z][a-z][0-9][0-9][0-9]");

        return isValid;
    }

    /**
     * Enables or disables the input controls
     * 
     * @param isEnabled
     */
    private void setControlsEnabled(final boolean isEnabled) {
        mCodeInput.setEnabled(isEnabled);
        findViewById(R.id.buttonNext).setEnabled(isEnabled);
        findViewById(R.id.buttonPrevious).setEnabled(isEnabled);
    }

    /**
     * Clears and shakes input widget
     */
    private void shakeInput() {
        // Clearing before the animation leaves an empty field for the retry.
        mCodeInput.getText().clear();
        Animation shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        mCodeInput.startAnimation(shakeAnimation);
    }

    /**
     * Finishes registration process.
     * 
     * @param registrationBean
     */
    public void finishRegistration(RegistrationTypeBean registrationBean) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_REGISTRATION_BEAN, registrationBean);
        // The bean goes back under EXTRA_REGISTRATION_BEAN, the same key onCreate read it from.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (mSignupBroadcastReceiver != null) {
            mSignupBroadcastReceiver.cancelTask();
            unregisterReceiver(mSignupBroadcastReceiver);
        }
        if (mSmsBroadcastReceiver != null) {
            unregisterReceiver(mSmsBroadcastReceiver);
        }
        super.onDestroy();
    };
    
}
