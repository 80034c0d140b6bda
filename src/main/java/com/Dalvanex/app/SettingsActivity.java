/*
 * Shows the stored City and State in two text fields and writes both back to the app's preferences
 * when Save is tapped, then closes. Leaving by Back keeps the stored values unchanged.
 */
package com.Dalvanex.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.Dalvanex.app.library.utilities.PreferenceHelper;

/**
 * Edits the City and State that the map appends to each property name when it looks the address
 * up.
 */
public class SettingsActivity extends Activity {

    EditText cityView;
    EditText stateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        cityView = (EditText) findViewById(R.id.city);
        stateView = (EditText) findViewById(R.id.state);
        // GetString gives "" for a key never saved, so on first use both fields start empty.
        cityView.setText(PreferenceHelper.GetString(this, "City"));
        stateView.setText(PreferenceHelper.GetString(this, "State"));
        Button saveButton = (Button) findViewById(R.id.save_settings);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both keys are written on every Save, even if unchanged, and finish() follows at
                // once. apply() updates the in-memory values right away, so a later GetString in
                // this process already sees them.
                PreferenceHelper.SetString(SettingsActivity.this, "City", cityView.getText().toString());
                PreferenceHelper.SetString(SettingsActivity.this, "State", stateView.getText().toString());
                finish();
            }
        });
    }
}
