package com.torreza.snakenladders.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Shares the game on Facebook: logs in first when there is no open session, and stores
 * isFbShared once a post has gone through.
 */
public class FaceBookUtils {

	Activity activity;
	String score = "";
	boolean isSharePending = false;

	public FaceBookUtils(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Opens a session for this activity; its SessionStatusCallback shares once it is open.
	 */
	public void loginToFB(String score) {
		this.score = score;
		isSharePending = true;
		Session session = Session.getActiveSession();
		if (session == null) {
			session = new Session(activity);
			Session.setActiveSession(session);
		}
		session.openForRead(new Session.OpenRequest(activity)
				.setCallback(new SessionStatusCallback()));
	}

	public void shareApp() {
		String message = "Share this fabulous and interesting Snake and Ladder Game from Google Play and enjoy great time !"
				+ score + "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
		Request.newStatusUpdateRequest(Session.getActiveSession(), message,
				new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						if (response.getError() == null) {
							activity.getSharedPreferences("snake_&_ladders", Context.MODE_PRIVATE)
									.edit().putBoolean("isFbShared", true).commit();
						}
					}
				}).executeAsync();
	}

	/**
	 * Logs a Base64 SHA digest of each signing certificate, the key hash Facebook asks for.
	 */
	public void printHashKey() {
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		}
	}

	public class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Only a share that was asked for is posted, not a session reopened from its token.
			if (session.isOpened() && isSharePending) {
				isSharePending = false;
				shareApp();
			}
		}
	}
}
