/*
 * Robolectric tests of LoginActivity against Backend: the launcher entry, a login with no server
 * answer, a crew login, a manager login and a wrong password. Login runs asynchronously, so the
 * tests either poll with TestSupport.waitFor or use TestSupport.login, which returns the Intent of
 * the next screen. The crew test then checks what login stored in the local tables and in
 * PreferenceHelper.
 */
package com.Dalvanex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.Dalvanex.app.library.database.handlers.LoginCrewDatabaseHandler;
import com.Dalvanex.app.library.database.handlers.PropertyCacheHandler;
import com.Dalvanex.app.library.database.handlers.ServiceItemCacheHandler;
import com.Dalvanex.app.library.database.handlers.StaffCacheHandler;
import com.Dalvanex.app.library.utilities.PreferenceHelper;
import com.Dalvanex.app.modules.routing.BeginDayActivity;
import com.Dalvanex.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void launcherOpensLoginScreen() {
        // Checks that the package's launcher intent resolves to LoginActivity, then builds the
        // activity with that same intent.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.Dalvanex.app");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertNotNull((EditText) activity.findViewById(R.id.loginEmail));
        assertNotNull((EditText) activity.findViewById(R.id.loginPassword));
        assertEquals("Login", ((Button) activity.findViewById(R.id.btnLogin)).getText().toString());
        // on a fresh install the time card queue can be the first to open the database
        new com.Dalvanex.app.library.database.handlers.TimeCardQueueHandler(activity).processDataSendingQueue();
    }

    @Test
    public void loginWithoutAnsweringServerShowsLoginError() throws Exception {
        // Backend is stopped before the click, and the test passes once the latest toast reads
        // "Login error".
        Backend.stop();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.loginEmail)).setText(TestSupport.CREW_EMAIL);
        ((EditText) activity.findViewById(R.id.loginPassword)).setText(TestSupport.CREW_PASSWORD);
        activity.findViewById(R.id.btnLogin).performClick();
        // The toast appears only after the request ends, so the condition is checked repeatedly
        // through waitFor rather than once.
        TestSupport.waitFor(() -> "Login error".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void crewLoginFillsTablesAndOpensBeginDay() throws Exception {
        Intent next = TestSupport.login(TestSupport.CREW_EMAIL, TestSupport.CREW_PASSWORD);
        assertEquals(BeginDayActivity.class.getName(), next.getComponent().getClassName());
        Context context = RuntimeEnvironment.getApplication();
        // The counts below are the sizes the crew login leaves in each local table.
        assertEquals(2, new LoginCrewDatabaseHandler(context).getCurrentCrew().size());
        assertEquals(6, new StaffCacheHandler(context).memberListFromTable().size());
        // no current property yet; the cache's first property, then the list, through one handler
        assertNull(new com.Dalvanex.app.library.database.handlers.PropertyInfoDatabaseHandler(context).getProperty());
        PropertyCacheHandler cache = new PropertyCacheHandler(context);
        com.Dalvanex.app.library.database.models.PropertyInRoute first = cache.getProperty();
        assertEquals("Oak Plaza", first.propertyName);
        assertEquals("Weekly Maintenance", first.serviceName);
        assertEquals("7", first.serviceId);
        assertEquals(4, cache.propertyListFromTable().size());
        // 28 / 2 is int division, so the expected route count is 14.
        assertEquals(28 / 2, new PropertyCacheHandler(context).allRoutesFromTable().size());
        assertEquals(3, new ServiceItemCacheHandler(context).serviceItemListFromTable().size());
        // Login also stores the user id, crew id and crew name as strings in the preferences.
        assertEquals("12", PreferenceHelper.GetString(context, "userId"));
        assertEquals("3", PreferenceHelper.GetString(context, "crewId"));
        assertEquals("Crew A", PreferenceHelper.GetString(context, "crewName"));
        assertEquals("1", PreferenceHelper.GetString(context, "DetailLunch"));
    }

    @Test
    public void managerLoginOpensManagerHome() throws Exception {
        Intent next = TestSupport.login(TestSupport.MANAGER_EMAIL, TestSupport.MANAGER_PASSWORD);
        assertEquals(ManagerHomeActivity.class.getName(), next.getComponent().getClassName());
        // After a manager login, crewId holds the four-letter string "null", not "" and not a
        // missing key.
        assertEquals("null", PreferenceHelper.GetString(RuntimeEnvironment.getApplication(), "crewId"));
    }

    @Test
    public void wrongPasswordShowsLoginError() throws Exception {
        // Backend is started here because another test in this class stops it, and JUnit runs
        // tests in no fixed order.
        Backend.start();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.loginEmail)).setText(TestSupport.CREW_EMAIL);
        ((EditText) activity.findViewById(R.id.loginPassword)).setText("wrong");
        activity.findViewById(R.id.btnLogin).performClick();
        TestSupport.waitFor(() -> "Login error".equals(ShadowToast.getTextOfLatestToast()));
        // A failed login must leave userId unstored, so it reads as the "" default.
        assertTrue(PreferenceHelper.GetString(activity, "userId").isEmpty());
    }
}
