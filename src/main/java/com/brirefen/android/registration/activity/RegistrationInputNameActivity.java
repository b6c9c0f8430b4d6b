/*
 * Collects the name used for registration and an optional Google Voice choice, then registers
 * along one of two routes: sending an SMS from the device, or launching
 * ServerSideRegistrationActivity for a result. onCreate pre-fills the name, registers
 * RegisterPushTokenBroadcastReceiver for SMS-sent and C2DM receive actions and
 * RegistrationGetNumberBroadcastReceiver for get-number actions, each given this activity, shows
 * the Google Voice row when that app is installed, and opens a Localytics session.
 * finishClientRegistration and finishServerRegistration write the number, push token, name and
 * code into Profile, save it and close the screen. onError turns failures into a shake, a retry
 * dialog or the server route.
 */
package com.brirefen.android.registration.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brirefen.android.Profile;
import com.brirefen.android.R;
import com.brirefen.android.c2dm.RegisterPushTokenBroadcastReceiver;
import com.brirefen.android.client.EchoRegistrationClient;
import com.brirefen.android.registration.receivers.RegistrationGetNumberBroadcastReceiver;
import com.brirefen.android.registration.utils.RegistrationUtils;
import com.brirefen.android.registration2.model.RegistrationTypeBean;
import com.localytics.android.LocalyticsSession;

/**
 * Here user inputs the name used for registration
 */
public class RegistrationInputNameActivity extends Activity {

    public static final String TAG = RegistrationInputNameActivity.class.getSimpleName();

    public static final int ERROR_CODE_EMPTY_NAME = 0;

    public static final int ERROR_CODE_SMS_SEND_FAILED = 1;

    /**
     * onError has no case for this code, so it takes the default branch and starts server-side
     * registration.
     */
    public static final int ERROR_CODE_REGISTRATION_CONFIRM_FAILED = 2;

    public static final String EXTRA_REGISTRATION_BEAN = "extra_registration_bean";

    private RegisterPushTokenBroadcastReceiver mReceiver;

    private RegistrationTypeBean mRegistrationBean;

    private EditText nameEditText;
    private LocalyticsSession localyticsSession;

    private RegistrationGetNumberBroadcastReceiver registrationGetNumberReceiver;

	/**
	 * Google Voice row: a layout that toggles the checkbox when tapped, plus a separator that is
	 * hidden when the row is shown.
	 */
	private CheckBox mGvCheckbox;
	private View mGvSeparator;
	private LinearLayout mGvLayout;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.registration_input_name);

        mRegistrationBean = (RegistrationTypeBean) getIntent().getExtras().getSerializable(EXTRA_REGISTRATION_BEAN);
        nameEditText = (EditText) findViewById(R.id.nameEditText);
        // Set up the Google Voice Checkbox
        mGvLayout = (LinearLayout) findViewById(R.id.gv_layout);
        // The listener reads mGvCheckbox only on click, by which time the lines below have
        // assigned it.
        mGvLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mGvCheckbox.setChecked(!mGvCheckbox.isChecked());
			}
        });
        mGvCheckbox = (CheckBox) findViewById(R.id.gv_checkbox);
        mGvSeparator = findViewById(R.id.gv_separator);
        
        //prepopulate the name field
        String llientName = RegistrationUtils.findDefaultName(this);
        if (!TextUtils.isEmpty(llientName)) {
            nameEditText.setText(llientName);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.brirefen.android.SMS_SENT");
        intentFilter.addAction("com.google.android.c2dm.intent.RECEIVE");
        intentFilter.addCategory("com.brirefen.android");
        mReceiver = new RegisterPushTokenBroadcastReceiver(this);
        registerReceiver(mReceiver, intentFilter);
        
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("echoecho.registration.get.number.2.finished.action");
        intentFilter2.addAction("echoecho.registration.unexpected.error.action");
        registrationGetNumberReceiver = new RegistrationGetNumberBroadcastReceiver(this);
        registerReceiver(registrationGetNumberReceiver, intentFilter2);
        
        // Here we establish if we are to display the Google Voice Checkbox
        if (RegistrationUtils.isGoogleVoiceInstalled(this)) {
        	mGvLayout.setVisibility(View.VISIBLE);
        	mGvSeparator.setVisibility(View.GONE);
        }
        
        // The session is opened here and again in onResume, and closed and uploaded in onPause, so
        // collected events are uploaded whenever the screen leaves the foreground.
        localyticsSession = new LocalyticsSession(getApplicationContext(), "YOUR_LOCALYTICS_APP_KEY");
        localyticsSession.open();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        localyticsSession.open();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        localyticsSession.close();
        localyticsSession.upload();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 0 is the one registerFromServer uses; only RESULT_OK completes
        // registration, and any other result leaves the user on this screen.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    finishServerRegistration(data);
                }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles error
     * 
     * @param errorCode
     */
    public void onError(int errorCode) {

        switch (errorCode) {

            case ERROR_CODE_EMPTY_NAME:
                shakeName();
                break;

            case ERROR_CODE_SMS_SEND_FAILED:
                // On SMS failure the dialog's button resends the same SMS, while cancelling the
                // dialog closes the whole screen.
                new AlertDialog.Builder(this).setIcon(R.drawable.ic_popup).setTitle(R.string.echoecho).setMessage(R.string.registration_error_no_signal_msg).setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        registerFromClient();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface dialogInterface) {
                        finish();
                    }

                }).show();
                break;

            default:
                // default at this point is the Server side registration error code
                registerFromServer();
                break;
        }

    }

    /**
     * Validates the name and starts registration
     * 
     * @param view
     */
    public void signup(View view) {
        // Only a zero-length name is rejected; whitespace-only text passes and is stored as typed.
        if (TextUtils.isEmpty(nameEditText.getText())) {
            nameEditText.getText().clear();
            onError(ERROR_CODE_EMPTY_NAME);
        } else {
        	localyticsSession.tagEvent("REG_SignUp_Name");
        	mRegistrationBean.setSmsName(nameEditText.getText().toString());
        	// Record if GV is checked or not
        	if (mGvCheckbox.isChecked()) {
				// A checked box marks the bean as Google Voice with a fixed MCC; unchecked uses
				// the MCC that RegistrationUtils.getMCC reports for this device.
				mRegistrationBean.setGoogleVoice(true);
				mRegistrationBean.setMcc("302"); // Canada's mcc
        	} else {
        		mRegistrationBean.setGoogleVoice(false);
        		mRegistrationBean.setMcc(RegistrationUtils
        				.getMCC(RegistrationInputNameActivity.this));
        	}
        	// If GV wasn't checked, Try to register as a Normal SMS
        	if (!mRegistrationBean.isGoogleVoice() && mRegistrationBean.getRegistrationType() != 2) {
        		registerFromClient();
        	} else {
        		registerFromServer();
        	}
        }
    }

    /**
     * Try to register from the server end
     */
    private void registerFromServer() {

        // The server screen receives the current bean and reports back through onActivityResult
        // with request code 0.
        Intent registrationIntent = new Intent(this, ServerSideRegistrationActivity.class);
        registrationIntent.putExtra(EXTRA_REGISTRATION_BEAN, mRegistrationBean);
        startActivityForResult(registrationIntent, 0);
        
        // Once the server route starts, the get-number receiver is unregistered; an
        // IllegalArgumentException for a receiver that is not registered is only logged, and
        // nulling the field makes onDestroy skip it.
        if (registrationGetNumberReceiver != null) {
            try {
                unregisterReceiver(registrationGetNumberReceiver);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "message:" + e.getMessage());
            }
            registrationGetNumberReceiver = null;
        }
    }

    /**
     * Try to register from the client end
     */
    private void registerFromClient() {
        // send the SMS on a new thread after a one second delay
        new Thread(new Runnable() {

            public void run() {
                try {
                    Thread.sleep(1000);
                }
                catch (InterruptedException ex) {}
                // An interrupted sleep is swallowed and the SMS still goes out; the field is read
                // after the pause, so destination and text come from whatever bean is current
                // then, including one set through setRegistrationBean.
                RegistrationUtils.sendSMS(RegistrationInputNameActivity.this, mRegistrationBean.getMobileNumber(), mRegistrationBean.getMessage());
            }
        }).start();
    }

    /**
     * Confirms registration by make API call
     */
    public void confirmRegistration() {
        // Hands the bean to EchoRegistrationClient's get-number call; this method neither waits
        // for nor returns the result.
        EchoRegistrationClient.getInstance().registrationGetNumberInvoke(mRegistrationBean);
    }

    /**
     * Finishes registration done from Client
     */
    public void finishClientRegistration() {
        String accountFullNumber = mRegistrationBean.getMyNumber();
        String userCountryCode = mRegistrationBean.getMyCountryCode();
        // myNumber holds the full number with the country code as prefix; dropping that many
        // leading characters keeps the local part, e.g. "447700900123" with code "44" gives
        // "7700900123". A number shorter than the code throws StringIndexOutOfBoundsException.
        String userNumber = accountFullNumber.substring(userCountryCode.length());

        Profile.setPhoneNumber(userNumber);
        Profile.setCountryCode(userCountryCode);

        Profile.setC2dmRegistrationId(mRegistrationBean.getPushToken());
        Profile.setProfileName(mRegistrationBean.getSmsName());
        Profile.setPassword(mRegistrationBean.getCode());

        Profile.save();

        finish();
    }

    /**
     * Finishes registration done from Server
     * 
     * @param data
     */
    public void finishServerRegistration(Intent data) {

        RegistrationTypeBean registrationBean = (RegistrationTypeBean) data.getSerializableExtra(EXTRA_REGISTRATION_BEAN);
        // Unlike the client route, the number from the server result is stored as returned, with
        // no country-code prefix removed.
        String mobileNumber = registrationBean.getMyNumber();
        String myCountryCode = registrationBean.getMyCountryCode();

        Profile.setPhoneNumber(mobileNumber);
        Profile.setCountryCode(myCountryCode);

        Profile.setC2dmRegistrationId(registrationBean.getPushToken());
        Profile.setProfileName(registrationBean.getSmsName());
        Profile.setPassword(registrationBean.getCode());

        Profile.save();

        finish();
    }

    @Override
    protected void onDestroy() {
        // Both unregisters share one try, so an IllegalArgumentException from the first skips the
        // second; the get-number receiver may already be null after registerFromServer.
        try {
            if (mReceiver != null)
                unregisterReceiver(mReceiver);
            if (registrationGetNumberReceiver != null)
                unregisterReceiver(registrationGetNumberReceiver);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "message:" + e.getMessage());
        }
        super.onDestroy();
    }

    /**
     * Shakes name input widget
     */
    private void shakeName() {
        Animation shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        nameEditText.startAnimation(shakeAnimation);
    }

    /**
     * Sets registration bean
     * 
     * @param registrationBean
     */
    public void setRegistrationBean(RegistrationTypeBean registrationBean) {
        // Replaces the bean that signup, both registration routes and finishClientRegistration
        // read from.
        this.mRegistrationBean = registrationBean;
    }

    public LocalyticsSession getLocalyticsSession() {
        return localyticsSession;
    }
}
