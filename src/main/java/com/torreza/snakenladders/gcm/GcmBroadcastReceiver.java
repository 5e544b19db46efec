package com.torreza.snakenladders.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torreza.snakenladders.ui.DummyActivity;

/**
 * Takes a push from the server (extras "type" and "message") and posts a notification that opens
 * DummyActivity. An "Application Update" push also marks a new version as available.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String type = intent.getStringExtra("type");
		String message = intent.getStringExtra("message");
		CommonUtilities.noti_type = type;
		if ("Application Update".equals(type)) {
			CommonUtilities.preferences(context).edit().putBoolean("isNewVersionAvailable", true).commit();
		}
		Intent open = new Intent(context, DummyActivity.class);
		open.putExtra("type", type);
		open.putExtra("message", message);
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle("Snake N Ladders")
				.setContentText(message)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, open,
						PendingIntent.FLAG_UPDATE_CURRENT))
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0,
				notification);
	}
}
