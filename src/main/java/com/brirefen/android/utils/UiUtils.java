package com.brirefen.android.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.brirefen.android.EchoApp;
import com.brirefen.android.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Helper class with supplementary UI functions
 */
public class UiUtils {
	public static final String FROM_NOTIFICATION = "from_notification";
	
	/**
	 * @param millis - time to calculate the display string
	 * @return - current time in X seconds/minutes/hours/days/weeks/months ago
	 */
	public static String getDisplayTime(long millis) {
		return getDisplayTime(millis, false, false);
	}

	/**
	 * A month counts as 30 days and a year as 365. For example, 45 days gives "1 month ago" and 29
	 * days gives "4 weeks ago". A time in the future falls into the first branch. Days and weeks
	 * have no compressed form.
	 */
	public static String getDisplayTime(long millis, boolean isCompressedFormat, boolean alwaysShowSeconds) {
		long now = System.currentTimeMillis();

		// calc diff
		long diff = now - millis;

		final long SECOND = 1000L;
		final long MINUTE = SECOND * 60L;
		final long HOUR = MINUTE * 60L;
		final long DAY = HOUR * 24L;

		final long WEEK = DAY * 7L;
		final long MONTH = DAY * 30L;
		final long YEAR = DAY * 365L;

		String result = null;
		if (diff < MINUTE) {
			long sec = diff / SECOND;
			if (alwaysShowSeconds) {
				result = addPlural(sec, isCompressedFormat ? " sec" : " second", " ago");
			} else {
				result = "just now";
			}
		} else if (diff < HOUR) {
			long min = diff / MINUTE;
			result = addPlural(min, isCompressedFormat ? " min" : " minute", " ago");
		} else if (diff < DAY) {
			long hr = diff / HOUR;
			result = addPlural(hr, isCompressedFormat ? " hr" : " hour", " ago");
		} else if (diff < WEEK) {
			long d = diff / DAY;
			result = addPlural(d, " day", " ago");
		} else if (diff < MONTH) {
			long w = diff / WEEK;
			result = addPlural(w, " week", " ago");
		} else if (diff < YEAR) {
			long m = diff / MONTH;
			result = addPlural(m, isCompressedFormat ? " mth" : " month", " ago");
		} else {
			long y = diff / YEAR;
			result = addPlural(y, isCompressedFormat ? " yr" : " year", " ago");
		}
		return result;
	}

	public static String getRemainingTime(long remainingTimeMillis, boolean shortFormat, String suffix) {
		String result = "";
		// The int cast applies after both divisions.
		final int remainingTimeMins = (int) (remainingTimeMillis / 1000 / 60);
		if (remainingTimeMins <= 0) {
			result = shortFormat ? "0 min left" : "less than a minute";
		} else if (remainingTimeMins > 120) {
			result = "until we meet";
		} else {
			int hours = remainingTimeMins / 60;
			if (hours > 0) {
				result = addPlural(hours, shortFormat ? " hr" : " hour", " ");
			}
			int mins = remainingTimeMins % 60;
			if (mins > 0) {
				if (shortFormat) {
					result += String.valueOf(mins) + " min";
				} else {
					result += addPlural(mins, " minute", "");
				}
			}
			if (suffix != null) {
				result += suffix;
			}
		}
		return result;
	}

	/**
	 * Show notification with a given id and title
	 * 
	 * @param title
	 *            - title of a notification
	 * @param text
	 *            - body of a notification
	 * @param notificationId
	 *            - id pf a notification
	 * @param intent
	 *            to be called on notification click
	 */
	public static void showNotification(String title, String text, int notificationId, Intent intent) {
		showNotification(title, text, notificationId, intent, 0);
	}

	/**
	 * Show notification with a given id and title
	 * 
	 * @param title
	 *            - title of a notification
	 * @param text
	 *            - body of a notification
	 * @param notificationId
	 *            - id pf a notification
	 * @param intent
	 *            to be called on notification click
	 * @param flags
	 *            - notification settings like sound, lights etc
	 */
	public static void showNotification(String title, String text, int notificationId, Intent intent, int flags) {
		NotificationManager mNM = (NotificationManager) EchoApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

		// Cancel previous message, if any
		mNM.cancel(notificationId);

		Notification notification = new Notification(R.drawable.notification_icon, title, System.currentTimeMillis());

		notification.tickerText = title;

		// Blink light color, timeOn, timeOff
		notification.ledARGB = 0xFFFF9200;
		notification.ledOnMS = 300;
		notification.ledOffMS = 7000;

		// Caller flags are combined with, not a replacement for, FLAG_SHOW_LIGHTS.
		notification.flags |= flags | Notification.FLAG_SHOW_LIGHTS;

		// The extra tells the opened screen it came from a notification. The notification id is
		// the request code, so with FLAG_UPDATE_CURRENT a matching existing PendingIntent for
		// the same id gets these extras.
		// FLAG_ONE_SHOT allows it to fire only once.
		intent.putExtra(FROM_NOTIFICATION, true);
		PendingIntent contentIntent = PendingIntent.getActivity(EchoApp.getInstance(), notificationId, intent, PendingIntent.FLAG_ONE_SHOT
				| PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(EchoApp.getInstance(), title, text, contentIntent);

		// Send the notification.
		mNM.notify(notificationId, notification);
	}

	/**
	 * Cancels the notification with the given id
	 * 
	 * @param notificationId
	 *            of the notification to cancel
	 */
	public static void cancelNotification(int notificationId) {
		NotificationManager notificationManager = (NotificationManager) EchoApp.getInstance().getSystemService(
				Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notificationId);
	}

	/**
	 * Simple play notification sound with vibration, depending on the
	 * system-wide settings
	 */
	public static void playNotificationSound() {
		// A bare notification posted under id 0 just to play the sound. It falls back to the
		// ringtone when no notification sound is set. Any other notification with id 0 is
		// replaced.
		Notification n = new Notification();
		Uri soundFile = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		if (soundFile == null) {
			soundFile = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		}
		n.sound = soundFile;

		NotificationManager ns = (NotificationManager) EchoApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

		// Determine whether device should peep or vibrate.
		AudioManager adMngr = (AudioManager) EchoApp.getInstance().getSystemService("audio");
		boolean shouldVibrate = adMngr.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER);
		if (shouldVibrate) {
			n.defaults |= Notification.DEFAULT_VIBRATE;
		}
		ns.notify(0, n);
	}

	/**
	 * Hides the keyboard
	 * 
	 * @param context
	 * @param inputText
	 */
	public static void hideKeyboard(Context context, TextView inputText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
	}

	public static void vibrate(int millis) {
		Vibrator v = (Vibrator) EchoApp.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(millis);
	}

	/**
	 * Sends an empty message to the handler once the animation duration has
	 * passed after the animation start
	 * 
	 * @param animation
	 * @param animationEndHandler
	 */
	public static void onAnimationEnd(final Animation animation, final Handler animationEndHandler) {
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				// The end is estimated by sleeping for the animation's duration on a separate
				// thread. Repeats and cancellation are not taken into account. The message is
				// handled on the handler's own thread.
				new Thread(new Runnable() {
					public void run() {
						synchronized (this) {
							try {
								Thread.sleep(animation.getDuration());
								animationEndHandler.sendEmptyMessage(0);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
			}
		});
	}

	/**
	 * Clears the animation and sets the view visibility when the animation ends
	 * 
	 * @param animation
	 */
	public static void clearAnimationOnEnd(final Animation animation, final View animatedView,
			final int visibilityAfterClear) {

		// Created on the calling thread, which needs a Looper. The view is cleared and its
		// visibility set on that thread.
		final Handler animationEndHandler = new Handler() {
			public void handleMessage(Message msg) {
				animatedView.clearAnimation();
				animatedView.setVisibility(visibilityAfterClear);
			}
		};
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				new Thread(new Runnable() {
					public void run() {
						synchronized (this) {
							try {
								// Nothing notifies this monitor, so the wait ends when the
								// animation duration has passed.
								this.wait((animation.getDuration()));
								animationEndHandler.sendEmptyMessage(0);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
			}
		});
	}

	/**
	 * Every number other than 1, including 0 and negatives, gets "s". For example, (0, " minute",
	 * " ago") gives "0 minutes ago". A null suffix is skipped.
	 */
	public static String addPlural(long number, String singularString, String textSuffix) {
		String result = null;
		if (number == 1) {
			result = number + singularString;
		} else {
			result = number + singularString + "s";
		}
		if (textSuffix != null) {
			result += textSuffix;
		}
		return result;
	}

	public static void saveInboxBitmap(Context ctx, Bitmap bitmap) {
		try {
			FileOutputStream fOut = ctx.openFileOutput("inbox.png", Context.MODE_PRIVATE);
			// Stored in app-private storage as JPEG at quality 50, replacing any earlier file.
			// Decoding reads the content, not the file name.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fOut);
			fOut.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the file is missing or cannot be read, or when decodeStream returns null.
	 */
	public static Bitmap loadInboxBitmap(Context ctx) {
		try {
			FileInputStream is = ctx.openFileInput("inbox.png");
			Bitmap inboxBmp = BitmapFactory.decodeStream(is);
			is.close();
			return inboxBmp;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
