/*
 * Runs the given Runnable repeatedly through a Handler, rescheduling it every refreshRateMillis
 * until stop is called. The first run happens at once on start or on a rate change, and each
 * message's what carries currentMessageId, so messages left over from an older rate are dropped.
 */
package com.brirefen.android.utils;

import android.os.Handler;
import android.os.Message;

/**
 * Timer to update location events in Echoes that have LocationEvent
 */
public class LocationEventTimer {
	private long refreshRateMillis = 0;
	private boolean stopped = false;
	private int currentMessageId = 0;
	
	private Runnable runnable;
	
	public LocationEventTimer(Runnable runnable) {
		this.runnable = runnable;
	}

	public void start(long updateRateMillis) {
		stopped = false;
		refreshRateMillis = 0;
		update(updateRateMillis);
	}
	
	public void stop() {
		stopped = true;
		timer.removeMessages(currentMessageId);
		refreshRateMillis = 0;
	}
	
	public void update(long updateRateMillis) {
		if (stopped) {
			return;
		}
		if (refreshRateMillis == updateRateMillis) {
			return;
		}
		// Bumping the id orphans the pending delayed message of the old rate, which handleMessage
		// then ignores.
		currentMessageId++;
		refreshRateMillis = updateRateMillis;
		timer.sendEmptyMessage(currentMessageId);
	}

	Handler timer = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == currentMessageId) {
				if (runnable != null) {
					runnable.run();
				}
				if (!stopped) {
					sendEmptyMessageDelayed(currentMessageId, refreshRateMillis);
				}
			}
		}
	};
}
