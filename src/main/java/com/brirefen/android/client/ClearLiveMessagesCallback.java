/*
 * Builds the SOAP request for the LiveViewMessagesClear call: after the parent's parameters, it
 * adds the live view ids as one vector property whose elements are declared with the name "int"
 * and the type Integer.
 */
package com.brirefen.android.client;

import java.util.Vector;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ClearLiveMessagesCallback extends WsCallbackWithPassword {

	private Vector<Long> liveViewIds;

	public ClearLiveMessagesCallback(Vector<Long> liveViewIds) {
		super("LiveViewMessagesClear");
		this.liveViewIds = liveViewIds;
	}

	@Override
	public void setParameters(SoapObject request) {
		super.setParameters(request);
		PropertyInfo pi = new PropertyInfo();
		pi.setName("LiveViewIds");
        pi.setValue(liveViewIds);
        pi.setType(PropertyInfo.VECTOR_CLASS);
        PropertyInfo pi2 = new PropertyInfo();
        pi2.setName("int");
        pi2.setType(Integer.class);
        // The element descriptor sets how each item of the vector is named and typed when ksoap
        // serializes it; the vector property is added only after this is attached.
        pi.setElementType(pi2);
        request.addProperty(pi);
	}

	@Override
	public void processInUi() {
		super.processInUi();
	}

}
