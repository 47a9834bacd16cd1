/*
 * Reports whether the device has a connected active network; one shared instance is handed out,
 * and it holds no state.
 */
package com.LorlaVio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppStatus {
	private static AppStatus instance = new AppStatus();

	public static AppStatus getInstance(Context ctx) {
		return instance;
	}

	/**
	 * Cert si hi ha una xarxa activa connectada
	 */
	public boolean isOnline(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}
}
