/*
 * Robolectric tests of the crew's working day. Before each test, the backend is reset, the crew
 * logs in, and the last card's end is set 600 seconds back. A test then seeds the current property
 * or member start times, presses buttons with click and tapRow, answers dialogs with confirm and
 * follows the screen each step starts. Results are checked in three places: the cards the backend
 * received, read through card; the app's local database handlers; and the PreferenceHelper values,
 * which carry state from one screen to the next.
 */
package com.Dalvanex.app.modules.routing;

import static com.Dalvanex.app.TestSupport.confirm;
import static com.Dalvanex.app.TestSupport.follow;
import static com.Dalvanex.app.TestSupport.list;
import static com.Dalvanex.app.TestSupport.next;
import static com.Dalvanex.app.TestSupport.open;
import static com.Dalvanex.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.Dalvanex.app.R;
import com.Dalvanex.app.TestSupport;
import com.Dalvanex.app.library.database.handlers.LoginCrewDatabaseHandler;
import com.Dalvanex.app.library.database.handlers.PropertyInfoDatabaseHandler;
import com.Dalvanex.app.library.database.handlers.TimeCardQueueHandler;
import com.Dalvanex.app.library.database.models.PropertyInRoute;
import com.Dalvanex.app.library.utilities.PreferenceHelper;
import com.Dalvanex.backend.Backend;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrewDayTest {
    Context context;
    /**
     * Epoch seconds of the seeded last time stamp; tests compare card times and member start times
     * with it.
     */
    long start;

    @Before
    public void logInCrew() throws Exception {
        // The reset comes before the login, so each test starts from the backend's reset state.
        Backend.reset();
        TestSupport.login(TestSupport.CREW_EMAIL, TestSupport.CREW_PASSWORD);
        context = RuntimeEnvironment.getApplication();
        // The last card ended ten minutes ago, so each timer below covers that span.
        start = System.currentTimeMillis() / 1000 - 600;
        // The value is in seconds, not milliseconds: a clock at 5 000 000 ms gives 5 000 - 600 = 4
        // 400.
        PreferenceHelper.SetLong(context, "LastTimeStamp", start);
    }

    /** Waits until the backend holds a card of this type, and returns it. */
    JsonObject card(String type) throws Exception {
        // A one-element array carries the match out of the lambda.
        JsonObject[] found = new JsonObject[1];
        waitFor(() -> {
            // The scan holds the list's monitor, the same lock the lunch test takes when it clears
            // the list.
            synchronized (Backend.cards) {
                for (JsonObject card : Backend.cards) {
                    // The last card of the type in the list wins. A card with no cardType throws
                    // NullPointerException, which waitFor treats as not reached yet.
                    if (card.get("cardType").getAsString().equals(type)) {
                        found[0] = card;
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted, such as a dialog or the start of the next screen.
        ShadowLooper.idleMainLooper();
    }

    void tapRow(ListView list, int position) {
        // The row is built fresh from the adapter, so the click works without the list being laid
        // out.
        list.getAdapter().getView(position, null, list).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A new start from the launcher, with the stored login. */
    com.Dalvanex.app.LoginActivity startApp() {
        // The activity is opened with an empty intent. With a stored login it forwards to another
        // screen, and next on the returned activity shows which one.
        return open(com.Dalvanex.app.LoginActivity.class, new Intent());
    }

    void storeCurrentProperty(String propertyId) {
        // The seeded stop carries a budget of 2.5 hours, which the lunch test compares against
        // after work time is booked.
        new PropertyInfoDatabaseHandler(context).addProperty(new PropertyInRoute("Oak Plaza", "2.5", "Weekly Maintenance", "7", propertyId, "501", "1-mon"));
    }

    @Test
    public void adjustCrewAddsMemberFromStaffPicker() throws Exception {
        BeginDayActivity beginDay = open(BeginDayActivity.class, new Intent());
        click(beginDay, R.id.adjust_crew);
        AdjustCrewActivity adjust = follow(beginDay, AdjustCrewActivity.class);
        // The logged-in crew has two members. The picker shows four staff, and the filter "pat"
        // leaves one, id 30.
        assertEquals(2, list(adjust, R.id.crew_list).getAdapter().getCount());
        click(adjust, R.id.add_crew);
        Intent pickerIntent = next(adjust);
        AddShopCrewActivity picker = open(AddShopCrewActivity.class, pickerIntent);
        ListView staff = list(picker, R.id.all_members_list);
        assertEquals(4, staff.getAdapter().getCount());
        ((EditText) picker.findViewById(R.id.member_search_filter)).setText("pat");
        assertEquals(1, staff.getAdapter().getCount());
        tapRow(staff, 0);
        Intent result = shadowOf(picker).getResultIntent();
        // The picker returns add as the string "true", not as a boolean extra, and the staff id as
        // a string.
        assertEquals("true", result.getStringExtra("add"));
        assertEquals("30", result.getStringExtra("selectedStaffId"));
        // Delivering the result to the adjust screen adds the member to the local crew table and
        // to the list: 2 + 1 = 3.
        shadowOf(adjust).receiveResult(pickerIntent, Activity.RESULT_OK, result);
        assertEquals(3, new LoginCrewDatabaseHandler(context).getCurrentCrew().size());
        assertEquals(3, list(adjust, R.id.crew_list).getAdapter().getCount());
    }

    @Test
    public void removingMemberWhileWorkingSendsTheirOwnCard() throws Exception {
        storeCurrentProperty("101");
        // Both members get the start time ten minutes back, and the working crewState makes a
        // removal send a card for that member alone.
        new LoginCrewDatabaseHandler(context).injectStartTimes(start);
        PreferenceHelper.SetString(context, "crewState", "working");
        AdjustCrewActivity adjust = open(AdjustCrewActivity.class, new Intent());
        // Row 1 is member 13; after the confirm, the local crew holds one member.
        tapRow(list(adjust, R.id.crew_list), 1);
        confirm();
        assertEquals(1, new LoginCrewDatabaseHandler(context).getCurrentCrew().size());
        // The queued card is sent here, rather than by waiting for the sender service.
        new TimeCardQueueHandler(context).processDataSendingQueue();
        JsonObject card = card("WORK");
        assertEquals("13", card.get("members").getAsString());
        assertEquals("101", card.get("propertyId").getAsString());
        // Member 13 has worked since start, so at least 600 seconds are reported for them.
        assertTrue(card.getAsJsonObject("seconds").get("13").getAsLong() >= 600);
        // the work clock counts the removed member's ten minutes and the other member's ten
        WorkCountdownActivity work = open(WorkCountdownActivity.class, new Intent());
        android.widget.TextView passed = (android.widget.TextView) work.findViewById(R.id.time_passed_value);
        waitFor(() -> passed.getText().toString().startsWith("00:20:"));
    }

    @Test
    public void todaysRouteListsTodaysStopsAndTapStartsDrive() throws Exception {
        // with no stored route, it comes from the backend once and is kept
        new com.Dalvanex.app.library.database.handlers.PropertyCacheHandler(context).resetRouteCacheTable();
        // With the route and request caches emptied, the first screen must load the route from the
        // backend. The second screen shows its two rows at once, with no wait, so it reads the
        // kept copy.
        com.Dalvanex.app.library.database.CallExternalDataUrls.resetCache();
        ChoosePropertyActivity first = open(ChoosePropertyActivity.class, new Intent());
        waitFor(() -> list(first, R.id.todays_route_list).getAdapter().getCount() == 2);
        BeginDayActivity beginDay = open(BeginDayActivity.class, new Intent());
        click(beginDay, R.id.drive_next_property);
        ChoosePropertyActivity choose = follow(beginDay, ChoosePropertyActivity.class);
        ListView route = list(choose, R.id.todays_route_list);
        assertEquals(2, route.getAdapter().getCount());
        // The static property list holds the same two stops as the rows.
        assertEquals(2, ChoosePropertyActivity.getPropertyList().size());
        // Tapping stop 0 stores it as the current property, both in the database and under
        // propertyId and propertyName, and starts DriveActivity.
        tapRow(route, 0);
        assertEquals(DriveActivity.class.getName(), next(choose).getComponent().getClassName());
        PropertyInRoute stop = ChoosePropertyActivity.getPropertyList().get(0);
        assertEquals(stop.propertyId, new PropertyInfoDatabaseHandler(context).getProperty().propertyId);
        assertEquals(stop.propertyId, PreferenceHelper.GetString(context, "propertyId"));
        assertEquals(stop.propertyName, PreferenceHelper.GetString(context, "propertyName"));
    }

    @Test
    public void finishedStopShowsAsDone() throws Exception {
        ChoosePropertyActivity choose = open(ChoosePropertyActivity.class, new Intent());
        tapRow(list(choose, R.id.todays_route_list), 0);
        // The drive intent is discarded so that later next calls see only newer starts; the route
        // id of the picked stop is read afterwards.
        next(choose);
        String routeId = PreferenceHelper.GetString(context, "currentIndexToPropertyList");
        // Start times ten minutes back give the stop some work time when it is finished below.
        new LoginCrewDatabaseHandler(context).injectStartTimes(start);
        // work cancelled on a wrongly picked stop leaves the stop open
        WorkCountdownActivity cancelled = open(WorkCountdownActivity.class, new Intent());
        // The test waits until opening the work screen has set indexedPropertyFinished;
        // onBackPressed and confirm then cancel that work.
        waitFor(() -> PreferenceHelper.GetBool(context, "indexedPropertyFinished"));
        cancelled.onBackPressed();
        confirm();
        choose = open(ChoosePropertyActivity.class, new Intent());
        tapRow(list(choose, R.id.todays_route_list), 0);
        // Only non-null is checked: the reopened stop starts a screen again.
        assertNotNull(next(choose));
        WorkCountdownActivity work = open(WorkCountdownActivity.class, new Intent());
        click(work, R.id.drive_next_property);
        // Finishing work and confirming returns to the route screen.
        confirm();
        choose = follow(work, ChoosePropertyActivity.class);
        // The finished stop's actual hours are 2 x 600 s = 1200 s = 0.333 h, shown as 0.33; every
        // other stop has null.
        for (PropertyInRoute stop : ChoosePropertyActivity.getPropertyList()) {
            // two members for ten minutes each
            assertEquals(stop.routeId.equals(routeId) ? "0.33" : null, stop.actualHrs);
        }
        ListView route = list(choose, R.id.todays_route_list);
        // a done stop's row, also one recycled from an open stop, starts no drive
        route.getAdapter().getView(0, route.getAdapter().getView(1, null, route), route).performClick();
        tapRow(route, 0);
        assertNull(next(choose));
    }

    @Test
    public void propertyOutsideRouteGetsAServiceThenDrive() throws Exception {
        ChoosePropertyActivity choose = open(ChoosePropertyActivity.class, new Intent());
        click(choose, R.id.other_property);
        ListView all = list(choose, R.id.todays_route_list);
        // The other-property button switches the same list to all four properties.
        assertEquals(4, all.getAdapter().getCount());
        tapRow(all, 3);
        // Tapping row 3 stores that property as the current one before the service is chosen.
        assertEquals(((PropertyInRoute) all.getAdapter().getItem(3)).propertyId, new PropertyInfoDatabaseHandler(context).getProperty().propertyId);
        ChooseServiceForOutOfRouteProperty services = follow(choose, ChooseServiceForOutOfRouteProperty.class);
        ListView list = list(services, R.id.service_list);
        // Of the three services, row 1 is Mowing. Picking it updates the stored property's service
        // and starts the drive.
        assertEquals(3, list.getAdapter().getCount());
        tapRow(list, 1);
        assertEquals("Mowing", new PropertyInfoDatabaseHandler(context).getProperty().serviceName);
        assertEquals(DriveActivity.class.getName(), next(services).getComponent().getClassName());
    }

    @Test
    public void arrivalSendsDriveCardAndStartsWork() throws Exception {
        storeCurrentProperty("101");
        DriveActivity drive = open(DriveActivity.class, new Intent());
        click(drive, R.id.start_work_button);
        // Confirming arrival sends a DRIVE card for both members.
        confirm();
        JsonObject card = card("DRIVE");
        assertEquals("12,13", card.get("members").getAsString());
        assertEquals("101", card.get("propertyId").getAsString());
        // The drive starts at the seeded last time stamp and ends no earlier than now, which is
        // 600 s later.
        assertEquals(start, card.get("startTime").getAsLong());
        assertTrue(card.get("endTime").getAsLong() >= start + 600);
        // the work clock starts at arrival: the ten minutes' drive is not counted as work
        WorkCountdownActivity work = follow(drive, WorkCountdownActivity.class);
        android.widget.TextView passed = (android.widget.TextView) work.findViewById(R.id.time_passed_value);
        waitFor(() -> !passed.getText().toString().isEmpty());
        // The work clock shows less than ten seconds.
        assertTrue(passed.getText().toString(), passed.getText().toString().startsWith("00:00:0"));
    }

    @Test
    public void finishingWorkSendsWorkCardAndReturnsToRoute() throws Exception {
        storeCurrentProperty("101");
        WorkCountdownActivity work = open(WorkCountdownActivity.class, new Intent());
        // Driving on from the work screen sends the WORK card and returns to the route list.
        click(work, R.id.drive_next_property);
        confirm();
        JsonObject card = card("WORK");
        assertEquals("12,13", card.get("members").getAsString());
        assertEquals("101", card.get("propertyId").getAsString());
        assertEquals(ChoosePropertyActivity.class.getName(), next(work).getComponent().getClassName());
    }

    @Test
    public void lunchWithDriveSendsLunchCardsAndReturnsToPropertyWithRemainingBudget() throws Exception {
        storeCurrentProperty("101");
        new LoginCrewDatabaseHandler(context).injectStartTimes(start);
        WorkCountdownActivity work = open(WorkCountdownActivity.class, new Intent());
        click(work, R.id.pause_job_time);
        // Pausing asks twice. Answering both sends the WORK card and lowers the stored budget
        // below 2.5.
        confirm();
        confirm();
        assertEquals("WORK", card("WORK").get("cardType").getAsString());
        assertTrue(Float.parseFloat(new PropertyInfoDatabaseHandler(context).getProperty().budgetHrs) < 2.5f);
        LunchDriveActivity lunchDrive = follow(work, LunchDriveActivity.class);
        // Each lunch step sends its own card on confirm: LUNCHDRIVE on the way out, then
        // LUNCHTIME, then the drive back.
        click(lunchDrive, R.id.start_lunch_button);
        confirm();
        card("LUNCHDRIVE");
        LunchTimeActivity lunch = follow(lunchDrive, LunchTimeActivity.class);
        click(lunch, R.id.start_work_button);
        confirm();
        card("LUNCHTIME");
        LunchDriveReturningActivity back = follow(lunch, LunchDriveReturningActivity.class);
        // The cards are cleared so that the LUNCHDRIVE found next is the return drive's card, not
        // the first one.
        synchronized (Backend.cards) {
            Backend.cards.clear();
        }
        click(back, R.id.start_lunch_button);
        confirm();
        card("LUNCHDRIVE");
        // The return drive goes back to the work screen of the same property.
        assertEquals(WorkCountdownActivity.class.getName(), next(back).getComponent().getClassName());
    }

    @Test
    public void lunchWithoutDriveGoesOnToNextProperty() throws Exception {
        storeCurrentProperty("101");
        // A DetailLunch of "0" makes pausing go straight to the lunch screen with a single
        // confirm.
        PreferenceHelper.SetString(context, "DetailLunch", "0");
        WorkCountdownActivity work = open(WorkCountdownActivity.class, new Intent());
        click(work, R.id.pause_job_time);
        confirm();
        LunchTimeActivity lunch = follow(work, LunchTimeActivity.class);
        click(lunch, R.id.drive_next_property_button);
        confirm();
        // Driving on from lunch sends the LUNCHTIME card and opens the route list.
        card("LUNCHTIME");
        assertEquals(ChoosePropertyActivity.class.getName(), next(lunch).getComponent().getClassName());
    }

    @Test
    public void backToShopSendsWorkThenDriveCard() throws Exception {
        storeCurrentProperty("101");
        WorkCountdownActivity work = open(WorkCountdownActivity.class, new Intent());
        click(work, R.id.return_to_shop);
        confirm();
        // Returning to the shop first books the work done at property 101.
        assertEquals("101", card("WORK").get("propertyId").getAsString());
        DriveToShopActivity drive = follow(work, DriveToShopActivity.class);
        click(drive, R.id.arrived_at_shop);
        confirm();
        // Arriving at the shop sends a DRIVE card with "shop" as its property and goes to the
        // begin-day screen.
        assertEquals("shop", card("DRIVE").get("propertyId").getAsString());
        assertEquals(BeginDayActivity.class.getName(), next(drive).getComponent().getClassName());
    }

    @Test
    public void shopTimeSendsWorkCardForCheckedMembers() throws Exception {
        BeginDayActivity beginDay = open(BeginDayActivity.class, new Intent());
        click(beginDay, R.id.start_shop_time);
        ChooseShopTypeActivity type = follow(beginDay, ChooseShopTypeActivity.class);
        // The rain shop type leads to the shop crew screen.
        click(type, R.id.shop_rain);
        AdjustShopCrewActivity adjust = follow(type, AdjustShopCrewActivity.class);
        click(adjust, R.id.add_crew);
        Intent pickerIntent = next(adjust);
        assertEquals(AddShopCrewActivity.class.getName(), pickerIntent.getComponent().getClassName());
        // The picker is not opened; its result is built by hand, in the form AddShopCrewActivity
        // returns it.
        Intent result = new Intent().putExtra("add", "true").putExtra("selectedStaffId", "30").putExtra("selectedStaffName", "Pat Quinn");
        shadowOf(adjust).receiveResult(pickerIntent, Activity.RESULT_OK, result);
        // The list shows the two members plus the added one.
        assertEquals(3, ((ListView) adjust.findViewById(R.id.crew_list)).getCount());
        click(adjust, R.id.start_shop_time);
        ShopCountdownActivity shop = follow(adjust, ShopCountdownActivity.class);
        click(shop, R.id.day_complete);
        confirm();
        JsonObject card = card("WORK");
        // The card lists only 12 and 30 of the three members in the list.
        assertEquals("12,30", card.get("members").getAsString());
        assertEquals("shop", card.get("propertyId").getAsString());
        // A new start after the day is complete forwards to the begin-day screen.
        assertEquals(BeginDayActivity.class.getName(), next(startApp()).getComponent().getClassName());
    }

    @Test
    public void dataSenderStartsWithScreensAndResendsQueuedCards() throws Exception {
        storeCurrentProperty("101");
        // A WORK card is queued locally before any screen opens.
        com.Dalvanex.app.library.database.CallExternalDataUrls.queueWorkTimeCards(context, "WORK");
        // With the flag cleared, opening BeginDayActivity starts the services again.
        BaseRoutingActivity.gpsServiceRunning = false;
        open(BeginDayActivity.class, new Intent());
        Intent service;
        List<Intent> started = new ArrayList<>();
        // The loop drains every started service intent, and their text is then searched for the
        // sender's class name.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            started.add(service);
        }
        assertTrue(started.toString().contains("DataSenderService"));
        org.robolectric.Robolectric.buildService(com.Dalvanex.app.library.services.DataSenderService.class).create();
        // Idling five minutes of looper time runs the sender service's delayed work, which sends
        // the queued card.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.MINUTES);
        assertEquals("101", card("WORK").get("propertyId").getAsString());
        // the app sent to the background stops the GPS service
        android.app.ActivityManager.RunningAppProcessInfo process = new android.app.ActivityManager.RunningAppProcessInfo(context.getPackageName(), android.os.Process.myPid(), null);
        process.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(java.util.Collections.singletonList(process));
        org.robolectric.Robolectric.buildActivity(BeginDayActivity.class).setup().stop();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName().endsWith("GPSService"));
    }

    @Test
    public void gpsFixReachesTheCards() throws Exception {
        org.robolectric.Robolectric.buildService(com.Dalvanex.app.library.services.GPSService.class).create();
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.78);
        fix.setLongitude(-89.65);
        fix.setTime(System.currentTimeMillis());
        // The fix simulated on the location manager reaches GPSService's listener, which stores
        // lat and lng in preferences once the looper idles.
        shadowOf((android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        assertEquals(39.78, PreferenceHelper.GetDouble(context, "lat"), 1e-9);
        storeCurrentProperty("101");
        com.Dalvanex.app.library.database.CallExternalDataUrls.queueWorkTimeCards(context, "WORK");
        // The queued card takes the stored position, and 39.78 and -89.65 come back as strings.
        new TimeCardQueueHandler(context).processDataSendingQueue();
        JsonObject card = card("WORK");
        assertEquals("39.78", card.get("lat").getAsString());
        assertEquals("-89.65", card.get("lng").getAsString());
    }

    @Test
    public void logoutClearsCachesAndReturnsToLogin() throws Exception {
        storeCurrentProperty("101");
        BeginDayActivity beginDay = open(BeginDayActivity.class, new Intent());
        // Logging out clears the stored email to an empty string and empties the property cache,
        // but keeps userName; the login screen then forwards nowhere.
        beginDay.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_logout));
        com.Dalvanex.app.LoginActivity login = follow(beginDay, com.Dalvanex.app.LoginActivity.class);
        assertNull(next(login));
        assertEquals("", PreferenceHelper.GetString(context, "email"));
        assertEquals("Juan Ortiz", PreferenceHelper.GetString(context, "userName"));
        assertEquals(0, new com.Dalvanex.app.library.database.handlers.PropertyCacheHandler(context).propertyListFromTable().size());
    }

    @Test
    public void refreshLogsInAgainFromBeginDay() throws Exception {
        // With the staff cache and crewName emptied, refresh reopens BeginDayActivity, which fills
        // crewName again and stores six staff.
        new com.Dalvanex.app.library.database.handlers.StaffCacheHandler(context).resetStaffTable();
        PreferenceHelper.SetString(context, "crewName", "");
        BeginDayActivity beginDay = open(BeginDayActivity.class, new Intent());
        beginDay.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_refresh));
        follow(beginDay, BeginDayActivity.class);
        waitFor(() -> PreferenceHelper.GetString(context, "crewName").equals("Crew A"));
        assertEquals(6, new com.Dalvanex.app.library.database.handlers.StaffCacheHandler(context).memberListFromTable().size());
    }

    @Test
    public void propertyMenuItemsOpenTheCurrentPropertysScreens() throws Exception {
        storeCurrentProperty("101");
        WorkCountdownActivity work = open(WorkCountdownActivity.class, new Intent());
        // Discards the intent the work screen queued when it opened, so the next two calls return
        // the starts made by the menu.
        next(work);
        work.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_property_workorders));
        assertEquals("101", next(work).getStringExtra("propertyid"));
        work.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_chemical_usage));
        Intent chemicals = next(work);
        assertEquals("101", chemicals.getStringExtra("propertyid"));
        assertEquals("Oak Plaza", chemicals.getStringExtra("propertyname"));
    }

    @Test
    public void storedLoginResumesTheLastScreen() throws Exception {
        storeCurrentProperty("101");
        // LastActivity tells a new start which screen to resume.
        PreferenceHelper.SetString(context, "LastActivity", "WorkCountdownActivity");
        PreferenceHelper.SetString(context, "DetailLunch", "0");
        WorkCountdownActivity work = follow(startApp(), WorkCountdownActivity.class);
        click(work, R.id.pause_job_time);
        confirm();
        follow(work, LunchTimeActivity.class);
        // After the pause, a new start resumes the lunch screen with drove set to "no".
        LunchTimeActivity lunch = follow(startApp(), LunchTimeActivity.class);
        assertEquals("no", lunch.getIntent().getStringExtra("drove"));
        // lunch over, the route screen ends what a start resumes
        click(lunch, R.id.drive_next_property_button);
        confirm();
        follow(lunch, ChoosePropertyActivity.class);
        // Once the route screen is reached, a new start goes to the begin-day screen again.
        assertEquals(BeginDayActivity.class.getName(), next(startApp()).getComponent().getClassName());
    }

    @Test
    public void mapShowsOneMarkerPerStopOfTodaysRoute() throws Exception {
        // City and State are stored the way the settings screen stores them.
        PreferenceHelper.SetString(context, "City", "Springfield");
        PreferenceHelper.SetString(context, "State", "IL");
        ChoosePropertyActivity choose = open(ChoosePropertyActivity.class, new Intent());
        // Stop 0 is picked and finished as in finishedStopShowsAsDone, so the route has one done
        // stop and one open stop.
        tapRow(list(choose, R.id.todays_route_list), 0);
        next(choose);
        new LoginCrewDatabaseHandler(context).injectStartTimes(start);
        WorkCountdownActivity work = open(WorkCountdownActivity.class, new Intent());
        click(work, R.id.drive_next_property);
        confirm();
        follow(work, ChoosePropertyActivity.class);
        MapsActivity maps = open(MapsActivity.class, new Intent());
        com.google.android.gms.maps.GoogleMap map = ((com.google.android.gms.maps.SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // There are two markers, one per stop: the finished stop 0 gets marker1 and stop 1 gets
        // marker_yellow2.
        assertEquals(2, map.markers.size());
        assertEquals(R.drawable.marker1, map.markers.get(0).icon.resourceId);
        assertEquals(R.drawable.marker_yellow2, map.markers.get(1).icon.resourceId);
    }
}
