// Stand-in for the car head unit kit (jp.pioneer.mbg.pioneerkit), not served by any registry:
// no unit ever connects unless a test calls simulateConnection.
package jp.pioneer.mbg.pioneerkit;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PioneerKit {

	private static final List<IExtRequiredListener> listeners = new CopyOnWriteArrayList<IExtRequiredListener>();

	public static void pStartPioneerKit(Context context, IExtRequiredListener listener) {
		listeners.add(listener);
	}

	public static void pStopPioneerKit(Context context, IExtRequiredListener listener) {
		listeners.remove(listener);
	}

	/**
	 * For tests: a unit connects (the listener is asked for its credentials, told the result and,
	 * when it gave any, put in advanced app mode) or disconnects.
	 */
	public static void simulateConnection(boolean connected) {
		for (IExtRequiredListener listener : listeners) {
			if (connected) {
				boolean certified = listener.onRequireCertification() != null;
				listener.onCertifiedResult(certified);
				if (certified) {
					listener.onStartAdvancedAppMode(new ExtDeviceSpecInfo());
				}
			} else {
				listener.onStopAdvancedAppMode();
			}
		}
	}
}
