/*
 * Handles sign-up on the login screen. onCreate makes sure the device has a GCM registration id,
 * either registering with GCM or re-registering on the app server in a background task. It also
 * plays a splash video that touching restarts, and reads the device ID into serialNo. Tapping
 * submit runs ShowResult, which sends a signup request built from the entered name, auth code and
 * device ID. On success it stores login state in LoginPREFERENCES, records the user in DBAdapter,
 * sends the GCM id through pushNotification and opens HomeActivity in a cleared task. The static
 * fields are read by other activities after login.
 */
package com.solverex.vpa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gcm.GCMRegistrar;

import java.net.URLEncoder;

import org.json.JSONObject;

public class MainActivity extends Activity {

	protected static final String EXTRA_MESSAGE = null;
	/**
	 * Name of the preferences file for login state; the key constants UserID, NotificationId,
	 * deviceDisplayName, deviceSerialNo and IsLOGIN are keys inside it.
	 */
	public static final String LoginPREFERENCES = "LoginPREFERENCES";
	AsyncTask<Void, Void, Void> mRegisterTask;
	EditText authenticationCodeTv, displayNameTv;
	TextView submitTv;
	public static final String UserID = "deviceUserId";
	public static final String NotificationId = "NotificationId";
	public static final String deviceDisplayName = "deviceDisplayName";
	public static final String deviceLastLocation = "deviceLastLocation";
	public static final String IsLOGIN = "isLOGIN";
	SharedPreferences sharedpreferences;
	/**
	 * Static so other screens can read it; SosvideoActivity builds its upload fields from it. It
	 * is set at the end of onCreate.
	 */
	public static String serialNo;
	SharedPreferences.Editor editor;
	/**
	 * Set only from a successful signup reply in ShowResult, then saved under UserID and sent in
	 * pushNotification.
	 */
	public static String deviceUserId;
	public static final String deviceSerialNo = "DeviceSerialNo";
	public static String auth;
	/**
	 * Holds the display name typed at submit time; onPostExecute saves it as deviceDisplayName,
	 * and SosvideoActivity posts it as user_id.
	 */
	public static String user_id;

	/**
	 * An empty string means no GCM id is known yet; both onCreate and ShowResult.onPostExecute
	 * test for that value.
	 */
	String regId = "";

	String update;
	DBAdapter dAdapter;
	/**
	 * Prefix for the push-token update; pushNotification appends the user id, the token and the
	 * platform type.
	 */
	String UpdateURL = Util.server() + "/vpa/api/v1/index.php?t=updatept&uid=";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		checkNotNull("YOUR_GCM_SENDER_ID", "SENDER_ID");
		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(this);

		// Make sure the manifest permissions was properly set
		GCMRegistrar.checkManifest(this);

		// This registration is paired with unregisterReceiver in onDestroy.
		registerReceiver(mHandleMessageReceiver, new IntentFilter(
				"com.google.android.gcm.demo.app.DISPLAY_MESSAGE"));

		// Get GCM registration id
		regId = GCMRegistrar.getRegistrationId(this);
		System.out.println("cccccccccHello idddd " + regId);
		// Check if regid already presents
		if (regId.equals("")) {
			// Register with GCM
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");

		} else {
			// Device is already registered on GCM Server
			if (GCMRegistrar.isRegisteredOnServer(this)) {
				// Skips registration.

			} else {
				// Try to register again, but not in the UI thread.
				// It's also necessary to cancel the thread onDestroy(),
				// hence the use of AsyncTask instead of a raw thread.
				mRegisterTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						// Register on our server
						ServerUtilities.register(getApplicationContext(), regId);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Clearing the field tells onDestroy that no registration task is left to
						// cancel.
						mRegisterTask = null;
					}

				};
				mRegisterTask.execute(null, null, null);
			}
			
		}
		dAdapter = new DBAdapter(getApplicationContext());
		sharedpreferences = getSharedPreferences(LoginPREFERENCES,
				Context.MODE_PRIVATE);
		
		
		

		authenticationCodeTv = (EditText) findViewById(R.id.authenticationCodeTv);

		displayNameTv = (EditText) findViewById(R.id.displayNameTv);
		  final VideoView  video = (VideoView) findViewById(R.id.spalsh_video);

		    // Sets a translucent window pixel format before the VideoView starts drawing.
		    this.getWindow().setFormat(PixelFormat.TRANSLUCENT);

		    //Displays a video file.
		    Uri uri = Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.splash_video);

		    video.setVideoURI(uri);
		        video.requestFocus();
		        video.start();
		        // Each touch calls start again, so a finished or paused splash video plays again.
		        // Returning false leaves the touch unconsumed.
		        video.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						video.start();
						return false;
					}
				});
		        
			
		        

		    

		submitTv = (TextView) findViewById(R.id.submitTv);
		submitTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Copied into static fields before the task starts, so user_id still holds the
				// submitted name when onPostExecute saves it.
				user_id = displayNameTv.getText().toString();
				auth = authenticationCodeTv.getText().toString();
				try {

					// A new ShowResult is created on every tap, because an AsyncTask instance can
					// be executed only once.
					new ShowResult().execute();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		TelephonyManager tManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		 // onCreate finishes on the UI thread before any click is handled, so serialNo is set
		 // before ShowResult reads it.
		 serialNo = tManager.getDeviceId();

	}

	/**
	 * Throws NullPointerException with the error_config message naming the setting when reference
	 * is null; otherwise it does nothing.
	 */
	private void checkNotNull(Object reference, String name) {
		if (reference == null) {
			throw new NullPointerException(getString(R.string.error_config,
					name));
		}
	}

	@Override
	protected void onDestroy() {
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		unregisterReceiver(mHandleMessageReceiver);
		GCMRegistrar.onDestroy(getApplicationContext());
		super.onDestroy();
	}
	
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getExtras().getString(EXTRA_MESSAGE);

		}
	};

	/**
	 * Sends the token stored under NotificationId, together with deviceUserId, to the update
	 * endpoint on a background thread. The regIds argument is only logged.
	 */
	public void pushNotification(final String regIds) {

		AsyncTask<Void, Void, String> Push_Task = new AsyncTask<Void, Void, String>() {
			String isSucess;
			String res;

			@Override
			protected String doInBackground(Void... params) {
				try {
					Log.i("Tag", "" + regIds);
					System.out.println(" GCM id " + regIds);

					String notiregid = sharedpreferences.getString(
							NotificationId, "");
					// Example: with deviceUserId 42 and token abc the URL ends in
					// uid=42&upt=abc&type=android.
					update = UpdateURL + deviceUserId + "&upt="
							+ notiregid+"&type=android";
					res = CustomHttpClient_NVP
							.executeHttpGet(update);

					if (res != null) {

						try {
							JSONObject jsonObj = new JSONObject(res);
							isSucess = jsonObj.getString("success");

						} catch (Exception e) {
						}

					}
					Log.i("res", res);

				} catch (Exception e) {
					e.printStackTrace();
				}
				if (res != null)
					Log.i("res", res);
				return res;

			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Log.v("tag", NotificationId);
			}

		};
		Push_Task.execute();
	}

	/**
	 * Runs the signup request off the UI thread and applies the result on it: saving login state
	 * and opening HomeActivity on success, or clearing the form on failure.
	 */
	private class ShowResult extends AsyncTask<Void, Void, String> {

		String res;
		/**
		 * Starts empty rather than null, so the equals checks in onPostExecute are false when the
		 * request or the parsing fails.
		 */
		String isSucess = "";
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			// The dialog cannot be cancelled, so the user cannot submit again until onPostExecute
			// dismisses it.
			dialog = new ProgressDialog(MainActivity.this);
			dialog.setMessage("Please_Wait");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			try {
				String URL;
				// Only the name and the auth code are URL-encoded; for example, name Ann Lee gives
				// user_id=Ann+Lee. The email is serialNo at a fixed domain, and the password is
				// serialNo itself.
				URL = Util.server() + "/vpa/api/v1/index.php?t=signup&user_id="
						+ URLEncoder.encode(displayNameTv.getText().toString(), "UTF-8")
						+ "&email="+serialNo+"@device.example"
						+"&password="+serialNo
						+"&auth="
						+ URLEncoder.encode(authenticationCodeTv.getText().toString(), "UTF-8");

				res = CustomHttpClient_NVP.executeHttpGet(URL);

				if (res != null) {
					Log.i("res", res);
					try {

						JSONObject jsonObj = new JSONObject(res);
						// success is read before user_id. A reply that has success but no response
						// object leaves isSucess set while deviceUserId keeps its earlier value.
						isSucess = jsonObj.getString("success");
						deviceUserId = jsonObj.getJSONObject("response")
								.getString("user_id");

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// This editor is used only in the failure branch; the success branch makes its own.
			SharedPreferences.Editor editor = sharedpreferences.edit();
			
			// When regId is still empty, a successful signup calls pushNotification here and again
			// after the id is read below.
			if (isSucess.equals("true"))
				pushNotification(regId);
			// With no GCM id known, the device checks run again, the receiver is registered, and
			// the id is read and stored under NotificationId for pushNotification to send.
			if ((regId.equals(""))) {
				GCMRegistrar.checkDevice(MainActivity.this);

				// Make sure the manifest permissions was properly set
				GCMRegistrar.checkManifest(MainActivity.this);

				registerReceiver(mHandleMessageReceiver, new IntentFilter(
						"com.google.android.gcm.demo.app.DISPLAY_MESSAGE"));

				// Get GCM registration id
				regId = GCMRegistrar.getRegistrationId(MainActivity.this);
				
				editor = sharedpreferences.edit();
				editor.putString(NotificationId, regId);
				editor.commit();
				if (isSucess.equals("true"))
					pushNotification(regId);

			
			}
			dialog.dismiss();
			// Failure clears both fields, shows a toast and records IsLOGIN as false.
			if (!isSucess.equals("true")) {
				authenticationCodeTv.setText("");
				displayNameTv.setText("");
				
				Toast.makeText(getApplicationContext(), "Wrong_Entry",
						Toast.LENGTH_LONG).show();
				
				editor.putBoolean(IsLOGIN, false);
				editor.commit();
			} else {

				// Success saves the login flag, user id, serial number and display name, then adds
				// the user to the local database.
				editor = sharedpreferences.edit();
				editor.putBoolean(IsLOGIN, true);
				editor.putString(UserID, deviceUserId);
				editor.putString(deviceSerialNo, serialNo);
				editor.putString(deviceDisplayName, user_id);
				editor.commit();
				dAdapter.insertuserName(deviceUserId, user_id);
				Intent in = new Intent(getApplicationContext(), HomeActivity.class);
				// NEW_TASK together with CLEAR_TASK removes this screen from the back stack, so
				// Back from HomeActivity does not return to sign-up.
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(in);
				
			}
			

		}
	}

}
