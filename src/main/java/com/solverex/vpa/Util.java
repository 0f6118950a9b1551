/*
 * Gives the server address lookup and holds the location preferences, which are opened private to
 * the app when an instance is built.
 */
package com.solverex.vpa;

import android.content.Context;
import android.content.SharedPreferences;

public class Util {
    public static final String STARTID = "STARTID";
    public static final String ENDID = "ENDID";
    SharedPreferences locationSharedPreferences;

    public static final String LocationPREFERENCES = "LocationPREFERENCES";

    // The VPA server's address: the system property vpa.server, else the default
    public static String server() {
        return System.getProperty("vpa.server", "http://203.0.113.10:8080");
    }


    /**
     * The constructor needs a Context to open the LocationPREFERENCES file.
     */
    Util(Context context) {

        locationSharedPreferences = context.getSharedPreferences(
                LocationPREFERENCES, Context.MODE_PRIVATE);
    }
}
