/*
 * Signs the user in before moving to the activity named by the nextclass extra. Credentials come
 * from the form or, on launch, from ones saved in this activity's private preferences; a
 * successful login saves them and proceeds, and a failure shows a toast. The skip button proceeds
 * without logging in, and a logoutfirst extra erases saved credentials so no automatic login
 * happens.
 */
package com.daltato.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.daltato.login.LoginClient;
import com.daltato.resources.ResourceIds;

public class LoginActivity extends Activity {
  /**
   * Static, so the cancel listener and the login callback reach whichever session attemptLogin
   * created last.
   */
  private static LoginClient session;
  private ProgressDialog progressDialog;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    progressDialog = new ProgressDialog(this);
    progressDialog.setIndeterminate(true);
    progressDialog.setMessage("Logging in...");
    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(final DialogInterface arg0) {
        // Cancelling the dialog, for example with back, asks the running session to stop.
        session.cancel();
        Toast.makeText(LoginActivity.this, "Login cancelled.", Toast.LENGTH_LONG).show();
      }});

    // Cleared before the saved-credential check at the end of onCreate, so that check finds
    // nothing and no automatic login starts.
    if (getIntent().getBooleanExtra("logoutfirst", false)) {
      clearCredentials();
    }

    this.getWindow().setWindowAnimations(android.R.style.Animation);
    setContentView(ResourceIds.Layout.loginActivity);

    final Button loginButton = (Button) findViewById(ResourceIds.Id.loginButton);
    loginButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View arg0) {
        final String username = ((EditText) findViewById(ResourceIds.Id.usernameField))
            .getText().toString();
        final String password = ((EditText) findViewById(ResourceIds.Id.passwordField))
            .getText().toString();
        attemptLogin(username, password);
      }});

    final Button skipButton = (Button) findViewById(ResourceIds.Id.skipButton);
    skipButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View arg0) {
        proceed();
      }});

    if (hasSavedCredentials()) {
      attemptLogin(savedUsername(), savedPassword());
    }
  }

  private void attemptLogin(final String username, final String password) {
    progressDialog.show();
    session = new LoginClient(username, password);
    session.startLogin(new Runnable() {
      @Override
      public void run() {
        // The login callback may run off the main thread, and its outcome touches views and starts
        // activities, so the handling is moved to the UI thread.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (session.isLoggedIn()) {
              saveCredentials(username, password);
              proceed();
            }
            else {
              showFailure(session.getLoginError());
            }
          }});
      }});
  }

  private void showFailure(final LoginClient.LoginError reason) {
    String reason_text;
    switch (reason) {

    case COULD_NOT_VERIFY:
      reason_text = ": Could not verify credentials";
      break;
    case HTTP_ERROR:
      reason_text = ": Could not connect to server";
      break;
    case SERVER_ERROR:
      reason_text = ": Server Error";
      break;
    default:
      // Any error value without a message here throws instead of showing a toast.
      throw new UnsupportedOperationException("LoginFailure "
          + reason + " not implemented!");
    }

    Toast.makeText(this, "Login Failed" + reason_text, Toast.LENGTH_LONG).show();
    progressDialog.dismiss();
  }

  private void proceed() {
    progressDialog.dismiss();
    // The extra must hold a Class; finishing afterwards keeps this screen off the back stack.
    final Class<?> nextClass = (Class<?>) getIntent().getExtras()
        .getSerializable("nextclass");
    final Intent intent = new Intent(this, nextClass);
    startActivity(intent);
    finish();
  }

  private void saveCredentials(final String username, final String password) {
    // commit writes the values synchronously before returning.
    getPreferences(MODE_PRIVATE).edit()
        .putString("username", username)
        .putString("password", password)
        .commit();
  }

  private void clearCredentials() {
    getPreferences(MODE_PRIVATE).edit()
        .remove("username")
        .remove("password")
        .commit();
  }

  private boolean hasSavedCredentials() {
    // Both entries must be present; clearCredentials removes both.
    return savedUsername() != null && savedPassword() != null;
  }

  private String savedUsername() {
    return getPreferences(MODE_PRIVATE).getString("username", null);
  }

  private String savedPassword() {
    return getPreferences(MODE_PRIVATE).getString("password", null);
  }
}
