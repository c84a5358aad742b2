/*
 * Turns an alarm broadcast into a status-bar notification, but only while the app's activity is
 * not visible. The text, id and optional sound come from intent extras. Subclasses choose the
 * activity opened on tap through GetStartIntent. Because the base version returns null, no
 * notification is posted unless a subclass overrides it.
 */
package com.alletra.goblindefenders2;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

public class AlarmReceiverBase extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			if (!GoblinDefendersApplicationBase.isActivityVisible()) {
				String msg = intent.getStringExtra("str");
				String id = intent.getStringExtra("id");
				String sound = intent.getStringExtra("sound");

				// A sound extra is parsed as a URI; without one, the default notification sound is
				// used.
				Uri soundUri;
				if (sound != null)
					soundUri = Uri.parse(sound);
				else
					soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
						.setSmallIcon(R.drawable.ic_notification_bomb)
						.setContentTitle(context.getString(R.string.app_name))
						.setContentText(msg)
						.setSound(soundUri)
						.setTicker(msg)
						.setAutoCancel(true)
						.setGroup(id);

				Intent resultIntent = GetStartIntent(context);

				if (resultIntent != null) {
					// With request code 0 and FLAG_UPDATE_CURRENT, all these notifications share
					// one PendingIntent, and its extras are refreshed each time.
					PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

					mBuilder.setContentIntent(resultPendingIntent);

					NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

					// The id must be a decimal integer string. A repeated id replaces the earlier
					// notification. A missing or non-numeric id throws NumberFormatException,
					// which is caught below, so nothing is shown.
					mNotificationManager.notify(Integer.parseInt(id), mBuilder.build());
				}
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Hook for subclasses; returning null here suppresses the notification.
	 */
	protected Intent GetStartIntent (Context context){
		return null;
	}

}
