/*
 * Sends a push registration id to the server for the user id kept in the login preferences; an
 * empty uid is sent when none is stored. The request blocks, so callers run it off the main
 * thread.
 */
package com.solverex.vpa;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.net.URLEncoder;

import org.json.JSONObject;

public final class ServerUtilities {

	// Sends the push id of the signed-in user to the VPA server and marks the device registered there
	public static void register(Context context, String regId) {
		try {
			String uid = context.getSharedPreferences(MainActivity.LoginPREFERENCES,
					Context.MODE_PRIVATE).getString(MainActivity.UserID, "");
			String res = CustomHttpClient_NVP.executeHttpGet(Util.server()
					+ "/vpa/api/v1/index.php?t=updatept&uid=" + uid + "&upt="
					+ URLEncoder.encode(regId, "UTF-8") + "&type=android");
			Log.i("res", res);
			// Only a "true" success marks the id as registered; network and parse errors are
			// caught and printed, leaving the flag as it was.
			if (new JSONObject(res).getString("success").equals("true")) {
				GCMRegistrar.setRegisteredOnServer(context, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
