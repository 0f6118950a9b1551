/*
 * Shows the conversation between the device user (MainActivity.deviceUserId) and the user whose id
 * arrives in the "user_id" extra, and lets the device user send messages to that user. onCreate
 * reads the peer id into "to", wires the send button and starts a GetChat load. Each SendMessage
 * that the server confirms clears the input and starts another GetChat, so the list is always
 * rebuilt from the server and never appended to locally. Both tasks build GET URLs from
 * Util.server() and act only when the reply's "success" field is the string "true".
 */
package com.solverex.vpa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatActivity extends Activity {

    /**
     * Rows for the list, each a map with the single key "message"; GetChat replaces the whole list
     * from its background thread on every run.
     */
    ArrayList<HashMap<String, String>> chatList;
    ListView chatListView;
    EditText messageEt;
    /**
     * Peer id from the "user_id" extra; if the extra is absent it is null, and string
     * concatenation puts "null" into the request URLs.
     */
    String to;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        to = getIntent().getStringExtra("user_id");
        chatListView = (ListView) findViewById(R.id.chatListView);
        messageEt = (EditText) findViewById(R.id.messageEt);
        findViewById(R.id.sendBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is read at click time, and an empty message is still sent.
                new SendMessage(messageEt.getText().toString()).execute();
            }
        });

        // The first load starts as soon as the views are bound.
        new GetChat().execute();
    }

    // Loads the conversation with the user "to", oldest first
    private class GetChat extends AsyncTask<Void, Void, String> {

        /**
         * isSucess starts empty so that onPostExecute can compare it even when the request or
         * parsing throws; only the exact string "true" fills the list.
         */
        String res, isSucess = "";
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(ChatActivity.this);
            dialog.setMessage("Please_Wait");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            try {
                // A fresh list on each run, so a reload never duplicates rows.
                chatList = new ArrayList<HashMap<String, String>>();

                res = CustomHttpClient_NVP.executeHttpGet(Util.server()
                        + "/vpa/api/v1/index.php?t=chat&uid=" + MainActivity.deviceUserId + "&to=" + to);

                JSONObject jsonObj = new JSONObject(res);
                isSucess = jsonObj.getString("success");
                JSONArray JsonArray = jsonObj.getJSONArray("response");

                for (int i = 0; i < JsonArray.length(); i++) {

                    HashMap<String, String> chat = new HashMap<>();
                    // Each row reads "from: message"; for example, from "0" and message "Help is
                    // on the way" give "0: Help is on the way".
                    chat.put("message", JsonArray.getJSONObject(i).getString("from") + ": "
                            + JsonArray.getJSONObject(i).getString("message"));
                    chatList.add(chat);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // res is still null when the request itself threw, so nothing is logged in that case.
            if (res != null) {
                Log.i("res", res);
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the check, so it also closes on failure.
            dialog.dismiss();

            // success is read before the array is parsed, so if parsing fails partway after a
            // "true" reply, the rows parsed so far are shown; on any other failure the previous
            // adapter stays.
            if (isSucess.equals("true")) {

                // Reuses the crime list row layout and puts the "message" text into its
                // crimeLocationTv view.
                ListAdapter adapter = new SimpleAdapter(getApplicationContext(), chatList,
                        R.layout.crime_list_item, new String[]{"message"}, new int[]{
                        R.id.crimeLocationTv});
                chatListView.setAdapter(adapter);
            }
        }
    }

    // Sends a typed message to the user "to", then reloads the conversation
    private class SendMessage extends AsyncTask<Void, Void, String> {

        String message, isSucess = "";

        SendMessage(String message) {
            this.message = message;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Only the message is URL-encoded as UTF-8, so spaces and symbols in the typed
                // text survive the query string.
                String res = CustomHttpClient_NVP.executeHttpGet(Util.server()
                        + "/vpa/api/v1/index.php?t=sendchat&uid=" + MainActivity.deviceUserId + "&to=" + to
                        + "&message=" + URLEncoder.encode(message, "UTF-8"));
                Log.i("res", res);
                isSucess = new JSONObject(res).getString("success");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return isSucess;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // On failure the typed text stays in the field for another try; on success the reload
            // shows the message as the server stored it.
            if (isSucess.equals("true")) {
                messageEt.setText("");
                new GetChat().execute();
            }
        }
    }
}
