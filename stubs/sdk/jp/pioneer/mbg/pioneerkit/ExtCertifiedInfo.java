// Stand-in for the car head unit kit (jp.pioneer.mbg.pioneerkit), not served by any registry:
// the credentials an app shows to the unit; this stand-in checks none.
package jp.pioneer.mbg.pioneerkit;

public class ExtCertifiedInfo {

	public ExtCertifiedInfo(String vendor, String packageName, String key) {
	}
}
