/*
 * Passes registration type check results to the Launcher: the unexpected-error action becomes
 * onError(2), and any other action hands the bean from "extra_registration_bean" to showNextStep,
 * which may receive null if the extra is missing.
 */
package com.brirefen.android.registration.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brirefen.android.Launcher;
import com.brirefen.android.registration2.model.RegistrationTypeBean;

public class RegistrationTypeCheckBroadcastReceiver extends BroadcastReceiver {

	Launcher launcherActivity;

	public RegistrationTypeCheckBroadcastReceiver(Launcher launcherActivity) {
		this.launcherActivity = launcherActivity;
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (action.equals("echoecho.registration.unexpected.error.action")) {
			launcherActivity.onError(2);
		} else {				
			RegistrationTypeBean bean = (RegistrationTypeBean) intent.getSerializableExtra("extra_registration_bean");
			launcherActivity.showNextStep(bean);

		}
	}	

}
