/*
 * Shows the welcome screen on first launch and logs its display. Its start button logs again,
 * forwards every extra from the incoming intent to ProfileActivity, and finishes, so back does not
 * return here.
 */
package com.brirefen.android.registration2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brirefen.android.R;
import com.brirefen.android.registration2.model.RegistrationTypeBean;
import com.brirefen.android.utils.Logger;

/**
 * Activity shown when the user first launches the app.
 * <p/>
 */
public class OOBEIntroActivity extends RegistrationActivity
{
    /**
     * Persistent fields.
     */
    private RegistrationTypeBean registrationTypeBean;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oobe_intro_activity);

        // Read from the same extra key that InputNumberActivity uses.
        registrationTypeBean = (RegistrationTypeBean) getIntent().getSerializableExtra(InputNumberActivity.EXTRA_REGISTRATION_BEAN);

        Logger.logAsync("Welcome_Screen");
    }

    public void start(View view)
    {
        Intent intent = new Intent(this, ProfileActivity.class);

        if (getIntent().getExtras() != null)
        {
            // Copies all extras, including the bean, only when the intent carries a bundle.
            intent.putExtras(getIntent().getExtras());
        }

        Logger.logAsync("Welcome_Screen_Get_Started");

        startActivity(intent);

        // Finishing removes the welcome screen from the back stack.
        finish();
    }
}
