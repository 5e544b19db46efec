package com.torreza.snakenladders.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the user XML to the users server at CommonUtilities.URL.
 */
public class ServerUtilities {

	Context context;

	public ServerUtilities(Context context) {
		this.context = context;
	}

	/**
	 * Posts the XML to CommonUtilities.URL + action ("add_new" or "update"). On success "add_new"
	 * stores the user id the server answers, and "update" marks this version as sent.
	 */
	public boolean register(Context context, String xml, String action) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(CommonUtilities.URL + action)
					.openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(xml.getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e("ServerUtilities", action + " refused: " + connection.getResponseCode());
				return false;
			}
			String answer = new BufferedReader(new InputStreamReader(connection.getInputStream(),
					"UTF-8")).readLine().trim();
			connection.disconnect();
			SharedPreferences.Editor editor = CommonUtilities.preferences(context).edit();
			if (action.equals("add_new")) {
				editor.putString("user_id", answer);
			} else {
				editor.putBoolean("isUpdated", true);
				editor.putBoolean("isNewVersionAvailable", false);
			}
			editor.commit();
			return true;
		} catch (IOException e) {
			Log.e("ServerUtilities", action + " failed", e);
			return false;
		}
	}
}
