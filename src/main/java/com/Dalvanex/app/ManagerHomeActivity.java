/*
 * Shows the manager's home screen with three buttons that open the budget-versus-actual report,
 * the work order list limited to assigned orders, and the property list. When started with
 * doRefresh set to "yes", it first resets the local caches and tables. It then repeats the login
 * with the stored email and password through CallExternalDataUrls.loginUser, whose reply arrives
 * in onReceivedMap. That reply only refreshes saved preferences and never navigates, so the screen
 * stays put. The email and password fields carry the sent credentials from onCreate to that
 * callback.
 */
package com.Dalvanex.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.Dalvanex.app.library.database.CallExternalDataUrls;
import com.Dalvanex.app.library.database.handlers.HeldTimeAfterCrewRemoval;
import com.Dalvanex.app.library.database.handlers.PropertyCacheHandler;
import com.Dalvanex.app.library.database.handlers.ServiceItemCacheHandler;
import com.Dalvanex.app.library.database.handlers.StaffCacheHandler;
import com.Dalvanex.app.library.interfaces.AsyncMapReceiver;
import com.Dalvanex.app.library.utilities.PreferenceHelper;
import com.Dalvanex.app.modules.property.PropertyListActivity;
import com.Dalvanex.app.modules.reports.CompanyBudgetVsActual;
import com.Dalvanex.app.modules.routing.BaseRoutingActivity;
import com.Dalvanex.app.modules.workorder.WorkorderListWithEditActivity;

import java.util.Map;

public class ManagerHomeActivity extends BaseRoutingActivity implements AsyncMapReceiver {

	String email;
	String password;
	/**
	 * Set when stored credentials are found during a refresh; nothing in this class reads it
	 * afterwards.
	 */
	Boolean autoLogin = false;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_home);

        // refresh data when asked to
        Intent inputIntent = getIntent();

        // Only an explicit "yes" triggers the refresh; any other value, or no extra at all, just
        // shows the buttons.
        if(inputIntent.hasExtra("doRefresh")) {
            Boolean refresh = inputIntent.getStringExtra("doRefresh").equals("yes");
            if(refresh) {
                {
                    String savedUN = PreferenceHelper.GetString(ManagerHomeActivity.this, "userName");
                    PreferenceHelper.SetString(ManagerHomeActivity.this, "userName", savedUN);

                    // Clears cached properties, routes, service items and staff, plus the
                    // in-memory cache, so the login below reloads them.
                    PropertyCacheHandler DBPropertyCacheHandler = new PropertyCacheHandler(ManagerHomeActivity.this);
                    ServiceItemCacheHandler DBServiceItemCacheHandler = new ServiceItemCacheHandler(ManagerHomeActivity.this);

                    CallExternalDataUrls.resetCache();

                    DBPropertyCacheHandler.resetPropertyTable();
                    DBPropertyCacheHandler.resetRouteCacheTable();
                    DBServiceItemCacheHandler.resetServiceItemTable();

                    StaffCacheHandler DBStaffHandler = new StaffCacheHandler(ManagerHomeActivity.this);

                    DBStaffHandler.resetStaffTable();

                    autoLogin = false;
                }

                // Reuses the credentials saved by the last successful login.
                if (PreferenceHelper.GetString(ManagerHomeActivity.this, "email").length() != 0) {
                    autoLogin = true;
                    email = PreferenceHelper.GetString(ManagerHomeActivity.this, "email");
                    password = PreferenceHelper.GetString(ManagerHomeActivity.this, "password");

                }
                // The dialog is passed to loginUser rather than dismissed here.
                ProgressDialog pDialog = new ProgressDialog(ManagerHomeActivity.this);
                pDialog.setMessage("Refreshing Data...  Setting up Crews and Properties");
                pDialog.show();

                // Held time is cleared and the cache reset right before the call, the same order
                // LoginActivity.ExecuteLogin uses.
                HeldTimeAfterCrewRemoval hdb = new HeldTimeAfterCrewRemoval(ManagerHomeActivity.this);
                hdb.clearTableForNewWorkTimeNonInit();
                CallExternalDataUrls.resetCache();
                CallExternalDataUrls.loginUser(email, password, "", ManagerHomeActivity.this, ManagerHomeActivity.this, pDialog);
            }


        }

		ImageButton my_crews = (ImageButton) findViewById(R.id.my_crews);
		my_crews.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				Intent nextActivity = new Intent(ManagerHomeActivity.this, CompanyBudgetVsActual.class);

				startActivity(nextActivity);
			}
		});

		ImageButton workorder_btn = (ImageButton) findViewById(R.id.workorder);
		workorder_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				Intent nextActivity = new Intent(ManagerHomeActivity.this, WorkorderListWithEditActivity.class);
				// Passed as a boolean extra, so the receiving screen has to read it as a boolean,
				// not a string.
				nextActivity.putExtra("limitAssigned",true);
				startActivity(nextActivity);
			}
		});

		ImageButton my_properties = (ImageButton) findViewById(R.id.my_properties);
		my_properties.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				Intent nextActivity = new Intent(ManagerHomeActivity.this, PropertyListActivity.class);

				startActivity(nextActivity);
			}
		});
	}

    /**
     * Stores crewId, companyId, crewName, userName, pin and the credentials sent. Unlike the login
     * screen, it saves no userId or role flags and does not change screens.
     */
    @Override
    public void onReceivedMap(Map<String, String> mapResult) {

        if (mapResult.get("success").equals("true")) {

            // Save it in the phone's memory
            PreferenceHelper.SetString(this, "crewId", mapResult.get("crewId"));
            PreferenceHelper.SetString(this, "companyId", mapResult.get("companyId"));
            PreferenceHelper.SetString(this, "crewName", mapResult.get("crewName"));
            PreferenceHelper.SetString(this, "userName", mapResult.get("userName"));

            PreferenceHelper.SetString(this, "email", email);
            PreferenceHelper.SetString(this, "password", password);

            PreferenceHelper.SetString(this, "pin", mapResult.get("pin"));

        }
        else {
            // A failed refresh only shows a toast; the caches cleared in onCreate stay empty until
            // something reloads them.
            Toast toast = Toast.makeText(this, "Login error", Toast.LENGTH_LONG);
            toast.show();
        }
    }
}
