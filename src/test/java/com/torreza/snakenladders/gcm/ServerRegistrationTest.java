/*
 * Runs the push and registration code against a local UsersServer. Each test routes HTTPS through
 * the server and trusts its certificate, then checks the first registration, the update report, a
 * start with the server down, and a pushed message reaching DummyActivity. The helpers push and
 * openNotification stand in for the push service and for a tap on the notification.
 */
package com.torreza.snakenladders.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.torreza.snakenladders.R;
import com.torreza.snakenladders.StartGame;
import com.torreza.snakenladders.ui.HomeActivity;
import com.torreza.snakenladders.ui.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import usersserver.UsersServer;

@RunWith(RobolectricTestRunner.class)
public class ServerRegistrationTest {

	UsersServer server;
	SharedPreferences preferences;
	/**
	 * Taken before setup so that stopTheServer can restore the default socket factory for later
	 * tests.
	 */
	SSLSocketFactory deviceTrust = HttpsURLConnection.getDefaultSSLSocketFactory();

	@Before
	public void pointTheAppAtTheUsersServer() throws Exception {
		server = new UsersServer(0);
		// These JDK proxy settings send the app's HTTPS connections to the local server, whatever
		// host CommonUtilities.URL names.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.port()));
		// the device trusts the server's certificate, as one installed on it
		KeyStore certificate = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(UsersServer.KEY_STORE)) {
			certificate.load(in, UsersServer.PASSWORD.toCharArray());
		}
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(certificate);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, trust.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		StartGame.installOnDevice();
		preferences = RuntimeEnvironment.getApplication().getSharedPreferences("snake_&_ladders", Context.MODE_PRIVATE);
	}

	@After
	public void stopTheServer() throws Exception {
		server.stop();
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
		HttpsURLConnection.setDefaultSSLSocketFactory(deviceTrust);
	}

	static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Polls at most 100 times at 100 ms, about ten seconds; on timeout it just returns, and
		// the caller's next assertion fails.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
	}

	static void push(String type, String message) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.setPackage("com.torreza.snakenladders").putExtra("type", type).putExtra("message", message));
		// Idling the main looper runs the receiver now, so its notification and preference writes
		// exist when push returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens what the latest notification's tap opens. */
	static Activity openNotification() throws Exception {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// GcmBroadcastReceiver always notifies with id 0, so each push replaces the one before and
		// index 0 is the latest.
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		return StartGame.launch(shadowOf(notification.contentIntent).getSavedIntent());
	}

	@Test
	public void theFirstLaunchRegistersWithTheServerOnce() throws Exception {
		Robolectric.setupActivity(SplashActivity.class);
		// Registration is asynchronous; user_id appears once the server's answer to "add_new" has
		// been stored.
		waitFor(() -> preferences.contains("user_id"));
		String userId = preferences.getString("user_id", null);
		String regId = preferences.getString("regId", null);
		assertTrue(regId.startsWith("APA91b"));
		// The server keeps each user's XML under the id it answered, so the stored regId must sit
		// in that XML's reg_id element.
		assertTrue(server.users.get(userId).contains("<reg_id>" + regId + "</reg_id>"));

		Robolectric.setupActivity(SplashActivity.class);
		// A second launch with user_id already stored must not add a user; the pause gives any
		// stray registration time to arrive.
		Thread.sleep(1500);
		assertEquals(1, server.users.size());
	}

	@Test
	public void anUpdatePushIsSentToTheServerOnlyOnceTheVersionChanged() throws Exception {
		Robolectric.setupActivity(SplashActivity.class);
		waitFor(() -> preferences.contains("user_id"));
		push("Application Update", "Version 1.1 is out");
		assertTrue(preferences.getBoolean("isNewVersionAvailable", false));

		// same version: nothing is due
		Robolectric.setupActivity(SplashActivity.class).registerToServer.run();
		// registerToServer ran on the test thread just above, so its outcome is already stored;
		// with the version unchanged, nothing is sent.
		assertFalse(preferences.getBoolean("isUpdated", false));

		// the update installed: the next launch tells the server
		preferences.edit().putString("app.version", "0.9").commit();
		// A stored app.version that differs from the installed one makes this run send "update";
		// on success ServerUtilities sets isUpdated and clears isNewVersionAvailable.
		Robolectric.setupActivity(SplashActivity.class).registerToServer.run();
		assertTrue(preferences.getBoolean("isUpdated", false));
		assertFalse(preferences.getBoolean("isNewVersionAvailable", false));
	}

	@Test
	public void withTheServerDownTheGameStillStarts() throws Exception {
		server.stop();
		// The socket is bound and closed at once, leaving a local port with nothing listening, so
		// connections to it are refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		Activity home = StartGame.launchFromSplash();
		assertEquals(HomeActivity.class, home.getClass());
		// Blocks on the test thread; the failed connection is caught and logged, so no user_id is
		// stored.
		new CommonUtilities().registerToGCM(home, "add_new");
		assertNull(preferences.getString("user_id", null));
	}

	@Test
	public void aPushedMessageShowsInDummyActivity() throws Exception {
		push("Offer", "Play the new board");
		// Launches the notification's saved intent, which carries the pushed type and message to
		// DummyActivity.
		Activity dummy = openNotification();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Play the new board", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
		dialog.findViewById(R.id.yes).performClick();
		assertTrue(dummy.isFinishing());

		// With activity checking on, starting an activity that nothing resolves throws
		// ActivityNotFoundException; the test expects the update notification's path to end in a
		// toast that names it.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		push("Application Update", "Version 1.1 is out");
		openNotification();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("ActivityNotFoundException"));
	}
}
