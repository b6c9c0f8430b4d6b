/*
 * The tab-host counterpart of the same behaviour. While resumed, it locks the orientation to the
 * Appradio connection state, keeps the title bar and its unread count current, and passes key
 * events to the title bar first. Registering the "checkMessages" receiver can be turned off
 * through setRegisterReceiver. Listener and receiver registrations are made in onResume and undone
 * in onPause.
 */
package com.brirefen.android.ui;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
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

public class EchoTabActivity extends TabActivity implements AppradioListener {
	protected TitleBar titleBar;
	protected BroadcastReceiver checkMessagesReceiver;
	/**
	 * Read at each onResume, so a change affects the next resume only.
	 */
	private boolean registerReceiver = true;
	private AppradioManager appradioManager = EchoApp.getInstance().getPioneerManager();
	
	public void setRegisterReceiver(boolean registerReceiver) {
		this.registerReceiver = registerReceiver;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		appradioManager.addListener(this);
		onAppradioConnectionStateChanged(appradioManager.isConnected());
		// When off, no new receiver is made and checkMessagesReceiver stays null.
		if (registerReceiver) {
			checkMessagesReceiver = new CMBroadcastReceiver();
			registerReceiver(checkMessagesReceiver, new IntentFilter("checkMessages"));
		}
		// The title bar is looked up once. Unlike EchoActivity, it gets onResume and an
		// unread-count refresh on every resume.
		if(titleBar == null){
			titleBar = (TitleBar) findViewById(R.id.title_bar);
			titleBar.setupTitle(this);
		}
		titleBar.onResume();
		titleBar.updateUnreadEvents();
		UiUtils.cancelNotification(1337);
	}

	@Override
	protected void onPause() {
		super.onPause();
		appradioManager.removeListener(this);
		// Requires that onResume found a title bar.
		titleBar.onPause();
		if (checkMessagesReceiver != null) {
			unregisterReceiver(checkMessagesReceiver);
			// Clearing the field stops a later pause, after a resume with registration off, from
			// unregistering the same receiver a second time, which would throw.
			checkMessagesReceiver = null;
		}
	}

	@Override
	public void onAppradioConnectionStateChanged(boolean isConnected) {
		Configuration config = getResources().getConfiguration();
		int orientation = config.orientation;
		// Connected means landscape and disconnected means portrait. The current configuration
		// read above does not affect the choice.
		int requestedOrientation = (isConnected) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		setRequestedOrientation(requestedOrientation);
	}	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (titleBar != null) {
			 if (titleBar.dispatchKeyEvent(event)) {
				 return true;
			 }
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// In debuggable builds, opening the options menu calls rotate(). Otherwise false is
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
			// Only event broadcasts refresh the unread count; echo updates are ignored.
			titleBar.updateUnreadEvents();
		}
		
		@Override
		public void onEchoUpdated(ArrayList<Echo> echoes) {
		}
	}
}
