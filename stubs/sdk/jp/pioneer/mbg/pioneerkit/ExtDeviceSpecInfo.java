// Stand-in for the car head unit kit (jp.pioneer.mbg.pioneerkit), not served by any registry:
// the description of a connected unit, which the app does not read.
package jp.pioneer.mbg.pioneerkit;

public class ExtDeviceSpecInfo {
}
