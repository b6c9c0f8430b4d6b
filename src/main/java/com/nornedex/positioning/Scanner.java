package com.nornedex.positioning;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;

/**
 * Wifi scan rounds for Positioning. start() runs SCANS_PER_ROUND scans through WifiManager, one
 * after another, then broadcasts SCANNER (SECONDARY_SCAN for a secondary round) with the apiKey
 * extra. getResults() gives the last round: one list per scan that saw access points, one
 * {BSSID, level, SSID} row per access point.
 */
class Scanner {

	static final int SCANS_PER_ROUND = 3;

	private Context				context;
	private WifiManager			wifiManager;
	private String				apiKey;
	private boolean				secondary;
	private int					scansLeft = 0;

	private ArrayList<ArrayList<String[]>>	results = new ArrayList<ArrayList<String[]>>();

	private BroadcastReceiver	scanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			readResults();
		}
	};

	public Scanner(Context context, String apiKey){
		this.context	= context;
		this.apiKey		= apiKey;
		wifiManager		= (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		context.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}

	public String getMacAddress(){
		return wifiManager.getConnectionInfo().getMacAddress();
	}

	/** Starts a new round. A round still running is dropped. */
	public synchronized void start(boolean secondary){
		this.secondary	= secondary;
		results			= new ArrayList<ArrayList<String[]>>();
		scansLeft		= SCANS_PER_ROUND;
		scan();
	}

	private void scan(){
		// When no scan can start (wifi off), the results at hand are read at once.
		if (!wifiManager.startScan()) readResults();
	}

	private synchronized void readResults(){
		if (scansLeft == 0) return; // Not ours: no round is running.

		ArrayList<String[]> scan = new ArrayList<String[]>();
		for (ScanResult result : wifiManager.getScanResults()) {
			scan.add(new String[] {result.BSSID, String.valueOf(result.level), result.SSID});
		}
		if (!scan.isEmpty()) results.add(scan);

		if (--scansLeft > 0) {
			scan();
		} else {
			Intent intent = new Intent(secondary ? "com.nornedex.positioning.SECONDARY_SCAN" : "com.nornedex.positioning.SCANNER");
			intent.putExtra(Positioning.API_KEY_STRING, apiKey);
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}
	}

	public synchronized ArrayList<ArrayList<String[]>> getResults(){
		return results;
	}

	public void close(){
		context.unregisterReceiver(scanReceiver);
	}
}
