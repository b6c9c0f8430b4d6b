/*
 * Base for registration screens that shows a one-time warning when an external head-unit
 * connection is reported. It adds itself as a listener to the application's connection manager in
 * onResume and removes itself in onPause. On resume it also checks the current state right away,
 * so a connection made while the screen was paused still brings up the warning.
 */
package com.brirefen.android.registration2.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Menu;

import com.brirefen.android.EchoApp;
import com.brirefen.android.R;
import com.brirefen.android.pioneer.AppradioListener;
import com.brirefen.android.pioneer.AppradioManager;
import com.brirefen.android.utils.Utils;

public class RegistrationActivity extends Activity implements AppradioListener {

    public static final int WARNING_APPRADIO_CONNECTED = 100;

    private AppradioManager appradioManager;

    /**
     * Static, so it is shared by every subclass instance: the warning appears at most once while
     * the process lives, across all screens.
     */
    private static boolean wasDialogDisplayed = false;

    /**
     * The manager is fetched at construction, so the application instance must already exist.
     */
    public RegistrationActivity() {
        appradioManager = EchoApp.getInstance().getPioneerManager();
    }

    @Override
    public void onAppradioConnectionStateChanged(boolean connected) {
        if (connected && !wasDialogDisplayed) {
            showDialog(WARNING_APPRADIO_CONNECTED);
            wasDialogDisplayed = true;
        }
    }

    /**
     * OK only dismisses the warning, while cancelling it closes the screen.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case WARNING_APPRADIO_CONNECTED:
                return new AlertDialog.Builder(this).setIcon(R.drawable.ic_popup)
                        .setTitle(R.string.echoecho)
                        .setMessage(R.string.registration_warning_appradio_connected)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismissDialog(WARNING_APPRADIO_CONNECTED);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                finish();
                            }
                        }).create();
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onResume() {
        super.onResume();
        appradioManager.addListener(this);
        onAppradioConnectionStateChanged(appradioManager.isConnected());
    }

    @Override
    protected void onPause() {
        super.onPause();
        appradioManager.removeListener(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // In debuggable builds, opening the menu calls rotate and returns true; otherwise it
        // returns false so no menu is shown.
        if (Utils.isDebuggable()) {
            EchoApp.getInstance().getPioneerManager().rotate();
            return true;
        }
        return false;
    }

}
