/*
 * Shared base for the routing screens, supplying the crew title bar, the routing options menu,
 * logout, and the start and stop of the location and data-sending services. The menu handler sends
 * each item to another screen, taking the property id and name from preferences, and cancels a
 * subclass's countdown timer when launchedFrom is timer. Service state lives in static fields, so
 * every routing activity in the process shares one GPS intent and one running flag. onStart starts
 * the services once, and onStop stops the GPS service when the app is no longer in the foreground.
 */
package com.Dalvanex.app.modules.routing;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.Dalvanex.app.LoginActivity;
import com.Dalvanex.app.R;
import com.Dalvanex.app.SettingsActivity;
import com.Dalvanex.app.library.database.CallExternalDataUrls;
import com.Dalvanex.app.library.database.handlers.PropertyCacheHandler;
import com.Dalvanex.app.library.database.handlers.StaffCacheHandler;
import com.Dalvanex.app.library.services.DataSenderService;
import com.Dalvanex.app.library.services.GPSService;
import com.Dalvanex.app.library.utilities.PreferenceHelper;
import com.Dalvanex.app.modules.property.PropertyChemicalUsageActivity;
import com.Dalvanex.app.modules.workorder.WorkorderListWithEditActivity;

import java.util.Timer;
import java.util.TimerTask;

public class BaseRoutingActivity extends ActionBarActivity {
    /**
     * Subclasses set this to timer when they own a running countdown. The refresh and logout items
     * then call countdown.cancel, so countdown must be non-null in that case.
     */
    public String launchedFrom = "";
    Timer countdown;
    TimerTask countdownTask;
    /**
     * This is static so that the intent used to start GPSService is the same one stopService later
     * receives, whichever routing activity makes the call.
     */
    static Intent gpsIntent;
    static boolean gpsServiceRunning;

    protected void setCrewTitle() {
        setCrewTitle(this);
    }
    /**
     * The layout must contain crew_bar_title; the title is crewName and userName from preferences
     * joined by a space.
     */
    protected void setCrewTitle(Context context) {
        TextView crew_bar_title = (TextView) findViewById(R.id.crew_bar_title);
        crew_bar_title.setText(PreferenceHelper.GetString(context, "crewName") + " " + PreferenceHelper.GetString(context, "userName"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.routing_menu, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // This stays true for the items handled here; only an id that falls to the final else
        // takes the superclass result.
        boolean handled = true;
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } if (id == R.id.action_refresh) {
            Intent intent = new Intent(this, BeginDayActivity.class);
            intent.putExtra("doRefresh", "yes");
            if(this.launchedFrom.equals("timer")) {
                countdown.cancel();
            }
            startActivity(intent);
        }
        if (id == R.id.action_adjust_crew) {
            Intent intent = new Intent(this, AdjustCrewActivity.class);
            // When the adjust-crew flag is true, REORDER_TO_FRONT brings an existing instance
            // forward instead of stacking another one.
            if(PreferenceHelper.GetString(this, "AdjustCrewActivityRunning").equals("true")) {
                this.setIntent(intent);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            startActivity(intent);
        }
        else if (id == R.id.action_workorders) {
            Intent intent = new Intent(this, WorkorderListWithEditActivity.class);
            intent.putExtra("propertyid", "");
            intent.putExtra("limitAssigned", true);
            startActivity(intent);
        }
        else if (id == R.id.action_property_workorders) {
            Intent intent = new Intent(this, WorkorderListWithEditActivity.class);
            String propertyid = PreferenceHelper.GetString(this, "propertyId");
            intent.putExtra("propertyid", propertyid);
            startActivity(intent);
        }
        else if (id == R.id.action_chemical_usage) {
            Intent intent = new Intent(this, PropertyChemicalUsageActivity.class);
            String propertyid = PreferenceHelper.GetString(this, "propertyId");
            String propertyname = PreferenceHelper.GetString(this, "propertyName");
            intent.putExtra("propertyid", propertyid);
            intent.putExtra("propertyname", propertyname);
            startActivity(intent);
        }
        else if (id == R.id.action_logout) {
            // Local data is wiped before LoginActivity opens, and the intent carries a logout
            // extra of true.
            logout();
            Intent intentMain = new Intent(this, LoginActivity.class);
            Bundle b = new Bundle();
            b.putString("logout", "true");
            intentMain.putExtras(b);
            startActivity(intentMain);
            if(this.launchedFrom.equals("timer")) {
                countdown.cancel();
            }
            finish();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    public void logout()  {
        // userName is read before ClearAll and written back after it, so it is the one preference
        // that logout keeps.
        String userName = PreferenceHelper.GetString(this, "userName");
        PreferenceHelper.ClearAll(this);
        PreferenceHelper.SetString(this, "userName", userName);
        PropertyCacheHandler propertyCacheHandler = new PropertyCacheHandler(this);
        // Besides the preferences, logout resets the URL cache, the property and route cache
        // tables, and the staff table.
        CallExternalDataUrls.resetCache();
        propertyCacheHandler.resetPropertyTable();
        propertyCacheHandler.resetRouteCacheTable();
        StaffCacheHandler staffCacheHandler = new StaffCacheHandler(this);
        staffCacheHandler.resetStaffTable();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The GPS intent is created once per process and then reused.
        if(gpsIntent == null) {
            gpsIntent = new Intent(this, GPSService.class);
        }
        // The static flag means the services start only once across all routing activities, not on
        // every onStart.
        if(gpsServiceRunning == false) {
            startService(gpsIntent);
            startService(new Intent(this, DataSenderService.class));
            gpsServiceRunning = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only GPSService is stopped here. Clearing the flag lets the next onStart start it again,
        // along with DataSenderService.
        if (isApplicationSentToBackground(this)){
            stopService(gpsIntent);
            gpsServiceRunning = false;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private boolean isApplicationSentToBackground(final Context context) {
        // The running-tasks list holds only this app's own tasks, so it can't tell; the process's
        // importance can.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        // getMyMemoryState fills in this process's own importance, and anything other than
        // IMPORTANCE_FOREGROUND counts as being in the background.
        ActivityManager.getMyMemoryState(process);
        return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
