/*
 * Fetches all users from the VPA server on a background thread, lists their names, and opens a
 * chat with the tapped user. GetUserList fills usersList with name and user_id maps, onPostExecute
 * binds the list only when the server reports success, and a click reads the id back by position.
 */
package com.solverex.vpa;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserList extends ListActivity {

    ArrayList<HashMap<String, String>> usersList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fetch runs on every creation, so a recreated activity loads the list again.
        new GetUserList().execute();
    }

    @Override
    public void onListItemClick(ListView parent, View v, int position, long id) {

        Intent i = new Intent(getApplicationContext(), ChatActivity.class);
        // The position indexes usersList directly, which matches because the adapter is built from
        // that same list in the same order.
        i.putExtra("user_id", usersList.get(position).get("user_id"));
        startActivity(i);

    }

    private class GetUserList extends AsyncTask<Void, Void, String> {

        /**
         * isSucess starts empty, so the equals check in onPostExecute is false, rather than
         * failing, when no success value was read.
         */
        String res, isSucess = "";
        ProgressDialog dialog;


        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(UserList.this);
            dialog.setMessage("Please_Wait");
            // The dialog can't be cancelled, so the user waits until onPostExecute dismisses it.
            dialog.setCancelable(false);
            dialog.show();

        }

        @Override
        protected String doInBackground(Void... params) {

            try {
                usersList = new ArrayList<HashMap<String, String>>();

                res = CustomHttpClient_NVP
                        .executeHttpGet(Util.server() + "/vpa/api/v1/index.php?t=allusers");

                if (res != null) {

                    try {
                        JSONObject jsonObj = new JSONObject(res);

                        // success is read as a string, so a JSON boolean true becomes "true" and
                        // passes the later check.
                        isSucess = jsonObj.getString("success");

                        JSONArray JsonArray = jsonObj.getJSONArray("response");

                        for (int i = 0; i < JsonArray.length(); i++) {

                            HashMap<String, String> user = new HashMap<>();

                            user.put("name", JsonArray.getJSONObject(i).getString(
                                    "name"));
                            // The server's id field is stored under user_id, which is the key the
                            // click handler reads and passes to ChatActivity.
                            user.put("user_id", JsonArray.getJSONObject(i).getString("id"));

                            usersList.add(user);
                        }
                    } catch (Exception e) {

                    }

                }

                Log.i("res", res);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (res != null) {
                Log.i("res", res);
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();

            // With any other value no adapter is set and the list stays empty.
            if (isSucess.equals("true")) {

                // Only the name key is shown, in crimeLocationTv of each crime_list_item row;
                // user_id stays in the map for clicks.
                ListAdapter adapter = new SimpleAdapter(getApplicationContext(), usersList,
                        R.layout.crime_list_item, new String[]{"name"}, new int[]{
                        R.id.crimeLocationTv});
                setListAdapter(adapter);
            }
        }

    }

}
