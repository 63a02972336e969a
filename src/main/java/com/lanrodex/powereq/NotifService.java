/*
 * Each start command posts a foreground notification with id 111 whose tap opens EQ, using the
 * low-importance channel CH3 on API 26 and up. It returns START_STICKY, so the system restarts the
 * service if it is killed. It cannot be bound, since onBind returns null.
 */
package com.lanrodex.powereq;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * Keeps the app running in the foreground with the main notification (id 111, channel CH3), which
 * EQ.updateNotification then fills with the status and actions.
 */
public class NotifService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// FLAG_IMMUTABLE exists only from API 23, so older releases get FLAG_UPDATE_CURRENT alone;
		// request code 0 makes each start reuse and refresh the same pending intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, EQ.class),
				Build.VERSION.SDK_INT < 23 ? PendingIntent.FLAG_UPDATE_CURRENT
						: PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder;
		// Channels exist only from API 26; creating CH3 again on a later start does not add a
		// second channel.
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notifManager.createNotificationChannel(
					new NotificationChannel("CH3", "Main Notification", NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, "CH3");
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setContentIntent(pendingIntent).setContentTitle("PowerEQ").setSmallIcon(R.drawable.icn_small);
		startForeground(111, builder.build());
		// A sticky restart calls this again with a null intent, which this method never reads.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
