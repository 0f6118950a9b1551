/*
 * Home screen that opens the SOS video and file screens and tracks GPS fixes while it is in the
 * foreground. Each fix is stored in the static latitude and longitude fields, where other screens
 * can read it, and reported by an updatelocation request. When there is no network, the request
 * URL is queued in DBAdapter instead of being sent.
 */
package com.solverex.vpa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class HomeActivity extends Activity implements LocationListener {

	/**
	 * Static, so the last fix outlives this activity; both values stay 0 until the first fix
	 * arrives.
	 */
	public static double latitude, longitude;
	LocationManager locationManager;
	DBAdapter dAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		dAdapter = new DBAdapter(getApplicationContext());
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		findViewById(R.id.sosBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), SosvideoActivity.class));
			}
		});
		findViewById(R.id.filesBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), CrimeListActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A minimum time and distance of zero ask for every GPS update; removeUpdates in onPause
		// stops them while the screen is hidden.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
	}

	@Override
	protected void onPause() {
		locationManager.removeUpdates(this);
		super.onPause();
	}

	// Keeps the new fix and sends it to the server, or queues it while offline
	@Override
	public void onLocationChanged(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		// The full URL is built now so that a queued copy carries this fix's coordinates; for
		// example, 12.5 and 77.25 become lat=12.5&lng=77.25.
		final String URL = Util.server() + "/vpa/api/v1/index.php?t=updatelocation&uid="
				+ MainActivity.deviceUserId + "&lat=" + latitude + "&lng=" + longitude;
		if (!new ConnectionDetectorInternet(this).isConnectingToInternet()) {
			dAdapter.insertURL(URL);
			return;
		}
		// The send runs off the main thread, and its result is only logged, so an online send that
		// fails is not queued.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					Log.i("res", CustomHttpClient_NVP.executeHttpGet(URL));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
