/*
 * A base activity that, while resumed, listens for Appradio connection changes to lock the
 * orientation. It also keeps a title bar that shows the unread count, refreshed by a receiver for
 * "checkMessages" broadcasts. Key events go to the title bar first. Everything registered in
 * onResume is undone in onPause.
 */
package com.brirefen.android.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.Menu;

import com.brirefen.android.EchoApp;
import com.brirefen.android.R;
import com.brirefen.android.client.EchoUpdatedBroadcastReceiver;
import com.brirefen.android.model.Echo;
import com.brirefen.android.model.EchoEventHolder;
import com.brirefen.android.pioneer.AppradioListener;
import com.brirefen.android.pioneer.AppradioManager;
import com.brirefen.android.utils.UiUtils;
import com.brirefen.android.utils.Utils;
import com.brirefen.android.widget.TitleBar;

import java.util.ArrayList;

public abstract class EchoActivity extends Activity implements AppradioListener {
	protected TitleBar titleBar;
	protected BroadcastReceiver checkMessagesReceiver;
	/**
	 * This initializer runs at construction, so EchoApp's instance and its manager must already
	 * exist.
	 */
	private AppradioManager appradioManager = EchoApp.getInstance().getPioneerManager();
	
	protected TitleBar setupTitle() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setupTitle(this);
		return titleBar;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		appradioManager.addListener(this);
		// Applied once straight away so the orientation matches the current state before any
		// change is reported.
		onAppradioConnectionStateChanged(appradioManager.isConnected());
		if(titleBar != null) {
			titleBar.onResume();
		}
		
		checkMessagesReceiver = new CMBroadcastReceiver();
		registerReceiver(checkMessagesReceiver, new IntentFilter("checkMessages"));
		// On first resume the title bar is looked up, so the layout holding R.id.title_bar must
		// already be set.
		if (titleBar == null) {
			titleBar = setupTitle();
			titleBar.updateUnreadEvents();
		}
		// Clears the notification with id 1337 whenever one of these activities comes to the
		// front.
		UiUtils.cancelNotification(1337);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		appradioManager.removeListener(this);
		// Relies on onResume having set titleBar.
		titleBar.onPause();
		if (checkMessagesReceiver != null) {
			// The field is not cleared, but each onResume creates and registers a fresh receiver,
			// so registrations and unregistrations stay balanced.
			unregisterReceiver(checkMessagesReceiver);
		}
	}

	@Override
	public void onAppradioConnectionStateChanged(boolean isConnected) {
		if(isConnected){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// If the title bar returns true, the event is consumed and never reaches the activity.
		if (titleBar != null) {
			 if (titleBar.dispatchKeyEvent(event)) {
				 return true;
			 }
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// In debuggable builds, opening the options menu triggers rotate(). Otherwise false is
		// returned, so no menu is shown.
		if (Utils.isDebuggable()) {
			EchoApp.getInstance().getPioneerManager().rotate();
			return true;
		}
		return false;
	}
	
	private class CMBroadcastReceiver extends EchoUpdatedBroadcastReceiver {
		@Override
		public void onEventReceived(ArrayList<EchoEventHolder> echoes) {
			titleBar.updateUnreadEvents();
		}
		
		@Override
		public void onEchoUpdated(ArrayList<Echo> echoes) {
		}
	}
}
