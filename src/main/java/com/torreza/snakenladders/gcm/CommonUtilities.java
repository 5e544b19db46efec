package com.torreza.snakenladders.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Push registration and the user info sent to the users server.
 */
public class CommonUtilities {

	public static String SENDER_ID;
	public static String URL;
	/** Type of the last push received; DummyActivity follows it. */
	public static String noti_type = "";
	public String[] param_key = { "user_id", "reg_id", "app_version", "device_model", "os_version" };

	/**
	 * Gets the push registration id for SENDER_ID, stores it as "regId" and sends the user info
	 * to the server for the action. Blocks, so it is called from a background thread.
	 */
	public void registerToGCM(Context context, String action) {
		try {
			String regId = GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
			preferences(context).edit().putString("regId", regId).commit();
			String xml = generateXML(getUserInfo(context, regId), param_key);
			new ServerUtilities(context).register(context, xml, action);
		} catch (IOException e) {
			Log.e("GCM", "Registration failed", e);
		}
	}

	public Map<String, String> getUserInfo(Context context, String regId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(param_key[0], preferences(context).getString("user_id", ""));
		params.put(param_key[1], regId);
		params.put(param_key[2], preferences(context).getString("app.version", ""));
		params.put(param_key[3], Build.MODEL);
		params.put(param_key[4], Build.VERSION.RELEASE);
		return params;
	}

	public String generateXML(Map<String, String> params, String[] keys) {
		StringBuilder xml = new StringBuilder("<user>");
		for (String key : keys) {
			xml.append('<').append(key).append('>').append(TextUtils.htmlEncode(params.get(key)))
					.append("</").append(key).append('>');
		}
		return xml.append("</user>").toString();
	}

	static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("snake_&_ladders", Context.MODE_PRIVATE);
	}
}
