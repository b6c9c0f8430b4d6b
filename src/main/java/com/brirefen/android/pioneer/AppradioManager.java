/*
 * Tracks whether an Appradio head unit connection is active by reacting to pioneerkit callbacks:
 * starting advanced app mode marks it connected, stopping marks it disconnected, and each change
 * is pushed to every registered AppradioListener. onRequireCertification supplies fixed vendor,
 * package and key values, and rotate flips the state by hand with the same notification.
 */
package com.brirefen.android.pioneer;

import java.util.ArrayList;
import java.util.List;

import jp.pioneer.mbg.pioneerkit.ExtCertifiedInfo;
import jp.pioneer.mbg.pioneerkit.ExtDeviceSpecInfo;
import jp.pioneer.mbg.pioneerkit.IExtRequiredListener;

public class AppradioManager implements IExtRequiredListener {

    private boolean isConnected = false; 
    private List<AppradioListener> listeners = new ArrayList<AppradioListener>();
    
	@Override
	public void onStartAdvancedAppMode(ExtDeviceSpecInfo extDeviceSpecInfo) {
	    isConnected = true;
	    notifyListeners();
	}

	@Override
	public void onStopAdvancedAppMode() {
	    isConnected = false;
	    notifyListeners();
	}

	@Override
	public void onReceiveParkingInfo(boolean isParking) {
		
	}

	@Override
	public ExtCertifiedInfo onRequireCertification() {
		
		ExtCertifiedInfo certifiedInfo = new ExtCertifiedInfo("ExampleVendor", "com.brirefen.android", "YOUR_APPRADIO_KEY");

		return certifiedInfo;
	}

	@Override
	public void onCertifiedResult(boolean isCertifid) {
		
	}
	
	public void addListener(AppradioListener listener) {
	    listeners.add(listener);
	}
	
	public void removeListener(AppradioListener listener) {
	    listeners.remove(listener);
	}
	
	public boolean isConnected(){
	    return isConnected;
	}

	public void rotate() {
	    isConnected = !isConnected;
	    notifyListeners();
	}
	
	/**
	 * Listeners must not add or remove themselves inside the callback, since changing the
	 * ArrayList during this for-each throws ConcurrentModificationException.
	 */
	private void notifyListeners() {
	    for (AppradioListener listener : listeners) {
	        listener.onAppradioConnectionStateChanged(isConnected);
	    }
	}
}
