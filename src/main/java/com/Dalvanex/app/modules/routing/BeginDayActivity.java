/*
 * Start-of-day hub for routing. Each creation sets crewState to beginning, prepares the time-card
 * queue table, and wires buttons to adjust crew, work orders, the next property and shop time.
 * When it is opened from the refresh menu item with doRefresh set to yes, it first clears the
 * cached property, route, service-item and staff data and the held time. It then logs in again
 * with the stored email and password behind a progress dialog. The login result comes back through
 * onReceivedMap, which stores the returned crew and user details together with the credentials
 * kept in the email and password fields.
 */
package com.Dalvanex.app.modules.routing;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.Dalvanex.app.R;
import com.Dalvanex.app.library.database.CallExternalDataUrls;
import com.Dalvanex.app.library.database.handlers.HeldTimeAfterCrewRemoval;
import com.Dalvanex.app.library.database.handlers.PropertyCacheHandler;
import com.Dalvanex.app.library.database.handlers.PropertyInfoDatabaseHandler;
import com.Dalvanex.app.library.database.handlers.ServiceItemCacheHandler;
import com.Dalvanex.app.library.database.handlers.StaffCacheHandler;
import com.Dalvanex.app.library.database.handlers.TimeCardQueueHandler;
import com.Dalvanex.app.library.database.models.PropertyInRoute;
import com.Dalvanex.app.library.interfaces.AsyncMapReceiver;
import com.Dalvanex.app.library.utilities.PreferenceHelper;
import com.Dalvanex.app.modules.workorder.WorkorderListWithEditActivity;

import java.util.Map;

public class BeginDayActivity extends BaseRoutingActivity implements AsyncMapReceiver {
    String email;
    String password;
    Boolean autoLogin = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_begin_day);
        Intent intent = getIntent();
        // getStringExtra is reached only when the extra exists; the refresh menu item sends yes.
        if(intent.hasExtra("doRefresh")) {
            Boolean isRefresh = intent.getStringExtra("doRefresh").equals("yes");
            if (isRefresh) {
                String userName = PreferenceHelper.GetString(this, "userName");
                PreferenceHelper.SetString(this, "userName", userName);
                PropertyCacheHandler propertyCacheHandler = new PropertyCacheHandler(this);
                ServiceItemCacheHandler serviceItemCacheHandler = new ServiceItemCacheHandler(this);
                CallExternalDataUrls.resetCache();
                propertyCacheHandler.resetPropertyTable();
                propertyCacheHandler.resetRouteCacheTable();
                serviceItemCacheHandler.resetServiceItemTable();
                StaffCacheHandler staffCacheHandler = new StaffCacheHandler(this);
                staffCacheHandler.resetStaffTable();
                autoLogin = false;
                // Stored credentials are reused only when an email is saved; otherwise email and
                // password keep their initial null values when they are passed to loginUser.
                if (PreferenceHelper.GetString(this, "email").length() != 0) {
                    autoLogin = true;
                    email = PreferenceHelper.GetString(this, "email");
                    password = PreferenceHelper.GetString(this, "password");
                }
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Refreshing Data...  Setting up Crews and Properties");
                progressDialog.show();
                HeldTimeAfterCrewRemoval hdb = new HeldTimeAfterCrewRemoval(this);
                // The HeldTimeAfterCrewRemoval table is cleared before the new login is sent.
                hdb.clearTableForNewWorkTimeNonInit();
                CallExternalDataUrls.resetCache();
                // This activity is passed both as the context and as the AsyncMapReceiver, so the
                // login result arrives in onReceivedMap.
                CallExternalDataUrls.loginUser(email, password, "", this, this, progressDialog);
            }
        }
        TimeCardQueueHandler tcqdb = new TimeCardQueueHandler(this);
        tcqdb.setupTable();
        // This runs on every creation, whether or not it is a refresh, and it resets the crewState
        // that AdjustShopCrewActivity and other screens read.
        PreferenceHelper.SetString(this, "crewState", "beginning");
        ImageButton adjust_crew_btn = (ImageButton) findViewById(R.id.adjust_crew);
        adjust_crew_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BeginDayActivity.this, AdjustCrewActivity.class);
                BeginDayActivity.this.startActivity(intent);
            }
        });
        ImageButton workorder_btn = (ImageButton) findViewById(R.id.workorder);
        workorder_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BeginDayActivity.this, WorkorderListWithEditActivity.class);
                BeginDayActivity.this.startActivity(intent);
            }
        });
        ImageButton drive_next_property_btn = (ImageButton) findViewById(R.id.drive_next_property);
        drive_next_property_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BeginDayActivity.this, ChoosePropertyActivity.class);
                BeginDayActivity.this.startActivity(intent);
            }
        });
        ImageButton start_shop_time_btn = (ImageButton) findViewById(R.id.start_shop_time);
        start_shop_time_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PropertyInfoDatabaseHandler db = new PropertyInfoDatabaseHandler(BeginDayActivity.this);
                // Shop time is recorded against a property entry named Shop Work with id 0 and
                // shop in the other fields. It is added before the shop-type choice opens.
                PropertyInRoute propertyInRoute = new PropertyInRoute("Shop Work","0","Shop Work","shop","shop", "shop", "all");
                db.addProperty(propertyInRoute);
                Intent intent = new Intent(BeginDayActivity.this, ChooseShopTypeActivity.class);
                BeginDayActivity.this.startActivity(intent);
            }
        });
    }
    @Override
    public void onReceivedMap(Map<String, String> map) {
        // Nothing is stored unless success is true. Email and password come from this activity's
        // fields, which are set during a refresh, not from the map.
        if (map.get("success").equals("true")) {
            PreferenceHelper.SetString(this, "crewId", map.get("crewId"));
            PreferenceHelper.SetString(this, "companyId", map.get("companyId"));
            PreferenceHelper.SetString(this, "crewName", map.get("crewName"));
            PreferenceHelper.SetString(this, "userName", map.get("userName"));
            PreferenceHelper.SetString(this, "email", email);
            PreferenceHelper.SetString(this, "password", password);
            PreferenceHelper.SetString(this, "pin", map.get("pin"));
        } else {
            Toast toast = Toast.makeText(this, "Login error", Toast.LENGTH_LONG);
            toast.show();
        }
    }
}
