/*
 * Collects the user's display name and avatar during registration, then sends the flow either down
 * an SMS-based path run from this screen or on to the number-entry screen. The name can be typed
 * or filled from a Facebook login, and the avatar comes from the camera, the gallery or the
 * Facebook profile picture; each source is written as a JPEG under Settings.ECHO_DIR and shown
 * through Settings.MY_PHOTO_URI. nextStep picks the path from the bean's registration type: type 1
 * registers two broadcast receivers, each built with this activity, and sends an SMS on a
 * background thread. The activity exposes confirmRegistration, onError and the
 * finishServerRegistration overloads for the later steps, and onDestroy unregisters whatever
 * receivers were registered.
 */
package com.brirefen.android.registration2.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirefen.android.Launcher;
import com.brirefen.android.Profile;
import com.brirefen.android.R;
import com.brirefen.android.c2dm.RegisterPushTokenBroadcastReceiver;
import com.brirefen.android.client.EchoRegistrationClient;
import com.brirefen.android.registration.receivers.RegistrationGetNumberBroadcastReceiver;
import com.brirefen.android.registration.utils.RegistrationUtils;
import com.brirefen.android.registration2.model.RegistrationTypeBean;
import com.brirefen.android.utils.Logger;
import com.brirefen.android.widget.utils.ImageUtils;
import com.brirefen.android.widget.utils.Settings;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.fiksu.asotracking.FiksuTrackingManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends RegistrationActivity {

    /**
     * Application id given to the Facebook client that is built in the field below.
     */
    public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

    /**
     * Codes handled by onError: code 1 opens the retry dialog, and any other code, including 2,
     * restarts client registration.
     */
    public static final int ERROR_CODE_SMS_SEND_FAILED = 1;
    public static final int ERROR_CODE_REGISTRATION_CONFIRM_FAILED = 2;

    public static final String EXTRA_REGISTRATION_BEAN = "registration_bean";

    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them.
     */
    public static final int REQUEST_SERVER_REGISTRATION = 4;
    public static final int REQUEST_FACEBOOK_AUTH = 5;
    public static final int REQUEST_IMAGE = 3;

    /**
     * Must stay distinct from the parent's WARNING_APPRADIO_CONNECTED (100), because
     * onCreateDialog passes every other id to super.
     */
    public static final int ERROR_DIALOG_ID = 0;

    /**
     * Both receivers are non-null only after startServerRegistration has run; they are
     * unregistered there before reuse and in onDestroy.
     */
    private RegisterPushTokenBroadcastReceiver mReceiver;
    private RegistrationGetNumberBroadcastReceiver mRegistrationGetNumberReceiver;

    /**
     * Carries the registration state (name, type, MCC, numbers, message) read from the launching
     * intent and passed on to the next screen or client.
     */
    private RegistrationTypeBean mRegistrationTypeBean;
    private ImageView photoView;
    private TextView usernameTextView;

    private Facebook facebook = new Facebook(FACEBOOK_APP_ID);

    /**
     * 0 means idle or failed, 1 means an authorization is running, and 2 means the name and photo
     * were loaded; fillFromFB starts a new login only when the value is not 1.
     */
    private int fbStatus = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.registration_profile);

        usernameTextView = (TextView) findViewById(R.id.usernameTextView);
        usernameTextView.setText(RegistrationUtils.findDefaultName(this));
        // The listener fires on both gaining and losing focus, so the event is logged on each
        // change.
        usernameTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                logEnterName();
            }
        });

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras holding the bean under EXTRA_REGISTRATION_BEAN;
        // getExtras() is dereferenced without a null check.
        mRegistrationTypeBean = (RegistrationTypeBean) extras.getSerializable(EXTRA_REGISTRATION_BEAN);

        photoView = (ImageView) findViewById(R.id.userPhoto);
        RegistrationUtils.setDefaultPhoto(this, photoView);

        if (RegistrationUtils.isGoogleVoiceInstalled(this)) {
            findViewById(R.id.gv_container).setVisibility(View.VISIBLE);
        }
        Logger.logAsync("Your_Details_Screen");
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK and RESULT_CANCELED are handled; any other result code is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMAGE: {
                    try {
                        Bitmap bmap = null;
                        // When the picker writes straight to the EXTRA_OUTPUT file, no content Uri
                        // comes back, so the image is read from the file path and scaled to
                        // 230x230; otherwise it is decoded from the returned Uri.
                        if (data == null || data.getData() == null) {
                            bmap = ImageUtils.getScaledBitmap(getContentResolver(),
                                    Uri.parse("file://" + Settings.MY_PHOTO_URI), 230, 230);
                        } else {
                            bmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                        }
                        // Both sources are cropped to the same 230x230 square before saving.
                        bmap = ImageUtils.cropBitmap(bmap, 230, 230);

                        File echoDir = new File(Settings.ECHO_DIR);
                        echoDir.mkdirs();
                        File photoFile = new File(Settings.ECHO_DIR + "my_photo.jpg");
                        FileOutputStream fos = new FileOutputStream(photoFile);
                        // Stored as JPEG at quality 100; any file error is only printed, and the
                        // view below still reloads from the file.
                        bmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();
                    }
                    catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Clearing the Uri first makes ImageView reload, since setImageURI with the
                    // same Uri as before does nothing.
                    photoView.setImageURI(null);
                    photoView.setImageURI(Settings.MY_PHOTO_URI);
                    break;
                }
                case REQUEST_FACEBOOK_AUTH: {
                    // After the SDK processes the result, the token and expiry are also read from
                    // the extras directly. expires_in must be present and numeric, or parseLong
                    // throws.
                    facebook.authorizeCallback(requestCode, resultCode, data);
                    String accessToken = data.getExtras().getString("access_token");
                    long expiresTime = Long.parseLong(data.getExtras().getString("expires_in"));
                    // expires_in is in seconds: "3600" gives now + 3,600,000 ms, while "0" stays
                    // 0.
                    facebook.setAccessExpires(expiresTime == 0 ? 0 : System.currentTimeMillis() + expiresTime * 1000L);
                    facebook.setAccessToken(accessToken);
                    // The result extras are passed on as request parameters for the profile
                    // lookup.
                    completeFB(data.getExtras());
                    break;
                }
                case REQUEST_SERVER_REGISTRATION: {
                    finishServerRegistration(data);
                }
            }
        }
        // A canceled Facebook login resets fbStatus and hides the spinner so the button works
        // again; a canceled image pick changes nothing.
        if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {
                case REQUEST_FACEBOOK_AUTH: {
                    facebook.authorizeCallback(requestCode, resultCode, data);
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    fbStatus = 0;
                    break;
                }
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

        menu.setHeaderTitle(getString(R.string.set_avatar_header));
        // Both items share group 1 and the view's id; the order value tells them apart, 0 for the
        // camera and 1 for the gallery.
        menu.add(1, view.getId(), 0, getString(R.string.take_photo));
        menu.add(1, view.getId(), 1, getString(R.string.from_gallery));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Items from other groups are left to super.
        if (item.getGroupId() == 1) {
            Intent intent;

            if (item.getOrder() == 0) {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The crop extra is left out on one device model, and on the gallery path for one
                // manufacturer.
                if (!Build.MODEL.equals("Galaxy Nexus")) {
                    intent.putExtra("crop", "true");
                }
            } else {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                if (!Build.MANUFACTURER.equals("motorola")) {
                    intent.putExtra("crop", "true");
                }
            }
            File echoDir = new File(Settings.ECHO_DIR);
            echoDir.mkdirs();
            File photoFile = new File(Settings.ECHO_DIR + "/my_photo.jpg");
            Uri picUri = Uri.fromFile(photoFile);
            // Both intents are asked to write into my_photo.jpg, and aspect 1:1 asks for a square
            // crop.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("scale", true);
            startActivityForResult(intent, REQUEST_IMAGE);
        }

        // Returns super's result even when the item was handled here.
        return super.onContextItemSelected(item);
    }

    public void openPhotoContextMenu(View view) {

        // The view is registered on each call, so it needs no registration beforehand.
        registerForContextMenu(view);
        openContextMenu(view);
        Logger.logAsync("Your_Details_Screen_Avatar");

    }

    public void logEnterName() {
        Logger.logAsync("Your_Details_Screen_Name");
    }

    public void fillFromFB(View v) {

        if (fbStatus != 1) {
            fbStatus = 1;
            findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
            // Completion comes either through the REQUEST_FACEBOOK_AUTH branch of onActivityResult
            // or through onComplete here, and both lead to completeFB; every failure path resets
            // fbStatus to 0 and hides the spinner.
            facebook.authorize(this, new String[] { "offline_access, publish_stream, read_friendlists" }, REQUEST_FACEBOOK_AUTH, new Facebook.DialogListener() {

                @Override
                public void onComplete(Bundle values) {
                    completeFB(null);
                }

                @Override
                public void onFacebookError(FacebookError e) {
                    fbStatus = 0;
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                }

                @Override
                public void onError(DialogError e) {
                    fbStatus = 0;
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                }

                @Override
                public void onCancel() {
                    fbStatus = 0;
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                }

            });
        }

    }

    public void nextStep(View v) {

        Logger.logAsync("Your_Details_Screen_Continue");
        // The name is taken from the text field as it stands when the user continues.
        mRegistrationTypeBean.setSmsName(usernameTextView.getText().toString());
        CheckBox gvCheckbox = (CheckBox) findViewById(R.id.gv_checkbox);
        // A checked box forces type 3 and MCC "302", so the switch below always goes to client
        // registration.
        if (gvCheckbox.isChecked()) {
            mRegistrationTypeBean.setRegistrationType(3);
            mRegistrationTypeBean.setMcc("302");
        }

        // Only type 1 uses the in-app SMS path; any other value, including 3, hands off to
        // InputNumberActivity.
        switch (mRegistrationTypeBean.getRegistrationType()) {
            case 1:
                startServerRegistration();
                break;

            default:
                startClientRegistration();
                break;
        }
    }

    /**
     * Network calls run on a new thread, and view changes are posted back with runOnUiThread. The
     * profile request uses the given parameters when there are any. A missing "name" or "id"
     * throws JSONException, which resets fbStatus and hides the spinner. If only the photo
     * download fails, the status is reset but the name is still applied on the UI thread.
     */
    private void completeFB(final Bundle parameters) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject jsonObj;
                    if (parameters == null) {
                        jsonObj = Util.parseJson(facebook.request("me"));
                    } else {
                        jsonObj = Util.parseJson(facebook.request("me", parameters));
                    }
                    final String name = jsonObj.getString("name");
                    String fbId = jsonObj.getString("id");
                    try {
                        loadFbPhoto(fbId);
                        // The status becomes 2 only after the photo has been saved.
                        fbStatus = 2;
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        fbStatus = 0;
                        hideProgressBar();
                    }
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            findViewById(R.id.progress_bar).setVisibility(View.GONE);
                            ((Button) findViewById(R.id.fb_button)).setBackgroundResource(R.drawable.registration_facebook_button_ticked);
                            usernameTextView.setText(name);
                            photoView.setImageURI(null);
                            photoView.setImageURI(Settings.MY_PHOTO_URI);
                        }
                    });
                }
                catch (MalformedURLException e) {
                    fbStatus = 0;
                    hideProgressBar();
                }
                catch (JSONException e) {
                    fbStatus = 0;
                    hideProgressBar();
                }
                catch (IOException e) {
                    fbStatus = 0;
                    hideProgressBar();
                }
                catch (FacebookError e) {
                    fbStatus = 0;
                    hideProgressBar();
                }
            }
        }).start();
    }

    /**
     * With data, the bean returned by the finished screen replaces the current one, and after
     * saving, Launcher is opened and this screen closes. With null, the current bean is saved and
     * nothing else happens, leaving the follow-up to the caller.
     */
    public void finishServerRegistration(Intent data) {

        RegistrationTypeBean bean = mRegistrationTypeBean;

        if (data != null) {
            bean = (RegistrationTypeBean) data.getSerializableExtra(EXTRA_REGISTRATION_BEAN);
        }

        String number = bean.getMyNumber();
        String countryCode = bean.getMyCountryCode();

        // The stored number includes the country code prefix: number "441234567890" with code "44"
        // stores "1234567890". The number must be at least as long as the code, or substring
        // throws.
        Profile.setPhoneNumber(number.substring(countryCode.length()));
        Profile.setCountryCode(countryCode);
        Profile.setC2dmRegistrationId(bean.getPushToken());
        Profile.setProfileName(bean.getSmsName());
        Profile.setPassword(bean.getCode());
        Profile.save();

        if (data != null) {
            Intent i = new Intent(this, Launcher.class);
            // CLEAR_TOP removes any activities above an existing Launcher instance.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
            FiksuTrackingManager.uploadRegistrationEvent(this, "");
        }
    }

    /**
     * Downloads the large profile picture, decodes it and writes it as a quality-100 JPEG; both
     * streams are closed in finally blocks even when decoding or writing throws.
     */
    private void loadFbPhoto(String fbId) throws IOException {

        URL img_value = new URL("http://graph.facebook.com/" + fbId + "/picture?type=large");
        InputStream is = img_value.openConnection().getInputStream();
        Bitmap mIcon1;
        try {
            mIcon1 = BitmapFactory.decodeStream(is);
        }
        finally {
            is.close();
        }
        File echoDir = new File(Settings.ECHO_DIR);
        echoDir.mkdirs();
        File photoFile = new File(Settings.ECHO_DIR + "/my_photo.jpg");
        FileOutputStream fos = new FileOutputStream(photoFile);
        try {
            mIcon1.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        }
        finally {
            fos.close();
        }
    }

    /**
     * Called from the completeFB thread, so the view change is posted to the UI thread.
     */
    private void hideProgressBar() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }
        });
    }

    /**
     * finish() removes this screen, so Back from the number-entry screen does not return here.
     */
    private void startClientRegistration() {
        Logger.logAsync("OS_Registration");
        Intent intent = new Intent(this, InputNumberActivity.class);
        intent.putExtra(EXTRA_REGISTRATION_BEAN, mRegistrationTypeBean);
        startActivity(intent);
        finish();
    }

    /**
     * Try again restarts client registration; cancelling the dialog closes the screen. Any other
     * id goes to the parent's dialogs.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case ERROR_DIALOG_ID:
                return new AlertDialog.Builder(this).setIcon(R.drawable.ic_popup)
                        .setTitle(R.string.echoecho)
                        .setMessage(R.string.registration_error_no_signal_msg)
                        .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startClientRegistration();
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

    public void onError(int errorCode) {
        switch (errorCode) {
            case ERROR_CODE_SMS_SEND_FAILED: {
                showDialog(ERROR_DIALOG_ID);
                break;
            }

            default:
                startClientRegistration();
                // The default case also broadcasts "registration_failed" after handing off to
                // client registration.
                sendBroadcast(new Intent("registration_failed"));
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {

        // The null checks are needed because the receivers exist only after server registration
        // has started.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }

        if (mRegistrationGetNumberReceiver != null) {
            unregisterReceiver(mRegistrationGetNumberReceiver);
        }

        super.onDestroy();
    }

    public void setRegistrationTypeBean(RegistrationTypeBean registrationTypeBean) {
        mRegistrationTypeBean = registrationTypeBean;
    }

    /**
     * Receivers left from an earlier call are unregistered first, so a repeated tap does not leave
     * two of each registered. Matching intents must carry only categories in the filter. The
     * thread opens OOBEActivity, waits one second and then sends the bean's message to the bean's
     * mobile number; an interrupt only cuts the wait short.
     */
    private void startServerRegistration() {
        Logger.logAsync("NS_Registration");
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        if (mRegistrationGetNumberReceiver != null) {
            unregisterReceiver(mRegistrationGetNumberReceiver);
        }
        mReceiver = new RegisterPushTokenBroadcastReceiver(this);
        IntentFilter entryFilter = new IntentFilter();
        entryFilter.addAction("com.brirefen.android.SMS_SENT");
        entryFilter.addAction("com.google.android.c2dm.intent.RECEIVE");
        entryFilter.addCategory("com.brirefen.android");
        registerReceiver(mReceiver, entryFilter);

        mRegistrationGetNumberReceiver = new RegistrationGetNumberBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("echoecho.registration.get.number.2.finished.action");
        filter.addAction("echoecho.registration.unexpected.error.action");
        filter.addAction("echoecho.set.avatar.finished.action");
        registerReceiver(mRegistrationGetNumberReceiver, filter);

        // show the OOBE screen, then send the registration SMS
        new Thread(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(ProfileActivity.this, OOBEActivity.class);
                startActivity(intent);
                try {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e) {
                }
                RegistrationUtils.sendSMS(ProfileActivity.this, mRegistrationTypeBean.getMobileNumber(),
                        mRegistrationTypeBean.getMessage());
            }
        }).start();

    }

    public void confirmRegistration() {
        // Hands the current bean to the registration client singleton.
        EchoRegistrationClient.getInstance().registrationGetNumberInvoke(mRegistrationTypeBean);
    }

    /**
     * Saves the profile from the current bean, broadcasts "finish_registration", records the
     * registration event and closes the screen, without opening Launcher.
     */
    public void finishServerRegistration() {
        finishServerRegistration(null);

        Intent intent = new Intent("finish_registration");
        sendBroadcast(intent);

        FiksuTrackingManager.uploadRegistrationEvent(this, "");
        finish();
    }
}
