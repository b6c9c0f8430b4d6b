package com.daltato.util;

/** A WiFi access point as seen in a scan. */
public class AccessPoint {
  /**
   * The mac address of the WiFi frame broadcaster.
   * I just call it MAC, but it's formally known as the BSSID.
   */
  public final Long mac;

  /** The broadcast signal strength in dBm. */
  public final double signalDbm;

  /** The frequency that was used to broadcast this message. */
  public final int frequency;

  /** The "SSID" of the access point (user configurable network name). */
  public final String ssid;

  /**
   * Parses the messy android format of mac addresses into a long.
   * Typically android BSSIDs/MAC addresses come as a 12 digit hex string of
   * lower case ASCII hex digits with colons separating pairs of octets.
   *
   * @param bssid radio mac address/bssid obtained from the android wifi scan result
   * @param dbm signal strength in dBm
   */
  public AccessPoint(String bssid, double dbm, String ssid, int frequency) {
    // Throws NumberFormatException if the BSSID is not hex once colons are removed.
    mac = parseMacAddress(bssid);
    this.signalDbm = dbm;
    this.ssid = ssid;
    this.frequency = frequency;
  }

  /**
   * Constructs an AccessPoint from a cleaned up MAC address.
   * @param mac cleaned up mac address as would be returned by parseMacAddress
   * @param signalDbm signal strength of the broadcasted signal from the access point
   * @param ssid the name of the network
   * @see AccessPoint#parseMacAddress
   */
  public AccessPoint(long mac, double signalDbm, String ssid, int frequency) {
    this.mac = mac;
    this.signalDbm = signalDbm;
    this.frequency = frequency;
    this.ssid = ssid;
  }

  public String macAddressString() {
    return formatMacAddress(mac);
  }

  /** Formats the long representation of a MAC address into the canonical hex string. */
  public static String formatMacAddress(long macAddress) {
    // Pads to 12 lower-case hex digits with no colons. For example, 0x1a2b becomes "000000001a2b".
    return String.format("%012x", macAddress);
  }

  /** Turns a MAC address string into a canonical long. */
  public static long parseMacAddress(String uncleanBssid) {
    // Removes colons, trims and lower-cases before parsing as base 16. For example,
    // "00:1A:2B:3C:4D:5E" becomes 0x001a2b3c4d5e.
    return Long.valueOf(uncleanBssid.replace(":", "").trim().toLowerCase(), 16);
  }
}
