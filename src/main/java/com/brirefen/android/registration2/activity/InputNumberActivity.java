/*
 * Lets the user choose a country and enter a phone number, then hands the registration to the SMS
 * code screen. onCreate reads the RegistrationTypeBean from the intent and prefills the country
 * and number from RegistrationUtils. nextStep writes the chosen code and number into the bean and
 * starts InputSmsCodeActivity for a result. When that result is RESULT_OK, finishSMSRegistration
 * copies the returned bean into Profile, saves it, opens OOBEActivity and closes this screen. Any
 * other result leaves this screen open, so the number can be edited.
 */
package com.brirefen.android.registration2.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brirefen.android.Profile;
import com.brirefen.android.R;
import com.brirefen.android.registration.utils.RegistrationUtils;
import com.brirefen.android.registration2.model.RegistrationTypeBean;
import com.brirefen.android.utils.Logger;

public class InputNumberActivity extends RegistrationActivity
{
    /**
     * Same string as InputSmsCodeActivity's key, so either constant reads a bean stored under the
     * other.
     */
    public static final String EXTRA_REGISTRATION_BEAN = "registration_bean";

    /**
     * Request code for the SMS code screen; onActivityResult does not check it.
     */
    public static final int REQUEST_SMS_CODE = 4;

    /**
     * UI fields
     */
    private TextView countryCodeView;

    private TextView countryNameView;

    private EditText phoneNumber;

    private AlertDialog mCountriesDialog;

    private int countryIndex;

    private Button buttonNext;

    // Misc
    private RegistrationTypeBean mRegistrationTypeBean;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_input_number);

        countryCodeView = (TextView) findViewById(R.id.country_code);
        countryNameView = (TextView) findViewById(R.id.country_name);
        phoneNumber = (EditText) findViewById(R.id.phone_number);
        phoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    logInputNumber();
                }
            }
        });

        // Must be read before prefillNumber and the type check below, because both call methods on
        // the bean.
        mRegistrationTypeBean = (RegistrationTypeBean) getIntent().getSerializableExtra(EXTRA_REGISTRATION_BEAN);

        /*
         * Show/hide next button based on text in editview.
         */
        buttonNext = (Button) findViewById(R.id.button_next);
        // Sets the initial visibility, because the watcher below fires only on later edits; the
        // button stays hidden while the field is empty.
        buttonNext.setVisibility(TextUtils.isEmpty(phoneNumber.getText()) ? View.INVISIBLE : View.VISIBLE);
        phoneNumber.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                buttonNext.setVisibility(TextUtils.isEmpty(phoneNumber.getText()) ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        prefillNumber();

        // Type 3 replaces the prompt text, and prefillNumber skips the default number for the same
        // type.
        if (mRegistrationTypeBean.getRegistrationType() == 3)
        {
            ((TextView) findViewById(R.id.input_number_text)).setText(getString(R.string.registration_enter_gv_number_desc));
        }
    }

    private void prefillNumber()
    {
        // The array holds the country name, the code and the list index as a decimal string. The
        // index is parsed with parseInt, so a non-numeric value throws here. The index preselects
        // the row in the country dialog.
        String info[] = RegistrationUtils.getCountryAndCountryCode(mRegistrationTypeBean.getMcc(), InputNumberActivity.this);
        String myCountryName = info[0];
        String myCountryCode = info[1];

        /*
         * Pre-select the sim card country in the country dialog.
         */
        countryIndex = Integer.parseInt(info[2]);
        countryCodeView.setText(myCountryCode);
        countryNameView.setText(myCountryName);

        /*
         * Pre-fill out phone number unless sign-in with GV
         */
        if (mRegistrationTypeBean.getRegistrationType() != 3)
        {
            // Looks up a default number for the detected country code; whatever it returns is put
            // straight into the field.
            String number = RegistrationUtils.findDefaultNumber(InputNumberActivity.this, myCountryCode);
            phoneNumber.setText(number);
        }
    }

    public void nextStep(View view)
    {
        // Drops the first character of the displayed code; a display of "+44" would be stored as
        // "44".
        mRegistrationTypeBean.setMyCountryCode(countryCodeView.getText().toString().substring(1));
        mRegistrationTypeBean.setMyNumber(phoneNumber.getText().toString());

        Intent intent = new Intent(this, InputSmsCodeActivity.class);
        intent.putExtra(InputSmsCodeActivity.EXTRA_REGISTRATION_BEAN, mRegistrationTypeBean);
        // The result arrives in onActivityResult.
        startActivityForResult(intent, REQUEST_SMS_CODE);

        Logger.logAsync("OS_Registration_Next");
    }

    public void logInputNumber()
    {
        Logger.logAsync("OS_Registration_Number");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a successful code check finishes registration; a cancel from the code screen leaves
        // this activity in place.
        if (resultCode == RESULT_OK)
        {
            finishSMSRegistration(data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void finishSMSRegistration(Intent data)
    {
        // The bean comes back from the code screen, which has filled in the code, push token and
        // SMS name during signup.
        RegistrationTypeBean registrationTypeBean = (RegistrationTypeBean) data
                .getSerializableExtra(InputSmsCodeActivity.EXTRA_REGISTRATION_BEAN);

        String number = registrationTypeBean.getMyNumber();
        String countryCode = registrationTypeBean.getMyCountryCode();

        Profile.setPhoneNumber(number);
        Profile.setCountryCode(countryCode);
        Profile.setC2dmRegistrationId(registrationTypeBean.getPushToken());
        Profile.setProfileName(registrationTypeBean.getSmsName());
        Profile.setPassword(registrationTypeBean.getCode());

        // Saves all five fields together after they are set.
        Profile.save();

        Intent intent = new Intent(this, OOBEActivity.class);
        // The flag makes OOBEActivity go straight to launching the app instead of waiting for a
        // finish broadcast.
        intent.putExtra(OOBEActivity.EXTRA_REGISTRATION_FINISHED, true);
        startActivity(intent);

        // Removes this screen from the back stack so the user cannot return to the number entry.
        finish();
    }

    public void showSelectCountryDialog(View view)
    {
        // The dialog opens only when getMCC returns something other than "-1".
        if (!RegistrationUtils.getMCC(this).equals("-1"))
        {
            // The dialog is built once and reused. Its preselected row is the countryIndex found
            // at first creation, and choosing a country does not change countryIndex.
            if (mCountriesDialog == null)
            {
                mCountriesDialog = new AlertDialog.Builder(this).setCancelable(true)
                        .setIcon(R.drawable.icon)
                        .setTitle(getString(R.string.echoecho))
                        .setSingleChoiceItems(RegistrationUtils.countryList, countryIndex, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int listIndex)
                            {
                                // Interpret item
                                String item = RegistrationUtils.countryList[listIndex];
                                // Entries are expected as "name(code)". "France (+33)" gives the
                                // name "France " with its trailing space and the code "+33". An
                                // entry without both brackets makes substring throw.
                                String myCountryName = item.substring(0, item.indexOf("("));
                                String myCountryCode = item.substring(item.indexOf("(") + 1, item.indexOf(")"));

                                countryCodeView.setText(myCountryCode);
                                countryNameView.setText(myCountryName);

                                // Dismiss dialog
                                dialog.dismiss();
                            }
                        })
                        .create();
            }

            mCountriesDialog.show();
        }
    }

}
