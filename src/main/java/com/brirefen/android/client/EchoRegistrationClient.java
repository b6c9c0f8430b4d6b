/*
 * Drives the registration and profile web calls and turns their replies into app-wide broadcasts.
 * Each public method builds an anonymous WsCallback that fills the SOAP request from Profile and a
 * RegistrationTypeBean, and runs it asynchronously through the shared EchoClient. On the UI
 * thread, most callbacks pass the response to a matching private handler. A handler reads Status:
 * an unexpected error becomes UNEXPECTED_ERROR_ACTION, and otherwise the reply is copied into the
 * bean, which is sent under EXTRA_REGISTRATION_BEAN with a method-specific action.
 * changePasswordInvoke and registrationRequestCall send no success broadcast.
 */
package com.brirefen.android.client;

import android.content.Intent;
import android.text.TextUtils;

import com.brirefen.android.EchoApp;
import com.brirefen.android.Profile;
import com.brirefen.android.registration2.model.RegistrationTypeBean;
import com.brirefen.android.widget.utils.ImageUtils;
import com.brirefen.android.widget.utils.Settings;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.ksoap2.serialization.SoapObject;

public class EchoRegistrationClient {

	private static EchoRegistrationClient instance;
	public static final String REGISTRATION_GET_NUMBER_2_FINISHED_ACTION = "echoecho.registration.get.number.2.finished.action";
	public static final String REGISTRATION_TYPE_CHECK_FINISHED_ACTION = "echoecho.registration.type.check.finished.action";
	public static final String REGISTRATION_REQUEST_FINISHED_ACTION = "echoecho.request.finished.action";
	public static final String REGISTRATION_SET_SMS_NAME_FINISHED_ACTION = "echoecho.set.sms.name.finished.action";
	public static final String REGISTRATION_SET_ANDROID_TOKEN_FINISHED_ACTION = "echoecho.set.android.token.finished.action";
	public static final String REGISTRATION_SET_AVATAR_FINISHED_ACTION = "echoecho.set.avatar.finished.action";
	public static final String REGISTRATION_PROFILE_FINISHED_ACTION = "echoecho.registration.profile.finished.action";
	public static final String EXTRA_REGISTRATION_BEAN = "extra_registration_bean";
	public static final String UNEXPECTED_ERROR_ACTION = "echoecho.registration.unexpected.error.action";

	private EchoClient mClient;

	/**
	 * The constructor is public, so extra instances can be made besides the one from getInstance;
	 * every instance uses the same EchoClient singleton.
	 */
	public EchoRegistrationClient() {
		mClient = EchoClient.getInstance();
	}

	public static EchoRegistrationClient getInstance() {
		if (instance == null) {
			instance = new EchoRegistrationClient();
		}
		return instance;
	}

	/**
	 * Sends the credentials from Profile, the bean's SMS name as DisplayName, a fixed
	 * ApplicationVersion string and the device model. Unlike most callbacks here, it does not call
	 * super.setParameters. profileCallback runs after the parent's processInUi.
	 */
	public EchoClientAsyncTask profileInvoke(final RegistrationTypeBean bean) {
		WsCallback callback = new WsCallback(
				SoapConstants.METHOD_REGISTRATION_PROFILE) {
			@Override
			public void setParameters(SoapObject request) {
				request.addProperty("Username", Profile.getFullPhoneNumber());
				request.addProperty("Password", Profile.getPassword());
				request.addProperty("DisplayName", bean.getSmsName());
				request.addProperty("ApplicationVersion",
						"YOUR_APPLICATION_VERSION_ID");
				request.addProperty("DeviceModel", Profile.getDeviceName());
			};

			@Override
			public void processInUi() {
				super.processInUi();
				profileCallback(getResponse(), bean);
			}
		};
		return mClient.execute(callback);
	}

	private void profileCallback(SoapObject response, RegistrationTypeBean bean) {
		String status = response.getPropertyAsString("Status");
		if (ServerStatus.isUnexpectedError(status)) {
			broadcastUnexpectedError();
		} else {
			bean.setStatus(status);
			Intent intent = new Intent(REGISTRATION_PROFILE_FINISHED_ACTION);
			intent.putExtra(EXTRA_REGISTRATION_BEAN, bean);
			EchoApp.getInstance().sendBroadcast(intent);
		}
	}

	/**
	 * Sends only the username and the fixed version string, with no bean. On an unexpected error
	 * it broadcasts the error and skips the parent's processInUi. On any other status it runs only
	 * the parent's processInUi and broadcasts nothing.
	 */
	public EchoClientAsyncTask changePasswordInvoke() {
		WsCallback callback = new WsCallback(SoapConstants.METHOD_REGISTRATION_PASSWORD_CHANGE_REQUEST) {
			@Override
			public void setParameters(SoapObject request) {
				request.addProperty("Username", Profile.getFullPhoneNumber());
				request.addProperty("ApplicationVersion",
						"YOUR_APPLICATION_VERSION_ID");
			}
			@Override
			public void processInUi() {
				String status = getResponse().getPropertyAsString("Status");
				if (ServerStatus.isUnexpectedError(status)) {
					broadcastUnexpectedError();
				} else {
					super.processInUi();
				}
			}
			
		};
		return mClient.execute(callback);
	}
	
	/**
	 * Sends the bean's MCC and push token with the push type fixed to "Android", then the parent's
	 * parameters. The handler runs before the parent's processInUi here, while the other calls run
	 * it after.
	 */
	public EchoClientAsyncTask registrationTypeCheckInvoke(
			final RegistrationTypeBean registrationType) {
		WsCallback callback = new WsCallback(
				SoapConstants.METHOD_REGISTRATION_TYPE_CHECK) {
			@Override
			public void setParameters(SoapObject request) {
				request.addProperty("MCC",
						registrationType.getMcc());
				request.addProperty("Token",
						registrationType.getPushToken());
				request.addProperty("PushType",
						"Android");
				super.setParameters(request);
			}

			@Override
			public void processInUi() {
				registrationTypeCheckCallback(getResponse(),
						registrationType);
				super.processInUi();
			}
		};
		return mClient.execute(callback);
	}

	private void registrationTypeCheckCallback(SoapObject response,
			RegistrationTypeBean bean) {
		String status = response.getPropertyAsString("Status");
		if (ServerStatus.isUnexpectedError(status)) {
			broadcastUnexpectedError();
			return;
		}
		// Code, Message and MobileNumber are copied into the bean. Code is later sent back by
		// registrationGetNumberInvoke.
		bean.setCode(response.getProperty("Code").toString());
		bean.setMessage(response.getProperty("Message")
				.toString());
		bean.setMobileNumber(response.getProperty(
				"MobileNumber").toString());

		// Only the exact status "Available" gives type 1; every other status that is not an
		// unexpected error gives type 2. The initial -1 is always overwritten.
		int registrationType = -1;
		if (status.equals("Available")) {
			registrationType = 1;
		} else {
			registrationType = 2;
		}
		bean.setRegistrationType(registrationType);
		Intent intent = new Intent(REGISTRATION_TYPE_CHECK_FINISHED_ACTION);
		intent.putExtra(EXTRA_REGISTRATION_BEAN, bean);
		EchoApp.getInstance().sendBroadcast(intent);
	}

	/**
	 * Sends the push token, the Code saved by the type check and the SMS name. The reply's
	 * CountryCode and Username are stored in the bean as the user's own country code and number.
	 */
	public EchoClientAsyncTask registrationGetNumberInvoke(
			final RegistrationTypeBean registrationTypeBean) {
		WsCallback callback = new WsCallback(
				SoapConstants.METHOD_REGISTRATION_GET_NUMBER_2) {
			@Override
			public void setParameters(SoapObject request) {
				request.addProperty("Token",
						registrationTypeBean.getPushToken());
				request.addProperty("Code",
						registrationTypeBean.getCode());
				request.addProperty("SmsName",
						registrationTypeBean.getSmsName());
				super.setParameters(request);
			}

			@Override
			public void processInUi() {
				super.processInUi();
				registrationGetNumberCallback(getResponse(),
						registrationTypeBean);
			}
		};
		return mClient.execute(callback);
	}

	private void registrationGetNumberCallback(SoapObject response,
			RegistrationTypeBean bean) {
		String status = response.getPropertyAsString("Status");
		if (ServerStatus.isUnexpectedError(status)) {
			broadcastUnexpectedError();
		} else {
			bean.setStatus(status);
			bean.setMyCountryCode(response
					.getPropertyAsString("CountryCode"));
			bean.setMyNumber(response
					.getPropertyAsString("Username"));
			Intent intent = new Intent(
					REGISTRATION_GET_NUMBER_2_FINISHED_ACTION);
			intent.putExtra(EXTRA_REGISTRATION_BEAN, bean);
			EchoApp.getInstance().sendBroadcast(intent);
		}
	}

	/**
	 * Sends the Profile username, the bean's SMS name as DisplayName and the fixed version string.
	 * The handler copies only the status into the bean before broadcasting.
	 */
	public EchoClientAsyncTask registrationRequestInvoke(
			final RegistrationTypeBean registrationTypeBean) {
		WsCallback callback = new WsCallback(
				SoapConstants.METHOD_REGISTRATION_REQUEST) {
			@Override
			public void setParameters(SoapObject request) {
				request.addProperty("Username",
						Profile.getFullPhoneNumber());
				request.addProperty("DisplayName",
						registrationTypeBean.getSmsName());
				request.addProperty("ApplicationVersion",
						"YOUR_APPLICATION_VERSION_ID");
				super.setParameters(request);
			}

			@Override
			public void processInUi() {
				super.processInUi();
				registrationRequestCallback(getResponse(),
						registrationTypeBean);
			}
		};
		return mClient.execute(callback);
	}

	private void registrationRequestCallback(SoapObject response,
			RegistrationTypeBean bean) {
		String status = response.getPropertyAsString("Status");
		if (ServerStatus.isUnexpectedError(status)) {
			broadcastUnexpectedError();
		} else {
			bean.setStatus(status);
			Intent intent = new Intent(REGISTRATION_REQUEST_FINISHED_ACTION);
			intent.putExtra(EXTRA_REGISTRATION_BEAN, bean);
			EchoApp.getInstance().sendBroadcast(intent);
		}
	}

	/**
	 * Sends the Profile credentials with the bean's SMS name as SMSName. On success the bean
	 * carries back only the new status.
	 */
	public EchoClientAsyncTask setSmsNameInvoke(
			final RegistrationTypeBean registrationTypeBean) {
		WsCallback callback = new WsCallback(
				SoapConstants.METHOD_REGISTRATION_SET_SMS_NAME) {
			@Override
			public void setParameters(SoapObject request) {
				request.addProperty("Username",
						Profile.getFullPhoneNumber());
				request.addProperty("Password",
						Profile.getPassword());
				request.addProperty("SMSName",
						registrationTypeBean.getSmsName());
				super.setParameters(request);
			}

			@Override
			public void processInUi() {
				super.processInUi();
				setSmsNameCallback(getResponse(),
						registrationTypeBean);
			}
		};
		return mClient.execute(callback);
	}

	private void setSmsNameCallback(SoapObject response,
			RegistrationTypeBean registrationTypeBean) {
		String status = response.getPropertyAsString("Status");
		if (ServerStatus.isUnexpectedError(status)) {
			broadcastUnexpectedError();
		} else {
			registrationTypeBean.setStatus(status);
			Intent intent = new Intent(REGISTRATION_SET_SMS_NAME_FINISHED_ACTION);
			intent.putExtra(EXTRA_REGISTRATION_BEAN, registrationTypeBean);
			EchoApp.getInstance().sendBroadcast(intent);
		}
	}

	/**
	 * Unlike the other calls, the username and password come from the bean, with its full phone
	 * number and its Code. The photo at Settings.MY_PHOTO_URI is sent Base64-encoded.
	 */
	public EchoClientAsyncTask setAvatar(
			final RegistrationTypeBean registrationTypeBean) {
		WsCallback callback = new WsCallback(
				SoapConstants.METHOD_REGISTRATION_SET_AVATAR) {

			@Override
			public void setParameters(SoapObject request) {
				Profile.getFullPhoneNumber();
				request.addProperty("Username",
						registrationTypeBean.getFullPhoneNumber());

				request.addProperty("Password",
						registrationTypeBean.getCode());

				// setParameters runs inside EchoClient.request on the background thread. If
				// reading the photo fails, the error broadcast goes out from there, and the
				// request is still sent, only without an Avatar property.
				try {
					request.addProperty("Avatar",
							ImageUtils.bitmap2Base64(EchoApp.getInstance(), Settings.MY_PHOTO_URI));
				} catch (FileNotFoundException e) {
					broadcastUnexpectedError();
					e.printStackTrace();
				} catch (IOException e) {
					broadcastUnexpectedError();
					e.printStackTrace();
				}
				super.setParameters(request);
			}

			@Override
			public void processInUi() {
				super.processInUi();
				setAvatarCallback(getResponse(),
						registrationTypeBean);
			}

		};
		return mClient.execute(callback);
	}

	/**
	 * This handler is protected, while the others are private, so a subclass can replace how the
	 * avatar reply is handled.
	 */
	protected void setAvatarCallback(SoapObject response,
			RegistrationTypeBean registrationTypeBean) {
		String status = response.getPropertyAsString("Status");
		if (ServerStatus.isUnexpectedError(status)) {
			broadcastUnexpectedError();
		} else {
			registrationTypeBean.setStatus(status);
			Intent intent = new Intent(REGISTRATION_SET_AVATAR_FINISHED_ACTION);
			intent.putExtra(EXTRA_REGISTRATION_BEAN, registrationTypeBean);
			EchoApp.getInstance().sendBroadcast(intent);
		}
	}

	/**
	 * Sends the Profile credentials and a push token. TextUtils.isEmpty treats both null and "" as
	 * missing, and in that case the bean's token is used.
	 */
	public EchoClientAsyncTask setAndroidToken(
			final RegistrationTypeBean registrationTypeBean) {
		WsCallback callback = new WsCallback(
				SoapConstants.METHOD_REGISTRATION_SET_ANDROID_TOKEN) {
			@Override
			public void setParameters(SoapObject request) {
				request.addProperty("Username",
						Profile.getFullPhoneNumber());
				request.addProperty("Password",
						Profile.getPassword());
				// Prefer the stored registration id, fall back to the bean's push token
				request.addProperty(
						"AndroidToken",
						TextUtils.isEmpty(Profile.getC2dmRegistrationId()) ? registrationTypeBean
								.getPushToken() : Profile
								.getC2dmRegistrationId());
				super.setParameters(request);
			}

			@Override
			public void processInUi() {
				super.processInUi();
				setAndroidTokenCallback(getResponse(),
						registrationTypeBean);
			}
		};
		return mClient.execute(callback);
	}

	private void setAndroidTokenCallback(SoapObject response,
			RegistrationTypeBean registrationTypeBean) {
		String status = response.getPropertyAsString("Status");
		if (ServerStatus.isUnexpectedError(status)) {
			broadcastUnexpectedError();
		} else {
			registrationTypeBean.setStatus(status);
			Intent intent = new Intent(
					REGISTRATION_SET_ANDROID_TOKEN_FINISHED_ACTION);
			intent.putExtra(EXTRA_REGISTRATION_BEAN, registrationTypeBean);
			EchoApp.getInstance().sendBroadcast(intent);
		}
	}

	/**
	 * Sends only the username. processInUi just defers to the parent, so no handler runs and
	 * nothing is broadcast for this call.
	 */
	public EchoClientAsyncTask registrationRequestCall(
			final RegistrationTypeBean registrationTypeBean) {
		WsCallback callback = new WsCallback(
				SoapConstants.METHOD_REGISTRATION_REQUEST_CALL) {
			@Override
			public void setParameters(SoapObject request) {
				request.addProperty("Username",
						Profile.getFullPhoneNumber());
				super.setParameters(request);
			}

			@Override
			public void processInUi() {
				super.processInUi();
			}
		};
		return mClient.execute(callback);
	}

	/**
	 * The error intent carries no extras, so a receiver cannot tell which call failed.
	 */
	private void broadcastUnexpectedError() {
		Intent errorIntent = new Intent(UNEXPECTED_ERROR_ACTION);
		EchoApp.getInstance().sendBroadcast(errorIntent);
	}
}
