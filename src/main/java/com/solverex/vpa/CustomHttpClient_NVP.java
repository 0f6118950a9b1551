/*
 * Performs a blocking HTTP GET with a new Apache client on every call and returns the response
 * body as a string; network and I/O errors propagate to the caller.
 */
package com.solverex.vpa;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CustomHttpClient_NVP {

	// Returns the body of a GET on the given URL
	public static String executeHttpGet(String url) throws Exception {
		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse response = httpclient.execute(new HttpGet(url));
		return EntityUtils.toString(response.getEntity());
	}
}
