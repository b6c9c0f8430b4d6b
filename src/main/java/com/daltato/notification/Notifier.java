package com.daltato.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Convenience class for advanced notifications on the Android Notification Bar
 */
public class Notifier {
	private final NotificationManager	manager;
	private final Context				context;

	private final int					id;
	/**
	 * Shared by all instances, so the first Notifier gets id 0. Each instance keeps its own id,
	 * and its posts replace only its own earlier notification.
	 */
	private static int					idCounter	= -1;

	private final boolean				enabled;

	public Notifier(Context context, boolean enabled) {
		this.manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		this.context = context;
		this.id = ++idCounter;
		this.enabled = enabled;
	}

	/**
	 * Builds a standard notification for uploader
	 */
	public static Notification buildNotification(Context context,
			int iconResourceId, String itemTitle, String itemText, boolean showIndeterminateProgress) {
		Notification notification = new Notification(iconResourceId,
				itemTitle, System.currentTimeMillis());

		// An ongoing notification cannot be swiped away. Otherwise it clears itself when tapped.
		if (showIndeterminateProgress) {
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
		} else {
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
		}
		
		// The empty Intent gives the notification a tap target that opens nothing specific.
		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code.
		PendingIntent pendIntent = PendingIntent.getActivity(context, 0,
				new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
		notification.contentIntent = pendIntent;
		notification.setLatestEventInfo(context, itemTitle, itemText,
				pendIntent);

		return notification;
	}

	/**
	 * Shows the specified notification
	 * 
	 * @param showIndeterminateProgress true to make the notification ongoing
	 */
	public void showNotification(int iconResourceId, String itemTitle,
			String itemText, boolean showIndeterminateProgress) {
		Notification notification = buildNotification(this.context,
				iconResourceId, itemTitle, itemText, showIndeterminateProgress);
		// When disabled, the notification is still built but never posted. cancel() still runs
		// regardless.
		if (enabled)
			manager.notify(id, notification);
	}

	/**
	 * Expert interface to post the notification. Only use if you understand how to build a Notification.
	 */
	public void postNotification(Notification notification) {
		if (enabled)
			manager.notify(id, notification);
	}

	/**
	 * Cancels this notification and removes it from the notification bar
	 */
	public void cancel() {
		manager.cancel(id);
	}
}
