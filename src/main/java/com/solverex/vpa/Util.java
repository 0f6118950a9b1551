package com.solverex.vpa;

import android.content.Context;
import android.content.SharedPreferences;

public class Util {
    public static final String STARTID = "STARTID";
    public static final String ENDID = "ENDID";
    SharedPreferences locationSharedPreferences;

    public static final String LocationPREFERENCES = "LocationPREFERENCES";


    Util(Context context) {

        locationSharedPreferences = context.getSharedPreferences(
                LocationPREFERENCES, Context.MODE_PRIVATE);
    }
}
