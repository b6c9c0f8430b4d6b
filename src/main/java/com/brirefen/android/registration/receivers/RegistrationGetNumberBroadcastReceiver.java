/*
 * Routes server replies in the number and avatar steps to whichever of three activities the
 * receiver was built with. An unexpected-error action or a non-OK bean status calls onError(2) on
 * that activity. For RegistrationInputNameActivity a good bean ends client registration at once.
 * For the other two, any other good result first triggers setAvatar, and the set-avatar-finished
 * broadcast then finishes the activity and invokes the profile request.
 */
package com.brirefen.android.registration.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brirefen.android.client.EchoRegistrationClient;
import com.brirefen.android.client.ServerStatus;
import com.brirefen.android.registration.activity.RegistrationInputNameActivity;
import com.brirefen.android.registration2.activity.ProfileActivity;
import com.brirefen.android.registration2.activity.SendSmsActivity;
import com.brirefen.android.registration2.model.RegistrationTypeBean;

public class RegistrationGetNumberBroadcastReceiver extends BroadcastReceiver {
	public static final String REGISTRATION_TYPE_BEAN_EXTRA = "registration_bean";
	/**
	 * Each constructor sets exactly one of these three fields, and the others stay null. onReceive
	 * and onError check which one is set.
	 */
	ProfileActivity activity;
	SendSmsActivity sendSmsActivity;
	RegistrationInputNameActivity inputNameActivity;
	
	public RegistrationGetNumberBroadcastReceiver(ProfileActivity activity) {
		this.activity = activity;
	}

	public RegistrationGetNumberBroadcastReceiver(SendSmsActivity sendSmsActivity) {
		this.sendSmsActivity = sendSmsActivity;
	}

	public RegistrationGetNumberBroadcastReceiver(RegistrationInputNameActivity inputNameActivity) {
		this.inputNameActivity = inputNameActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The action must be non-null, since equals is called on it.
		if (action.equals("echoecho.registration.unexpected.error.action")) {
			onError();
		} else {	
			// Every action except the error one must carry the bean under this key with a status,
			// or the status check below fails.
			RegistrationTypeBean bean = (RegistrationTypeBean) intent.getSerializableExtra("extra_registration_bean");
			if (!ServerStatus.isOk(bean.getStatus())) {
				onError();
			} else if (inputNameActivity != null) {
				// The old sign-up screen has no photo step: its number ends the client registration.
				inputNameActivity.setRegistrationBean(bean);
				inputNameActivity.finishClientRegistration();
			} else {
				// The set-avatar result is handled only for SendSmsActivity and ProfileActivity,
				// and ProfileActivity is the fallback when no SendSmsActivity is set.
				if (action.equals("echoecho.set.avatar.finished.action")) {
					if (sendSmsActivity != null) {
						sendSmsActivity.setRegistrationTypeBean(bean);
						sendSmsActivity.finishRegistration();
					} else {
						activity.setRegistrationTypeBean(bean);
						activity.finishServerRegistration();
					}
					// The profile request is sent after the activity has been told that
					// registration is finished.
					EchoRegistrationClient.getInstance().profileInvoke(bean);
				} else {
					// A good result of any other action starts the avatar upload, and its finished
					// broadcast returns here through the branch above.
					EchoRegistrationClient.getInstance().setAvatar(bean);
				}
			}
		}
		
		
	}

	/**
	 * ProfileActivity is checked first, then SendSmsActivity, and otherwise
	 * RegistrationInputNameActivity must be set.
	 */
	private void onError() {
		if (activity != null) {
			activity.onError(2);
		} else if (sendSmsActivity != null) {
			sendSmsActivity.onError(2);
		} else {
			inputNameActivity.onError(2);
		}
	}

}
