package com.brirefen.android.registration.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brirefen.android.client.EchoRegistrationClient;
import com.brirefen.android.client.ServerStatus;
import com.brirefen.android.registration2.activity.ProfileActivity;
import com.brirefen.android.registration2.model.RegistrationTypeBean;

public class RegistrationGetNumberBroadcastReceiver extends BroadcastReceiver {
	public static final String REGISTRATION_TYPE_BEAN_EXTRA = "registration_bean";
	ProfileActivity activity;
	
	public RegistrationGetNumberBroadcastReceiver(ProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("echoecho.registration.unexpected.error.action")) {
			activity.onError(2);
		} else {	
			RegistrationTypeBean bean = (RegistrationTypeBean) intent.getSerializableExtra("extra_registration_bean");
			if (!ServerStatus.isOk(bean.getStatus())) {
				activity.onError(2);
			} else {
				if (action.equals("echoecho.set.avatar.finished.action")) {
					activity.setRegistrationTypeBean(bean);					
					activity.finishServerRegistration();
					EchoRegistrationClient.getInstance().profileInvoke(bean);
				} else {
					EchoRegistrationClient.getInstance().setAvatar(bean);
				}
			}
		}
		
		
	}

}
