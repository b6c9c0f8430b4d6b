/*
 * Collects device identifiers (Wi-Fi MAC, telephony device ID, SIM serial and Android ID) from
 * Android system services into a newline-separated text block, and can write that block to a file.
 * getWifiMacAddress feeds both the text report and createLogDirectory. createLogDirectory names a
 * per-run log folder after the normalized MAC plus a timestamp. An instance holds only the Context
 * it uses to reach the services.
 */
package com.daltato.sensors.device;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DeviceInfo
{
    private final Context context;

    public DeviceInfo(Context context)
    {
        this.context = context;
    }
    
    /**
     * Uses FileWriter without append, so an existing file is replaced by the getDeviceInfo text.
     * The writer is closed in finally, so the handle is released even when the write throws, and
     * the IOException still reaches the caller.
     */
    public void writeInfoToFile( String filename )
            throws IOException
    {
        BufferedWriter writer = new BufferedWriter(new FileWriter(filename));
        try
        {
            writer.write( getDeviceInfo() );
        } finally {
            writer.close();
        }
    }

    public String getDeviceInfo()
    {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        String deviceId, simSerial;
        try
        {
            deviceId = tm.getDeviceId();
            simSerial = tm.getSimSerialNumber();
        } catch (SecurityException x) {
            // Since Android 10 only privileged apps may read them.
            deviceId = simSerial = "unavailable";
        }

        // Each identifier becomes one "Label: value" line. A null identifier shows as the text
        // "null" through string concatenation.
        String info = "MAC Address: " + getWifiMacAddress() + "\n"
                + "DeviceID: " + deviceId + "\n"
                + "SimSerial: " + simSerial + "\n"
                + "Android ID: " + androidId + "\n";

        return info;
    }

    public String getWifiMacAddress()
    {
        // "NONE" survives when any step below throws, for example a null WifiManager or a null MAC
        // string, because the catch swallows every Exception.
        String result = "NONE";
        try
        {
            WifiManager wifiManager =
                    (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

            // Wifi may not be enabled, make sure it is before getting the MAC addr.
            wifiManager.setWifiEnabled(true);
            result = wifiManager.getConnectionInfo().getMacAddress();
            // Strips colons and lowercases, so "AA:BB:CC:00:11:22" becomes "aabbcc001122", a value
            // that fits into a directory name.
            result = result.replace(":", "").trim().toLowerCase();
        } catch (Exception x) {}
        
        return result;
    }

    public static String createLogDirectory( File externalFilesDir,
                                             DeviceInfo deviceInfo,
                                             Date timestamp )
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        File logsDir = new File(externalFilesDir, "logs");
        // The folder is <externalFilesDir>/logs/<mac>_yyyy-MM-dd-HH-mm-ss with a 24-hour clock. It
        // is prefixed "NONE" when the MAC lookup failed.
        File logDir = new File(logsDir, deviceInfo.getWifiMacAddress() + "_" + dateFormat.format(timestamp));
        // mkdirs also creates the missing "logs" parent. The path is returned whatever mkdirs
        // reports.
        logDir.mkdirs();
        return logDir.getPath();
    }
}
