/*
 * Signs a user in and sends them to the right starting screen. On create it can wipe the saved
 * session and local caches when a logout extra is passed. If credentials are stored, it then skips
 * the server and goes straight to ManagerHomeActivity or allowBeginDay. The button path,
 * ExecuteLogin, sends credentials through CallExternalDataUrls.loginUser, which answers through
 * onReceivedMap; a successful reply stores the session in preferences and routes the same way. A
 * saved crewId of the string "null" marks a manager; everyone else resumes the routing screen
 * recorded under LastActivity.
 */
package com.Dalvanex.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.Dalvanex.app.library.database.CallExternalDataUrls;
import com.Dalvanex.app.library.database.handlers.HeldTimeAfterCrewRemoval;
import com.Dalvanex.app.library.database.handlers.PropertyCacheHandler;
import com.Dalvanex.app.library.database.handlers.ServiceItemCacheHandler;
import com.Dalvanex.app.library.database.handlers.ShopStaffCacheHandler;
import com.Dalvanex.app.library.database.handlers.StaffCacheHandler;
import com.Dalvanex.app.library.interfaces.AsyncMapReceiver;
import com.Dalvanex.app.library.utilities.PreferenceHelper;
import com.Dalvanex.app.modules.routing.BeginDayActivity;
import com.Dalvanex.app.modules.routing.DriveActivity;
import com.Dalvanex.app.modules.routing.DriveToShopActivity;
import com.Dalvanex.app.modules.routing.LunchDriveActivity;
import com.Dalvanex.app.modules.routing.LunchDriveReturningActivity;
import com.Dalvanex.app.modules.routing.LunchTimeActivity;
import com.Dalvanex.app.modules.routing.ShopCountdownActivity;
import com.Dalvanex.app.modules.routing.WorkCountdownActivity;

import java.util.Map;

public class LoginActivity extends Activity implements AsyncMapReceiver {

	Button btnLogin;
	EditText inputEmail;
	EditText inputPassword;
	String email;
	String password;

	/**
	 * Static, so it outlives this instance; onCreate always resets it before deciding, and
	 * ExecuteLogin reads it to choose stored credentials over typed ones.
	 */
	private static boolean autoLogin = false;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Intent intent = this.getIntent();

		Bundle extras = intent.getExtras();

		autoLogin = false;

		if (extras != null) {

			// Logout keeps only the user name: it is read before preferences are cleared and
			// written back afterwards. Every cached table and the in-memory cache of
			// CallExternalDataUrls are then reset, so the next login starts from fresh data.
			if(intent.getStringExtra("logout").equals("true")){

				String saveUserName = PreferenceHelper.GetString(this, "userName");
				PreferenceHelper.ClearAll(this);
				PreferenceHelper.SetString(this, "userName", saveUserName);

				PropertyCacheHandler DBPropertyCacheHandler = new PropertyCacheHandler(this);
				ServiceItemCacheHandler DBServiceItemCacheHandler = new ServiceItemCacheHandler(this);

				CallExternalDataUrls.resetCache();

				DBPropertyCacheHandler.resetPropertyTable();
				DBPropertyCacheHandler.resetRouteCacheTable();
				DBServiceItemCacheHandler.resetServiceItemTable();

				StaffCacheHandler DBStaffHandler = new StaffCacheHandler(this);
				ShopStaffCacheHandler DBShopStaffHandler = new ShopStaffCacheHandler(this);
				DBStaffHandler.resetStaffTable();
				DBShopStaffHandler.resetStaffTable();

				autoLogin = false;
			}
		}

		inputEmail = (EditText) findViewById(R.id.loginEmail);
		inputPassword = (EditText) findViewById(R.id.loginPassword);
		btnLogin = (Button) findViewById(R.id.btnLogin);

		// Login button click event
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ExecuteLogin();
			}

		});

	// A stored email is written only by a successful onReceivedMap, so its credentials are loaded
	// here for reuse. The logout branch above writes back only userName.
	if (PreferenceHelper.GetString(this, "email").length() != 0) {
            autoLogin = true;

            if(autoLogin) {
                email = PreferenceHelper.GetString(this, "email");
                password = PreferenceHelper.GetString(this, "password");
            }

		}
		if (autoLogin) {
			if (PreferenceHelper.GetString(this,"crewId").equals("null")) {
				// just go home; this screen stays, and what is typed on return is used
				Intent homeIntent = new Intent(this, ManagerHomeActivity.class);
				startActivity(homeIntent);
				autoLogin = false;
			}
			else {
				// A crew user resumes routing at once, and allowBeginDay finishes this activity,
				// so it does not stay behind.
				allowBeginDay();
			}
		}


	}

	/**
	 * Starts a server login. With autoLogin set, the credentials loaded in onCreate are sent;
	 * otherwise the typed ones are. Held time is cleared and the cache reset before the call. The
	 * dialog is handed to loginUser and not dismissed here, and the result arrives later in
	 * onReceivedMap.
	 */
	void ExecuteLogin() {
		ProgressDialog pDialog = new ProgressDialog(LoginActivity.this);
		pDialog.setMessage("Logging in...  Setting up Crews and Properties");
		pDialog.show();

		EditText userName = (EditText) findViewById(R.id.loginEmail);
		EditText passwordEdit = (EditText) findViewById(R.id.loginPassword);

		if (!autoLogin) {
			email = userName.getText().toString();
			password = passwordEdit.getText().toString();
		}

		HeldTimeAfterCrewRemoval hdb = new HeldTimeAfterCrewRemoval(LoginActivity.this);
		hdb.clearTableForNewWorkTimeNonInit();

		CallExternalDataUrls.resetCache();

		CallExternalDataUrls.loginUser(email, password, "", this, this, pDialog);

	}

	/**
	 * Opens the screen named by the saved LastActivity preference. It falls back to
	 * BeginDayActivity with doRefresh "no" when that value is empty or unrecognised, and always
	 * finishes this activity so Back does not return to the login form.
	 */
	public void allowBeginDay() {

		String lastActivityScreen = PreferenceHelper.GetString(this, "LastActivity");

        if(!lastActivityScreen.equals("")) {
			String currentShopStaff = PreferenceHelper.GetString(this, "ShopCrewList");
			Intent intentNow;
            if (lastActivityScreen.equals("DriveActivity"))
				intentNow = new Intent(this, DriveActivity.class);
			else if (lastActivityScreen.equals("DriveToShopActivity"))
				intentNow = new Intent(this, DriveToShopActivity.class);
			else if (lastActivityScreen.equals("LunchDriveActivity"))
				intentNow = new Intent(this, LunchDriveActivity.class);
			else if (lastActivityScreen.equals("LunchDriveReturningActivity"))
				intentNow = new Intent(this, LunchDriveReturningActivity.class);
			else if (lastActivityScreen.equals("LunchTimeActivity")) {
				// LunchTimeActivity receives the saved LunchDrove value as its drove extra.
				intentNow = new Intent(this, LunchTimeActivity.class);
				intentNow.putExtra("drove", PreferenceHelper.GetString(this, "LunchDrove"));
			}
			else if (lastActivityScreen.equals("ShopCountdownActivity") && !currentShopStaff.equals("")) {
				intentNow = new Intent(this, ShopCountdownActivity.class);
				intentNow.putExtra("currentCrew", PreferenceHelper.GetString(this, "ShopCrewList"));
			}
			else if (lastActivityScreen.equals("WorkCountdownActivity"))
				intentNow = new Intent(this, WorkCountdownActivity.class);
			else {
				intentNow = new Intent(this, BeginDayActivity.class);
				intentNow.putExtra("doRefresh", "no");
			}
			startActivity(intentNow);
		} else {
			Intent intentNow = new Intent(this, BeginDayActivity.class);
			intentNow.putExtra("doRefresh", "no");
			startActivity(intentNow);

		}
		finish();
	}


	/**
	 * Handles the reply from loginUser; success is the string "true" under the success key. The
	 * profile fields and role flags are then saved, along with the email and password actually
	 * sent, so the next onCreate can log in automatically.
	 */
	@Override
	public void onReceivedMap(Map<String,String> mapResult) {

		if (mapResult.get("success").equals("true")) {

			// Save it in the phone's memory
			PreferenceHelper.SetString(this, "userId", mapResult.get("userId"));
			PreferenceHelper.SetString(this, "crewId", mapResult.get("crewId"));
			PreferenceHelper.SetString(this, "companyId", mapResult.get("companyId"));
			PreferenceHelper.SetString(this, "crewName", mapResult.get("crewName"));
			PreferenceHelper.SetString(this, "userName", mapResult.get("userName"));

			PreferenceHelper.SetString(this, "email", email);
			PreferenceHelper.SetString(this, "password", password);

			PreferenceHelper.SetString(this, "pin", mapResult.get("pin"));
			PreferenceHelper.SetString(this, "is_admin", mapResult.get("is_admin"));
			PreferenceHelper.SetString(this, "is_acct_mgr", mapResult.get("is_acct_mgr"));
			PreferenceHelper.SetString(this, "is_operations_mgr", mapResult.get("is_operations_mgr"));

			// manager logged in state
			if (mapResult.get("crewId").equals("null")) {
				// Managers land on the home screen and this activity is not finished, unlike the
				// allowBeginDay path.
				Intent homeIntent = new Intent(this, ManagerHomeActivity.class);
				startActivity(homeIntent);
			}
			else {
				allowBeginDay();
			}
		}
		else {
			// On failure the user stays on the form and the stored preferences are left untouched.
			Toast toast = Toast.makeText(this, "Login error", Toast.LENGTH_LONG);
			toast.show();
		}
	}
}
