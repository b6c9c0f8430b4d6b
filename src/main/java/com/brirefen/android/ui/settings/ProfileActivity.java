/*
 * Profile settings screen for the display name, the avatar photo and the distance unit. Name and
 * photo edits only set flags; onDestroy then sends the name and avatar to the SOAP service through
 * EchoClient and saves the distance unit locally. The photo path runs from changePhoto through the
 * context menu to a camera or gallery intent that writes to my_photo.jpg under ECHO_DIR.
 * onActivityResult then crops the result to 230x230, saves it as JPEG and reloads the ImageView.
 * The new name is stored in Profile only after the server returns an OK status.
 */
package com.brirefen.android.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.brirefen.android.EchoApp;
import com.brirefen.android.Profile;
import com.brirefen.android.R;
import com.brirefen.android.client.EchoClient;
import com.brirefen.android.client.EchoClientAsyncTask;
import com.brirefen.android.client.ServerStatus;
import com.brirefen.android.client.SoapConstants;
import com.brirefen.android.client.WsCallback;
import com.brirefen.android.widget.utils.ImageUtils;
import com.brirefen.android.widget.utils.Settings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.ksoap2.serialization.SoapObject;

public class ProfileActivity extends Activity {
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    public static final int REQUEST_IMAGE = 3;
    private RadioGroup distanceUnits;

    /**
     * Set after a photo result is handled; onDestroy then uploads the avatar.
     */
    private boolean wasPhotoChanged = false;
    /**
     * Set by any text edit, even one that restores the original name; onDestroy then sends the
     * name.
     */
    private boolean wasNameChanged = false;

    private ImageView profilePhoto;


    private EditText profileName;

    // Offers a wrapper to the WebService methods

    private EchoClient mClient = EchoClient.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.profile_activity);

        distanceUnits = (RadioGroup) findViewById(R.id.distance_radio_btns);
        // Miles is the default check; it is switched only when the stored unit is 1 (km), matching
        // the 0/1 values written in onDestroy.
        distanceUnits.check(R.id.unit_miles);
        if (Profile.getDistanceUnit() == 1) {
            distanceUnits.check(R.id.unit_km);
        }

        profileName = (EditText) findViewById(R.id.profile_name);
        profilePhoto = (ImageView) findViewById(R.id.profile_photo);

        // The text is filled before the watcher below is added, so loading the stored name does
        // not mark it as changed.
        profileName.setText(Profile.getProfileName());
        profilePhoto.setImageURI(Settings.MY_PHOTO_URI);


        profileName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                wasNameChanged = true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check if the result is ok
        if (resultCode == RESULT_OK) {
            // Check the opening for activity
            switch (requestCode) {
                case REQUEST_IMAGE:

                    try {
                        // Check if the information is proper.
                        Bitmap bitmap;
                        if (data == null || data.getData() == null) {
                            // When the result has no data URI, the image is expected in the output
                            // file requested earlier, so it is read from MY_PHOTO_URI scaled to
                            // 230x230.
                            bitmap = ImageUtils.getScaledBitmap(getContentResolver(), Uri
                                    .parse("file://" + Settings.MY_PHOTO_URI), 230, 230);
                        } else {
                            // Otherwise the picked image is decoded from the content URI that was
                            // returned.
                            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(),
                                    data.getData());
                        }

                        // Crop the image to 230x230
                        bitmap = ImageUtils.cropBitmap(bitmap, 230, 230);

                        // Create the directory/ies if it not exists.
                        File f = new File(Settings.ECHO_DIR);
                        // mkdirs creates any missing parent directories and does nothing harmful
                        // if they already exist.
                        f.mkdirs();

                        // Save the image
                        f = new File(Settings.ECHO_DIR + "my_photo.jpg");
                        // Overwrites my_photo.jpg at JPEG quality 100, so later reads of
                        // MY_PHOTO_URI get the cropped image.
                        FileOutputStream stream = new FileOutputStream(f);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        stream.flush();
                        stream.close();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Flash image so it updates
                    profilePhoto.setImageURI(null);
                    // Clearing to null first makes the ImageView reload the rewritten file;
                    // setting the same URI again would otherwise be treated as no change.
                    profilePhoto.setImageURI(Settings.MY_PHOTO_URI);
                    wasPhotoChanged = true;

                    break;
              default:
                    break;
            }
        }
    }

    // Context menu -----
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(getString(R.string.set_avatar_header));
        // Both items use the tapped view's id and group 1; only their order (0 for camera, 1 for
        // gallery) tells them apart in onContextItemSelected.
        menu.add(1, v.getId(), 0, getString(R.string.take_photo));
        menu.add(1, v.getId(), 1, getString(R.string.from_gallery));
    }

    /**
     * Takes a View so it can serve as a click handler. The view is registered each time because
     * openContextMenu needs a registered view.
     */
    public void changePhoto(View v) {
        registerForContextMenu(v);
        openContextMenu(v);
    }

    public void showToast(View v) {
        Toast.makeText(this, R.string.error_photo_change, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only group 1 items, the two photo choices, start an intent; others go straight to the
        // superclass.
        if (item.getGroupId() == 1) {
            Intent intent;
            // Order 0 is the camera item added in onCreateContextMenu.
            if (item.getOrder() == 0) {
                // This is the take a photo action
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // No crop extra on Galaxy Nexus
                if (!(Build.MODEL.equals("Galaxy Nexus"))) {
                    // The crop extra is left out on one device model for the camera, as the check
                    // above shows.
                    intent.putExtra("crop", "true");
                }
            } else {
                // This is the get photo from gallery action
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");

                // No crop extra on Motorola
                if (!Build.MANUFACTURER.equals("motorola")) {
                    // For the gallery, the crop extra is left out for one manufacturer.
                    intent.putExtra("crop", "true");
                }
            }

            // Create the directory/ies if it not exists.
            File f = new File(Settings.ECHO_DIR);
            f.mkdirs();

            // Set the new image
            f = new File(Settings.ECHO_DIR + "/my_photo.jpg");
            // The output extra points the camera or cropper at my_photo.jpg, the same file
            // onActivityResult falls back to when no data URI comes back.
            Uri uri = Uri.fromFile(f);

            // Now make the action
            intent.putExtra("output", uri);
            // Aspect 1:1 with scaling asks for a square image, in line with the 230x230 crop
            // applied afterwards.
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("scale", true);

            startActivityForResult(intent, REQUEST_IMAGE);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Pending edits are sent only when the screen is destroyed. The requests run
        // asynchronously, so their results arrive after this method returns.
        if (wasNameChanged) {
            changeNameInvoke(profileName.getText().toString());
        }
        if (wasPhotoChanged) {
            changeAvatarInvoke();
        }
        // Check the radio button state

        Profile.setDistanceUnit(0);
        // The unit is reset to 0 (miles) and raised to 1 only when the km button is checked, so
        // any other state saves as miles.
        if (distanceUnits.getCheckedRadioButtonId() == R.id.unit_km) {
            Profile.setDistanceUnit(1);
        }

        // Saves the distance unit. A name change is saved separately, only once its request
        // succeeds.
        Profile.save();

        super.onDestroy();
    }

    /**
     * Sends the username, password and the current photo as Base64 to the set-avatar method, and
     * returns the task from EchoClient.execute.
     */
    public EchoClientAsyncTask changeAvatarInvoke() {

        WsCallback callback = new WsCallback(SoapConstants.METHOD_REGISTRATION_SET_AVATAR) {

            @Override
            public void setParameters(SoapObject soap) {
                Profile.getFullPhoneNumber();
                soap.addProperty("Username", Profile.getFullPhoneNumber());
                soap.addProperty("Password", Profile.getPassword());
                try {
                    // If the photo cannot be read, a failure toast is shown and the request goes
                    // out without the Avatar property.
                    soap.addProperty("Avatar", ImageUtils.bitmap2Base64(EchoApp.getInstance(), Settings.MY_PHOTO_URI));
                } catch (FileNotFoundException e) {
                    Toast.makeText(ProfileActivity.this, ProfileActivity.this.getString(R.string.toast_change_avatar_failed),
                            Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Toast.makeText(ProfileActivity.this, ProfileActivity.this.getString(R.string.toast_change_avatar_failed),
                            Toast.LENGTH_SHORT).show();
                }

                super.setParameters(soap);
            }

            @Override
            public void processInUi() {
                super.processInUi();
                // A non-OK Status in the response shows the failure toast; nothing local changes
                // either way.
                String status = getResponse().getPropertyAsString("Status");
                if (!ServerStatus.isOk(status)) {
                    Toast.makeText(ProfileActivity.this, ProfileActivity.this.getString(R.string.toast_change_avatar_failed),
                            Toast.LENGTH_SHORT).show();
                }
            }

        };

        return mClient.execute(callback);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sends the new SMS name with the username and password. newName is final so both callbacks
     * can capture it.
     */
    private void changeNameInvoke(final String newName) {

        WsCallback callback = new WsCallback(SoapConstants.METHOD_REGISTRATION_SET_SMS_NAME) {

            @Override
            public void setParameters(SoapObject soap) {
                soap.addProperty("Username", Profile.getFullPhoneNumber());
                soap.addProperty("Password", Profile.getPassword());
                soap.addProperty("SMSName", newName);

                super.setParameters(soap);
            }

            @Override
            public void processInUi() {
                super.processInUi();

                String status = getResponse().getPropertyAsString("Status");
                if (!ServerStatus.isOk(status)) {
                    Toast.makeText(ProfileActivity.this, ProfileActivity.this.getString(R.string.toast_change_name_failed),
                            Toast.LENGTH_SHORT).show();

                } else {
                    // The name is stored and saved locally only on an OK status, so a failed
                    // request keeps the old name in Profile.
                    Profile.setProfileName(newName);
                    Profile.save();
                }
            }

        };

        mClient.execute(callback);
    }
}
