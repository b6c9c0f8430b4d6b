/*
 * Drives InputSmsCodeActivity's sign-up as a chain of server calls, where each finished-action
 * broadcast chooses the next call. startSignup requests the profile. Its status leads to changing
 * the password and waiting for the SMS, to an error for a wrong password, to setting the SMS name
 * when OK, or otherwise to a registration request whose OK result also waits for the SMS. The
 * SMS-name result leads to the Android token, then to the avatar, and then to finishRegistration.
 * A failure in those steps calls onError(0), the unexpected-error action calls onError(1), and an
 * SMS timeout calls onError(2). Every started task is kept so cancelTask can stop them all.
 */
package com.brirefen.android.registration.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.brirefen.android.Profile;
import com.brirefen.android.client.EchoClientAsyncTask;
import com.brirefen.android.client.EchoRegistrationClient;
import com.brirefen.android.client.ServerStatus;
import com.brirefen.android.registration.utils.SmsService;
import com.brirefen.android.registration2.activity.InputSmsCodeActivity;
import com.brirefen.android.registration2.model.RegistrationTypeBean;

import java.util.ArrayList;
import java.util.List;

public class SignupBroadcastReceiver extends BroadcastReceiver {

	public SignupBroadcastReceiver(InputSmsCodeActivity registrationInputCodeActivity) {
		inputCodeActivity = registrationInputCodeActivity;
	}

	// Tasks started by this receiver, cancelled together in cancelTask()
	private List<AsyncTask> currentTasks = new ArrayList<AsyncTask>();
	private InputSmsCodeActivity inputCodeActivity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if (action.equals("echoecho.registration.profile.finished.action")) {
			RegistrationTypeBean bean = (RegistrationTypeBean) intent.getSerializableExtra("extra_registration_bean");
			String status = bean.getStatus();
			// Status values are compared with equals, so each broadcast bean must carry a non-null
			// status.
			if (status.equals(ServerStatus.YOUR_PASSWORD_IS_EMPTY)) {
				EchoClientAsyncTask asyncTask = EchoRegistrationClient.getInstance().changePasswordInvoke();
				currentTasks.add(asyncTask);
				// executeOnExecutor returns the task itself, so it can be stored. The thread pool
				// keeps the blocking SMS wait from stalling tasks on AsyncTask's default serial
				// executor.
				currentTasks.add(new WaitPasswordAsyncTask(bean).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]));
			} else if (status.equals(ServerStatus.YOUR_PASSWORD_IS_WRONG)) {
				inputCodeActivity.onError(0);
			} else if (ServerStatus.isOk(status)) {
				EchoClientAsyncTask asyncTask = EchoRegistrationClient.getInstance().setSmsNameInvoke(bean);	
				currentTasks.add(asyncTask);
			} else {
				// Any status that is not an empty password, a wrong password, or OK leads to a
				// fresh registration request, whose result arrives as the request-finished action.
				EchoClientAsyncTask asyncTask = EchoRegistrationClient.getInstance().registrationRequestInvoke(bean);
				currentTasks.add(asyncTask);
			}
		} else if (action.equals("echoecho.request.finished.action")) {
			RegistrationTypeBean bean = (RegistrationTypeBean) intent.getSerializableExtra("extra_registration_bean");
			String status = bean.getStatus();
			// Only an OK request result starts the SMS wait, and other statuses end this branch
			// without a callback.
			if (ServerStatus.isOk(status)) {
				
				currentTasks.add(new WaitPasswordAsyncTask(bean).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]));
			}	
		} else if (action.equals("echoecho.set.sms.name.finished.action")) {
			RegistrationTypeBean bean = (RegistrationTypeBean) intent.getSerializableExtra("extra_registration_bean");
			String status = bean.getStatus();
			if (!ServerStatus.isOk(status)) {
				inputCodeActivity.onError(0);
			} else {
				EchoClientAsyncTask asyncTask = EchoRegistrationClient.getInstance().setAndroidToken(bean);
				currentTasks.add(asyncTask);	
			}
			
		} else if (action.equals("echoecho.set.android.token.finished.action")) {
			RegistrationTypeBean bean = (RegistrationTypeBean) intent.getSerializableExtra("extra_registration_bean");
			String status = bean.getStatus();
			if (!ServerStatus.isOk(status)) {
				inputCodeActivity.onError(0);
			} else {
				EchoClientAsyncTask asyncTask = EchoRegistrationClient.getInstance().setAvatar(bean);
				currentTasks.add(asyncTask);	
			}
			
		} else if (action.equals("echoecho.set.avatar.finished.action")) {
			RegistrationTypeBean bean = (RegistrationTypeBean) intent.getSerializableExtra("extra_registration_bean");
			String status = bean.getStatus();
			if (!ServerStatus.isOk(status)) {
				inputCodeActivity.onError(0);
			} else {
				inputCodeActivity.finishRegistration(bean);				
			}
			
		} else if (action.equals("echoecho.registration.unexpected.error.action")) {
			inputCodeActivity.onError(1);
		} 
		
	}

	/**
	 * Starts the signup by requesting the profile.
	 * @param bean
	 */
	public void startSignup(RegistrationTypeBean bean) {
	EchoClientAsyncTask asyncTask = EchoRegistrationClient.getInstance().profileInvoke(bean);	
	currentTasks.add(asyncTask);
	}

	public void cancelTask() {
		// Each stored task not yet cancelled is cancelled with interruption allowed. cancel
		// returns false for tasks that have already finished.
		for (AsyncTask task : currentTasks) {
			if (!task.isCancelled()) {
				task.cancel(true);
			}
		}
	}

	// Waits for the password SMS in the background and passes it on to the activity
	private class WaitPasswordAsyncTask extends AsyncTask<Void, Void, RegistrationTypeBean> {
		
		private RegistrationTypeBean profileTypeBean;
		public WaitPasswordAsyncTask(RegistrationTypeBean bean) {
			profileTypeBean = bean;
		}
		
		@Override
		protected RegistrationTypeBean doInBackground(Void... nothing) {		
			// Blocks until the password is received
			String password = SmsService.waitPassword();
			
			// The code is written into the bean given to the constructor, and that same object is
			// returned to onPostExecute.
			profileTypeBean.setCode(password);
			return profileTypeBean;
			
		}

		@Override
		protected void onPostExecute(RegistrationTypeBean bean) {
			if (!isCancelled()) {
				super.onPostExecute(bean);
				String password = bean.getCode();

				// An empty or null password counts as a timeout: the bean's status is set to
				// "Signup_timedout" and the activity gets error code 2.
				if (TextUtils.isEmpty(password)) {
					String timedOut = "Signup_timedout";
					bean.setStatus(timedOut);
					inputCodeActivity.onError(2);
				} else {
					// The password is stored through Profile before the bean moves to the
					// activity's next step.
					Profile.setPassword(password);
					bean.setCode(password);
					inputCodeActivity.next(bean);
				}
			}

		}	
	}
}
