/*
 * Lets the user enter a phone number for server-side registration. The bean comes in from the
 * intent extra, and its MCC sets the shown country name and code, falling back to MCC "302" when
 * no name is found. A default number is prefilled unless the bean is marked as Google Voice. The
 * country can be picked from a dialog only when the device MCC is "-1". next() stores the code and
 * number in the bean and opens RegistrationInputCodeActivity for a result, and an OK result is
 * passed back to this screen's caller before it finishes. The analytics session is opened in
 * onResume and closed and uploaded in onPause.
 */
package com.brirefen.android.registration.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.brirefen.android.R;
import com.brirefen.android.registration.utils.RegistrationUtils;
import com.brirefen.android.registration2.model.RegistrationTypeBean;
import com.localytics.android.LocalyticsSession;

public class ServerSideRegistrationActivity extends Activity {
	
	/**
	 * ERROR_CODE_EMPTY_NUMBER and REQUEST_CODE_REGISTRATION_CODE are both 0 but serve separate
	 * purposes: one is an onError code and the other a startActivityForResult request code.
	 */
	public static final int ERROR_CODE_EMPTY_NUMBER = 0;
	
	public static final int REQUEST_CODE_REGISTRATION_CODE = 0;
	/**
	 * The same key is used to read the incoming bean and to pass it on to the code-entry screen.
	 */
	public static final String EXTRA_REGISTRATION_BEAN = "extra_registration_bean";	
	
	private TextView mCountryCodeView;
	private TextView mCountryNameView;
	private EditText mNumberView;

	/**
	 * The dialog is built on first use and then reused, so a later open keeps the list from the
	 * first build.
	 */
	private AlertDialog mCountriesDialog;
	
	private RegistrationTypeBean mRegistrationBean;
	
	private LocalyticsSession localyticsSession;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.registration_input_phonenumber);
		
		// The launching intent must carry extras holding this serializable bean, and every later
		// step reads and updates it.
		mRegistrationBean = (RegistrationTypeBean) getIntent().getExtras().getSerializable(EXTRA_REGISTRATION_BEAN);

		initUi();
		
		// The session is opened here and opened again in onResume, which runs right after
		// onCreate.
		localyticsSession = new LocalyticsSession(getApplicationContext(), 
				"YOUR_LOCALYTICS_APP_KEY");  
		localyticsSession.open();
	}

	protected void onResume() {
		super.onResume();
		localyticsSession.open();
		// The event is tagged on every resume, not only on first display.
		localyticsSession.tagEvent("REG_Old_Style_Number");
	}	
	@Override
	public void onPause() {
		super.onPause();
		// Close the localytics session in onPause()
		localyticsSession.close();
		localyticsSession.upload();
		
	}	

	private void initUi() {
		mCountryCodeView = (TextView) findViewById(R.id.country_code);
		mCountryCodeView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The country can only be picked by hand when no MCC is available
				if (RegistrationUtils.getMCC(ServerSideRegistrationActivity.this).equals("-1")) {
					showSelectCountryDialog();
				}				
			}			
		});
		
		mNumberView = (EditText) findViewById(R.id.number);
		mCountryNameView = (TextView) findViewById(R.id.country_name);
		// The returned array holds the country name at index 0 and the dialing code at index 1.
		String[] countryAndCode = RegistrationUtils.getCountryAndCountryCode(mRegistrationBean.getMcc(), this);

		mCountryNameView.setText(countryAndCode[0]);
		mCountryCodeView.setText(countryAndCode[1]);
		// An empty name means the bean's MCC matched no country, so both views are overwritten
		// with the fallback country's values.
		if (TextUtils.isEmpty(countryAndCode[0])) {
			String defaultMcc = "302"; //Canada.
			String[] defaultCountryAndCode = RegistrationUtils.getCountryAndCountryCode(defaultMcc, getApplicationContext());
			mCountryNameView.setText(defaultCountryAndCode[0]);
			mCountryCodeView.setText(defaultCountryAndCode[1]);
		}
		
		// The lookup uses the code now shown in the view, so after the fallback it uses the
		// fallback country's code.
		String defaultNumber = RegistrationUtils.findDefaultNumber(ServerSideRegistrationActivity.this, mCountryCodeView.getText().toString());
		// The number is prefilled only when a default was found and the bean is not a Google Voice
		// one.
		if (!TextUtils.isEmpty(defaultNumber) && !mRegistrationBean.isGoogleVoice()) {
			mNumberView.setText(defaultNumber);
		}	
		mNumberView.requestFocus();
	}
	
	public void next(View view) {
		// An empty field only shakes the number container and does not advance.
		if (TextUtils.isEmpty(mNumberView.getText())) {
			onError(ERROR_CODE_EMPTY_NUMBER);
		}
		else {
			// The code is read from the view, so it reflects either the MCC lookup, the fallback,
			// or a country picked in the dialog.
			mRegistrationBean.setMyCountryCode(mCountryCodeView.getText().toString());
			mRegistrationBean.setMyNumber(mNumberView.getText().toString());
			
			Intent intent = new Intent(ServerSideRegistrationActivity.this, RegistrationInputCodeActivity.class);
			intent.putExtra(EXTRA_REGISTRATION_BEAN, mRegistrationBean);
			// The request code lets onActivityResult pick out the code-entry result.
			startActivityForResult(intent, REQUEST_CODE_REGISTRATION_CODE);
		}
	}

	public void previous(View view) {
		onBackPressed();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass a successful registration result back to the caller
		if (requestCode == REQUEST_CODE_REGISTRATION_CODE && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
		// super is called for every result, whether or not it was handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Only ERROR_CODE_EMPTY_NUMBER has a visible effect, and other codes are ignored.
	 */
	private void onError(int errorCode) {
		switch (errorCode) {
		case ERROR_CODE_EMPTY_NUMBER:
			shakeNumberView();
			break;

		default:
			break;
		}
	}

	private void shakeNumberView() {
		Animation shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
		// The animation runs on the whole number container, not only on the EditText.
		findViewById(R.id.number_container).startAnimation(shakeAnimation);
	}

	private void showSelectCountryDialog() {
		if (mCountriesDialog == null) {
			// The dialog is not cancelable and starts with item 0 checked, so it closes only when
			// an entry is tapped.
			mCountriesDialog = new AlertDialog.Builder(ServerSideRegistrationActivity.this)
			.setCancelable(false)
			.setIcon(R.drawable.ic_popup)
			.setTitle(getString(R.string.echoecho))
			.setSingleChoiceItems(RegistrationUtils.countryList, 0, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// Entries look like "Country(code)"
					String infoOfSelectedCountry = RegistrationUtils.countryList[which];
					// Each entry must contain "(" and a later ")". For example, "Chile(56)" gives
					// the name "Chile" and the code "56".
					String selectedCountryName = infoOfSelectedCountry.substring(0, infoOfSelectedCountry.indexOf("("));
					String selectedCountryCode = infoOfSelectedCountry.substring(infoOfSelectedCountry.indexOf("(")+1, infoOfSelectedCountry.indexOf(")"));
					mCountryCodeView.setText(selectedCountryCode);
					mCountryNameView.setText(selectedCountryName);		

					dialog.dismiss();
				}	
			}).create();
		}
		mCountriesDialog.show();
			
	}	
}
