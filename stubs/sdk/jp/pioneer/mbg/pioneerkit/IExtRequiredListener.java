// Stand-in for the car head unit kit (jp.pioneer.mbg.pioneerkit), not served by any registry:
// what the app hears from the unit.
package jp.pioneer.mbg.pioneerkit;

public interface IExtRequiredListener {

	void onStartAdvancedAppMode(ExtDeviceSpecInfo deviceSpecInfo);

	void onStopAdvancedAppMode();

	void onReceiveParkingInfo(boolean isParking);

	/** The app's credentials, asked for when a unit connects. */
	ExtCertifiedInfo onRequireCertification();

	void onCertifiedResult(boolean isCertified);
}
