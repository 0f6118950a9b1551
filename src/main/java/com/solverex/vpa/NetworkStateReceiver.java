/*
 * Sends queued location requests again when the network comes back. On a broadcast that reports a
 * connected network, it opens DBAdapter. If checkUserStatus returns true, startService loads the
 * stored URLs and LocationUpdateService sends the first one. After a non-null reply, that entry is
 * removed from the list, deleted from the database by its id, and startService runs again. The
 * queue therefore drains one request at a time while the connection holds.
 */
package com.solverex.vpa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.solverex.vpa.model.ContactInfo;

import java.util.Vector;

public class NetworkStateReceiver extends BroadcastReceiver {
	NetworkInfo ni;
	DBAdapter dAdapter;
	Context context;
	SharedPreferences sharedpreferences;
	/**
	 * Id of the entry being sent; it is parsed from the entry and passed to deleteURL after a
	 * reply.
	 */
	long lastLocation = 1;
	/**
	 * In-memory copy of the queued entries; index 0 is always the next one to send.
	 */
	Vector<ContactInfo> getOffData = new Vector<>();
	

	@Override
	public void onReceive(final Context context, final Intent intent) {
		sharedpreferences = context.getSharedPreferences(
				"LocationPREFERENCES", Context.MODE_PRIVATE);
		this.context = context;
		dAdapter = new DBAdapter(context);
		lastLocation = sharedpreferences.getLong("STARTID", 1);
		Log.d("app", "Network connectivity change");
		if (intent.getExtras() != null) {
			ni = (NetworkInfo) intent.getExtras().get(
					ConnectivityManager.EXTRA_NETWORK_INFO);
			// Only the CONNECTED state starts sending; connecting or disconnected states are
			// ignored.
			if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
				Log.i("app", "Network " + ni.getTypeName() + " connected");
				Toast.makeText(context, "VPA NetConnect", Toast.LENGTH_LONG).show();
				dAdapter.open();
				status = dAdapter.checkUserStatus();
				dAdapter.close();
				if(status)
					startService();
				
				
			}
		}
		if (intent.getExtras().getBoolean(
				ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
			Log.d("app", "There's no network connectivity");
		}
	}
	boolean status= false;
	
	// Sends the first stored URL, reloading the stored list up to 5 times when it is empty
	void startService(){
		if(getOffData.size() > 0){
			new LocationUpdateService().execute();
			// count is reset only when a send starts. After five reloads that find nothing, later
			// calls on this instance do nothing.
			count = 0;
		}else if(count<5){
			getOffData = dAdapter.getAllURL();
			System.out.println("getOffData "+getOffData);
			count++;
			startService();
			
		}
	}
	int count =0;

	private class LocationUpdateService extends
			AsyncTask<Void, Void, String> {

		String res;
		boolean deleteData = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// A non-numeric id throws here and is caught below, leaving res null, so nothing
				// is removed or deleted.
				lastLocation = Long.parseLong(getOffData.get(0).getContactID());
				dAdapter.open();
				String URL = getOffData.get(0).getContactURL();
				
				dAdapter.close();
				res = CustomHttpClient_NVP
						.executeHttpGet(URL);
			
				Log.i("res", res);
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				
				// Runs only after a reply. If ni no longer reports connected, the in-memory list
				// is emptied so the chain stops, while the database rows stay for a later
				// broadcast.
				if (res != null) {
					System.out.println("ni "+ni);
					if (ni != null&&ni.getState() == NetworkInfo.State.CONNECTED) {
						Log.i("app", "Network " + ni.getTypeName() + " connected");
						dAdapter.open();
						// The entry is removed before startService runs again, so the next call
						// sends the following entry instead of the same one.
						getOffData.remove(getOffData.get(0));
						deleteData = dAdapter.deleteURL(lastLocation);
						dAdapter.close();
						startService();
					}else{
						getOffData.removeAllElements();
					}
					Log.i("res", res);
				}
			}
			return res;
		}

		private void DisplayContact(Cursor cur) {

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

}
