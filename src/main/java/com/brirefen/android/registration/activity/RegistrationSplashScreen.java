/*
 * Runs the first registration step behind a splash screen. On create, a background thread checks
 * whether the server is reachable and posts the result to a main-thread Handler. If the server is
 * reachable, the Handler starts the C2DM push-token request. If not, it shows the error dialog.
 * onPushTokenReceived fills the shared bean with the MCC and token and starts the registration
 * type check. showNextStep then either reports an error or hands the bean to
 * RegistrationInputNameActivity. The error dialog's retry button restarts the whole chain from the
 * reachability check, and onDestroy closes the analytics session and unregisters any receivers
 * that were set.
 */
package com.brirefen.android.registration.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.brirefen.android.R;
import com.brirefen.android.c2dm.RegisterPushTokenBroadcastReceiver;
import com.brirefen.android.client.EchoRegistrationClient;
import com.brirefen.android.registration.receivers.RegistrationTypeCheckBroadcastReceiver;
import com.brirefen.android.registration.utils.RegistrationUtils;
import com.brirefen.android.registration2.model.RegistrationTypeBean;
import com.localytics.android.LocalyticsSession;

public class RegistrationSplashScreen extends Activity {
	
	/**
	 * Error codes that onError maps to dialog messages; any other value falls to the generic
	 * unknown-error text.
	 */
	public static final int ERROR_CODE_NO_INTERNET = 0;
	public static final int ERROR_CODE_PUSH_REGISTRATION_FAILED = 1;
	public static final int ERROR_UNEXPECTED = 2;	
	
	private LocalyticsSession localyticsSession;
	
	private RegistrationTypeCheckBroadcastReceiver registrationTypeCheckReceiver;
	private RegisterPushTokenBroadcastReceiver pushRegistrationReceiver;
	
	/**
	 * One bean is filled across the steps: the MCC and push token are added in
	 * onPushTokenReceived, and the same object is sent to the type check.
	 */
	private RegistrationTypeBean mRegistrationTypeBean = new RegistrationTypeBean();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.registration_splash);
		
		// The reachability check starts here and again from the dialog's retry button, so it can
		// run more than once per activity.
		startRegistration();
		
		localyticsSession = new LocalyticsSession(getApplicationContext(), 
				"YOUR_LOCALYTICS_APP_KEY");  
		localyticsSession.open();
		localyticsSession.tagEvent("REG_Splash");
	}

	// Checks server reachability off the UI thread and reports the result to isServerReachableHandler.
	private void startRegistration() {
		new Thread(new Runnable(){
			public void run() {
				// msg.obj carries the reachability result, which the Handler casts back to
				// Boolean, so it must be a non-null Boolean.
				Message msg = new Message();
				msg.obj = RegistrationUtils.isServerReachable();
				isServerReachableHandler.sendMessage(msg);				
			}
		}).start();
	}

	/**
	 * The Handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch views and show dialogs.
	 */
	private Handler isServerReachableHandler = new Handler() {
		public void handleMessage(Message msg) {
			boolean serverIsReachable = (Boolean) msg.obj;	
			if (!serverIsReachable) {
				onError(ERROR_CODE_NO_INTERNET);
			} 
			else {		
				// The filter for the C2DM registration broadcast, limited to the app's category,
				// is set up before the token request service starts, so the reply is not sent
				// before anyone listens for it.
				if (pushRegistrationReceiver == null) {
					IntentFilter intentFilter = new IntentFilter();
					intentFilter.addAction("com.google.android.c2dm.intent.REGISTRATION");
					intentFilter.addCategory("com.brirefen.android");
					registerReceiver(pushRegistrationReceiver, intentFilter);
				}
				RegistrationUtils.startC2DMIDRequestService(RegistrationSplashScreen.this);
			}

		}
	};
	
	/**
	 * A null token ends in the push-registration error dialog. Otherwise the bean gets the MCC and
	 * token, and the type check is invoked with it.
	 */
	public void onPushTokenReceived(String pushToken) {
		if (pushToken != null) {
			
			mRegistrationTypeBean.setMcc(RegistrationUtils.getMCC(getApplicationContext()));			
			mRegistrationTypeBean.setPushToken(pushToken);
			
			// The filter covers both outcomes of the type check: the finished action and the
			// unexpected-error action.
			if (registrationTypeCheckReceiver == null) {
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("echoecho.registration.type.check.finished.action");
				intentFilter.addAction("echoecho.registration.unexpected.error.action");
				registerReceiver(registrationTypeCheckReceiver, intentFilter);
			}			
			EchoRegistrationClient.getInstance().registrationTypeCheckInvoke(mRegistrationTypeBean);
		} else {
			onError(ERROR_CODE_PUSH_REGISTRATION_FAILED);
		}
	}	
	
	/**
	 * The dialog picks its message by code, for example 0 gives the no-internet text. Retry reruns
	 * startRegistration from the reachability check, and cancel finishes the activity.
	 */
	public void onError(int errorCode) {
		String title = getString(R.string.echoecho);
		String ok = getString(R.string.retry);
		String cancel = getString(R.string.cancel);
		String errorMessage;
		switch (errorCode) {
		case ERROR_CODE_NO_INTERNET:
			errorMessage = getString(R.string.registration_error_no_internet);
			break;
		case ERROR_CODE_PUSH_REGISTRATION_FAILED:
			errorMessage = getString(R.string.registration_error_no_push);
			break;
		case ERROR_UNEXPECTED:
			errorMessage = getString(R.string.registration_error_unknown);	
		default:
			errorMessage = getString(R.string.registration_error_unknown);
			break;
		}
		AlertDialog.Builder dialog = new AlertDialog.Builder(RegistrationSplashScreen.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(title)
				.setMessage(
						errorMessage)
				.setPositiveButton(ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								startRegistration();
							}
						})
				.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						finish();				
					}
				});
		// This setIcon call comes after the builder's setIcon call above, so this icon is the one
		// shown.
		dialog.setIcon(R.drawable.ic_popup).show();
	}
	
	/**
	 * A registration type of -1 is reported as the no-internet error. Any other type forwards the
	 * bean under "extra_registration_bean", and finish removes the splash from the back stack.
	 */
	public void showNextStep(RegistrationTypeBean registrationTypeBean) {
		if (registrationTypeBean.getRegistrationType() == -1) {
			onError(ERROR_CODE_NO_INTERNET);
		} else {			
			Intent intent = new Intent(RegistrationSplashScreen.this, RegistrationInputNameActivity.class);
			intent.putExtra("extra_registration_bean", registrationTypeBean);				
			startActivity(intent);
			finish();
		}
		
	}

	@Override
	protected void onDestroy() {
		// The session is uploaded before it is closed.
		if(localyticsSession!=null){
			localyticsSession.upload();
			localyticsSession.close();
		}
		// Only receivers that were set are unregistered, because unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered.
		if (pushRegistrationReceiver != null) {
			unregisterReceiver(pushRegistrationReceiver);
			}		
		if (registrationTypeCheckReceiver != null) {
			unregisterReceiver(registrationTypeCheckReceiver);
			// Clearing the field keeps a second pass from unregistering the same receiver twice.
			registrationTypeCheckReceiver = null;
		}

		super.onDestroy();
	}
}
