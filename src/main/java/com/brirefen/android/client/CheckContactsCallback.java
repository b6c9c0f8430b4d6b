/*
 * setParameters sends every phone-book number as a vector of strings. On an OK status,
 * processInBackground saves the numbers the server returns. processInUi reports success or failure
 * to ContactsSyncHelper and broadcasts ACTION either way.
 */
package com.brirefen.android.client;

import android.content.Intent;

import com.brirefen.android.EchoApp;
import com.brirefen.android.model.ContactBean;
import com.brirefen.android.model.ContactsModel;
import com.brirefen.android.sync.syncadapter.ContactsSyncHelper;
import com.brirefen.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Sends every phone-book number (full format, "+" and country code) to "CheckContacts" and keeps
 * the ones the server returns as registered in EchoStore's echo_contact table.
 */
public class CheckContactsCallback extends WsCallbackWithPassword {
	public static final String ACTION = "checkContacts";
	public static final String METHOD = "CheckContacts";
	public static final String PROPERTY_MOBILE_NUMBERS = "MobileNumbers";

	public CheckContactsCallback() {
		super(METHOD);
	}

	@Override
	public void setParameters(SoapObject request) {
		super.setParameters(request);
		Vector<String> numbers = new Vector<String>();
		for (ContactBean bean : new ContactsModel().getAllNumbers()) {
			String number = Utils.getFullMobileNo(bean.getNumber());
			// Numbers are compared after they are put into full format. Two phone-book entries
			// that produce the same full number are sent only once. Vector.contains scans the
			// whole list, so this loop's cost grows with the square of the number count.
			if (!numbers.contains(number)) {
				numbers.add(number);
			}
		}
		PropertyInfo pi = new PropertyInfo();
		pi.setName(PROPERTY_MOBILE_NUMBERS);
		pi.setValue(numbers);
		pi.setType(PropertyInfo.VECTOR_CLASS);
		// The element type is named "string", so ksoap2 writes each number as a string element of
		// MobileNumbers.
		PropertyInfo pi2 = new PropertyInfo();
		pi2.setName("string");
		pi2.setType(String.class);
		pi.setElementType(pi2);
		request.addProperty(pi);
	}

	/**
	 * The response lists the registered numbers as the children of MobileNumbers.
	 */
	@Override
	public void processInBackground() {
		if (ServerStatus.isOk(getStatus())) {
			// On a failed status nothing is saved, and the stored contacts stay as they were.
			SoapObject object = (SoapObject) getResponse().getProperty(PROPERTY_MOBILE_NUMBERS);
			List<String> echoContacts = new ArrayList<String>();
			for (int i = 0; i < object.getPropertyCount(); ++i) {
				echoContacts.add(object.getProperty(i).toString());
			}
			// When MobileNumbers has no children, an empty list is saved.
			EchoApp.getInstance().getEchoStore().saveEchoContacts(echoContacts);
		}
	}

	@Override
	public void processInUi() {
		super.processInUi();
		if (ServerStatus.isOk(getStatus())) {
			ContactsSyncHelper.getInstance().onRemoteSyncFinished();
		} else {
			ContactsSyncHelper.getInstance().onRemoteSyncError();
		}
		// The broadcast is sent after both outcomes, so listeners must check the sync state
		// themselves.
		EchoApp.getInstance().sendBroadcast(new Intent(ACTION));
	}
}
