/*
 * Reports whether the device has an active network that says it is connected, using the
 * ConnectivityManager from the given context.
 */
package com.solverex.vpa;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetectorInternet {

	private Context context;

	public ConnectionDetectorInternet(Context context) {
		this.context = context;
	}

	// Whether the device has a connected network
	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing manager and no active network both count as offline.
		NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
