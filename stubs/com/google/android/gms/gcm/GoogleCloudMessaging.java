/*
 * Stand-in for the Google Cloud Messaging client (play-services-gcm is not served): register
 * answers one registration id for this install, made on its first call and kept after.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private final SharedPreferences store;

	private GoogleCloudMessaging(Context context) {
		store = context.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		String registrationId = store.getString("registration_id", null);
		if (registrationId == null) {
			registrationId = "APA91b" + UUID.randomUUID().toString().replace("-", "");
			store.edit().putString("registration_id", registrationId).commit();
		}
		return registrationId;
	}
}
