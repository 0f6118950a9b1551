/*
 * Shows a splash layout, makes sure a VPASqlite folder exists on external storage, then after
 * three seconds opens the home screen or the login screen depending on a saved login flag, and
 * closes itself.
 */
package com.solverex.vpa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import java.io.File;

public class SplaceScreenActivity extends Activity {


    SharedPreferences sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splacescreen);

        sharedpreferences = getSharedPreferences("LoginPREFERENCES", Context.MODE_PRIVATE);

        String filePath = Environment.getExternalStorageDirectory() + "/VPASqlite/";
        File directory = new File(filePath);
        // mkdirs also creates missing parent folders, and the splash continues whether or not it
        // succeeds.
        if (!directory.isDirectory()) {
            directory.mkdirs();
        }

        // A Handler made in onCreate posts to the main thread, so the next screen is started from
        // the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {

                    if (sharedpreferences.getBoolean("isLOGIN", false)) {

                        // Copies the saved login details into MainActivity's static fields before
                        // HomeActivity opens; each one falls back to "0" if its key is missing.
                        MainActivity.deviceUserId = sharedpreferences.getString("deviceUserId", "0");
                        MainActivity.serialNo = sharedpreferences.getString("DeviceSerialNo", "0");
                        MainActivity.user_id = sharedpreferences.getString("deviceDisplayName", "0");
                        Intent i = new Intent(getBaseContext(), HomeActivity.class);
                        startActivity(i);
                    } else {
                        startActivity(new Intent(getBaseContext(), MainActivity.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Calling finish in finally removes the splash from the back stack even when
                    // starting the next screen throws.
                    finish();
                }
            }
        }, 3000);
    }

}
