/*
 * Shows one file's upload status through a Notifier. setUploading builds and stores a Notification
 * with a custom progress layout, and setProgress edits that stored notification's content view in
 * place and posts it again, so setUploading must run before any progress update. setComplete and
 * setFailed set finished, and after that every status method only logs a warning. setComplete,
 * setFailed and setQueued post plain notifications under the same id, which replace the custom
 * layout on screen but leave the stored notification unchanged.
 */
package com.daltato.notification;

import android.app.Notification;
import android.content.Context;
import android.util.Log;
import android.widget.RemoteViews;

import com.daltato.resources.ResourceIds;
import com.daltato.util.FileUtil;

import java.io.File;

/**
 * Notifications for Upload status
 */
public class UploadNotifier {
	private final Notifier	notifier;
	private final File		file;

	private Notification	notification;
	private final Context	context;
	private boolean			finished;

	/** Time of the last progress update, in milliseconds. **/
	private long			lastUpdateTime	= 0;

	private final static String tag = UploadNotifier.class.getSimpleName();

	public UploadNotifier(Context context, File file, boolean enabled) {
		this.context = context;
		this.notifier = new Notifier(context, enabled);
		this.file = file;
		lastUpdateTime = 0;
		finished = false;

	}

	/**
	 * Starts from the shared basic notification and swaps in the upload layout: icon and title are
	 * filled, both progress texts are empty, and the bar is indeterminate until updateProgress
	 * sets real values.
	 */
	private static Notification buildNotification(Context context,
			int iconResourceId, String itemTitle, String itemText, boolean showIndeterminateProgress) {
		Notification notification = Notifier.buildNotification(context,
				iconResourceId, itemTitle, itemText, showIndeterminateProgress);

		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				ResourceIds.Layout.uploadNotification);
		contentView.setImageViewResource(ResourceIds.Id.notificationIcon, iconResourceId);
		contentView.setTextViewText(ResourceIds.Id.notificationTitle, itemTitle);
		contentView.setTextViewText(ResourceIds.Id.notificationProgressText, "");
		contentView.setTextViewText(ResourceIds.Id.notificationPercent, "");
		contentView.setProgressBar(ResourceIds.Id.notificationProgressBar, 1, 0, true);
		notification.contentView = contentView;

		return notification;
	}

	/**
	 * Rewrites the progress text, percent and bar in the stored content view, then posts it again.
	 * For example, bytes 512 of totalBytes 2048 gives 25% and a bar value of 2500 out of 10000.
	 */
	private void updateProgress(long bytes, long totalBytes) {
		String progress;
		RemoteViews contentView = notification.contentView;
		// A zero total is shown as 0 of 1, which is 0%, instead of dividing by zero.
		if (totalBytes == 0) {
			bytes = 0;
			// avoid dividing by zero
			totalBytes = 1;
		}
		progress = FileUtil.formatProgress(bytes, totalBytes, true);
		contentView.setTextViewText(ResourceIds.Id.notificationProgressText, progress);

		int percentage = (int) ((100 * bytes) / totalBytes);
		contentView.setTextViewText(ResourceIds.Id.notificationPercent, percentage + "%");

		// the progress bar takes integers, so the fraction is scaled to a range of 10000
		int large_number = 10000;
		// bytes is a long, so the product is computed in long arithmetic before the division.
		long percentage_large = (large_number * bytes) / totalBytes;
		contentView.setProgressBar(ResourceIds.Id.notificationProgressBar, large_number,
				(int) percentage_large, false);

		Log.d(tag, "updating progress " + percentage + " bytes=" + bytes + " totalBytes="
				+ totalBytes);

		this.notifier.postNotification(this.notification);
	}

	/**
	 * Updates the progress. Updates are limited to one per 50 milliseconds unless the upload is complete.
	 */
	public void setProgress(long bytes, long totalBytes) {
		if (!finished) {
			long currentTime = System.currentTimeMillis();
			boolean calledTooFrequently = (currentTime - this.lastUpdateTime) < 50;

			// An update that comes less than 50 ms after the last one is dropped unless bytes has
			// reached totalBytes, so the final full update is always posted while the upload is
			// unfinished.
			if (calledTooFrequently && !(bytes >= totalBytes)) {
				return;
			}
			this.lastUpdateTime = currentTime;

			updateProgress(bytes, totalBytes);
		} else {
			Log.w(tag, "Trying to set progress for a finished upload");
		}
	}

	private void updateNotification(int iconResourceId, String itemTitle,
			String itemText, boolean showIndeterminateProgress) {
		this.notification = buildNotification(this.context, iconResourceId,
				itemTitle, itemText, showIndeterminateProgress);
		this.notifier.postNotification(this.notification);
	}

	public void setUploading() {
		if (!finished)
			updateNotification(android.R.drawable.stat_sys_upload, "Uploading "
					+ file.getName(), "Uploading " + file.getName(), true);
		else
			Log.w(tag, "Trying to change status to 'Uploading' for a finished upload");
	}

	public void setComplete() {
		if (!finished) {
			// finished is set before posting, so any later status call is rejected.
			finished = true;
			notifier.showNotification(android.R.drawable.stat_sys_upload_done,
					"Uploaded " + file.getName(), "Uploaded " + file.getName(), false);
		} else {
			Log.w(tag, "Trying to change status to 'Complete' for a finished upload");
		}
	}

	public void setFailed(String err) {
		if (!finished) {
			finished = true;
			notifier.showNotification(android.R.drawable.stat_notify_error, "Upload "
					+ file.getName() + " failed", err, false);
		} else {
			Log.w(tag, "Trying to change status to 'Failed' for a finished upload");
		}
	}

	public void setQueued() {
		if (!finished) {
			// Ongoing, so the user cannot swipe it away while the upload waits.
			notifier.showNotification(android.R.drawable.stat_notify_error,
					"Queued " + file.getName(), "Waiting for connection...", true);
		} else {
			Log.w(tag, "Trying to change status to 'Waiting' for a finished upload");
		}
	}
}
