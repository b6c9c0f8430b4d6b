/*
 * Serializable holder for the values collected during registration: phone numbers, country code,
 * verification code and message, push token, status and photo. Nearly every member is a plain
 * getter or setter. The only logic is getFullPhoneNumber, which joins the country code and the
 * number.
 */
package com.brirefen.android.registration2.model;

import android.net.Uri;

import java.io.Serializable;

public class RegistrationTypeBean implements Serializable {

	private static final long serialVersionUID = -8563399998717724413L;
	/**
	 * Stays NONE until setRegistrationType is called. Nothing here links it to the isGoogleVoice
	 * flag, so the two can disagree.
	 */
	private int registrationType = RegistrationType.NONE;
	
	private String mobileNumber;
	private String message;
	private String code;
	private String pushToken;
	private String mcc;
	private String myNumber;
	private String myCountryCode;
	
	private String status;
	
	private Uri photoUri;
	private String smsName;
	
	
	public RegistrationTypeBean() {
		
	}

	private boolean isGoogleVoice;
	

	
	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPushToken() {
		return pushToken;
	}

	public void setPushToken(String pushToken) {
		this.pushToken = pushToken;
	}

	public String getMcc() {
		return mcc;
	}

	public void setMcc(String mcc) {
		this.mcc = mcc;
	}

	public int getRegistrationType() {
		return registrationType;
	}

	public void setRegistrationType(int registrationType) {
		this.registrationType = registrationType;
	}

	public String getMyNumber() {
		return myNumber;
	}

	public void setMyNumber(String myNumber) {
		this.myNumber = myNumber;
	}

	public String getSmsName() {
		return smsName;
	}

	public void setSmsName(String smsName) {
		this.smsName = smsName;
	}

	public String getMyCountryCode() {
		return myCountryCode;
	}

	public void setMyCountryCode(String myCountryCode) {
		this.myCountryCode = myCountryCode;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isGoogleVoice() {
		return isGoogleVoice;
	}
	
	public void setGoogleVoice(boolean isGoogleVoice) {
		this.isGoogleVoice = isGoogleVoice;
	}

	/**
	 * Both myNumber and myCountryCode must be set first, because startsWith on a null receiver or
	 * argument throws. With code "44", the number "4412345" comes back unchanged and "12345"
	 * becomes "4412345". A local number that happens to begin with the code's digits is also
	 * returned unchanged.
	 */
	public String getFullPhoneNumber() {
		String result = "";
		if (myNumber.startsWith(myCountryCode)) {
			result = myNumber;
		} else {
			// number is stored without the country code, so prepend it
			result = myCountryCode + myNumber;
		}
		return result;
	}
	
}
