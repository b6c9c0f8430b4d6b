/*
 * Wraps a Notifier so that each compression status names the directory: an ongoing notification
 * while compressing, a dismissible one with the error text on failure, and cancel removes
 * whichever notification was shown.
 */
package com.daltato.notification;

import android.content.Context;

import java.io.File;

/**
 * Notifications for Compression status
 * 
 */
public class CompressionNotifier {
	private final Notifier	notifier;
	private final File		directory;

	public CompressionNotifier(Context context, File dir, boolean enabled) {
		this.notifier = new Notifier(context, enabled);
		this.directory = dir;
	}

	public void notifyStarted() {
		notifier.showNotification(android.R.drawable.stat_notify_sdcard,
				"Compressing " + directory.getName() + "...", "Compressing "
						+ directory.getName() + "...", true);
	}

	public void notifyFailed(String err) {
		notifier.showNotification(android.R.drawable.stat_notify_error,
				"Compressing " + directory.getName() + " failed", err, false);
	}

	public void cancel() {
		this.notifier.cancel();
	}
}
