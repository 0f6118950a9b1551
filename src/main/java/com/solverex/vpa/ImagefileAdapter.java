/*
 * List adapter that binds each map's "fileName" value into the crimeLocationTv view of the crime
 * list row layout.
 */
package com.solverex.vpa;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.Vector;

// One row per file, showing its fileName
public class ImagefileAdapter extends SimpleAdapter {

	public ImagefileAdapter(Context context, Vector<HashMap<String, String>> data) {
		super(context, data, R.layout.crime_list_item, new String[]{"fileName"},
				new int[]{R.id.crimeLocationTv});
	}
}
