/*
 * Robolectric tests of the manager's screens. The @Before step resets the backend and logs in as
 * the manager. Each test then seeds data, either on the backend through postWorkCard and
 * TestSupport.post or in the app's local database, and opens screens with open or follow. It uses
 * waitForRows to wait until a list holds the expected number of rows, and reads rows built by row
 * through text. The backend and the app's stores are shared by all steps of a test, so a screen
 * opened later sees what earlier steps posted or saved.
 */
package com.Dalvanex.app.modules.property;

import static com.Dalvanex.app.TestSupport.confirm;
import static com.Dalvanex.app.TestSupport.follow;
import static com.Dalvanex.app.TestSupport.list;
import static com.Dalvanex.app.TestSupport.next;
import static com.Dalvanex.app.TestSupport.open;
import static com.Dalvanex.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Dalvanex.app.ManagerHomeActivity;
import com.Dalvanex.app.R;
import com.Dalvanex.app.SettingsActivity;
import com.Dalvanex.app.TestSupport;
import com.Dalvanex.app.library.database.handlers.PropertyInfoDatabaseHandler;
import com.Dalvanex.app.library.database.models.PropertyInRoute;
import com.Dalvanex.app.library.utilities.PreferenceHelper;
import com.Dalvanex.app.modules.reports.ChooseWeekActivity;
import com.Dalvanex.app.modules.reports.CompanyBudgetVsActual;
import com.Dalvanex.app.modules.reports.CrewBudgetVsActual;
import com.Dalvanex.app.modules.reports.ReportActivity;
import com.Dalvanex.app.modules.reports.WorkorderReportActivity;
import com.Dalvanex.backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.ZoneId;

@RunWith(RobolectricTestRunner.class)
public class ManagerScreensTest {
    /**
     * Set after the login to the application context, which the handlers and PreferenceHelper read
     * from.
     */
    Context context;

    @Before
    public void logInManager() throws Exception {
        // The reset comes first, so that the login and every test start from the backend's reset
        // data.
        Backend.reset();
        TestSupport.login(TestSupport.MANAGER_EMAIL, TestSupport.MANAGER_PASSWORD);
        context = RuntimeEnvironment.getApplication();
    }

    /** Test data: a WORK card of crew A's two members at a property, on the given day from 8:00 for the given hours. */
    static void postWorkCard(String propertyId, LocalDate day, double hours) throws Exception {
        // Epoch seconds at 8:00 in the JVM's time zone on the given day. Hours are turned into
        // whole seconds: 2 gives an end 7200 s later and 1.5 gives 5400 s.
        long start = day.atTime(8, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
        long end = start + Math.round(hours * 3600);
        // Both members start at the card's start time, so every hour posted counts twice at crew
        // level: 2 hours give 4.0 actual hours and 1.5 give 3.0.
        TestSupport.post(R.string.storeWorkTimeCardsUrl, "cardType", "WORK", "crewId", "3", "companyId", "1",
                "crewList", "[{\"id\":\"12\",\"name\":\"Juan Ortiz\",\"leader\":\"1\",\"startTime\":" + start + "},{\"id\":\"13\",\"name\":\"Maria Lopez\",\"leader\":\"0\",\"startTime\":" + start + "}]",
                "propertyInfo", "{\"propertyName\":\"Oak Plaza\",\"budgetHrs\":\"2.5\",\"serviceName\":\"Weekly Maintenance\",\"serviceId\":\"7\",\"propertyId\":\"" + propertyId + "\"}",
                "startTime", String.valueOf(start), "endTime", String.valueOf(end), "lat", "0.0", "lng", "0.0");
    }

    static void waitForRows(Activity activity, int id, int rows) throws Exception {
        // Both parts are needed: a null adapter means the reply has not come yet, while an adapter
        // with a count of 0 means it came back empty. Each call to list measures and lays out
        // again, so rows added since the last round are counted.
        waitFor(() -> list(activity, id).getAdapter() != null && list(activity, id).getAdapter().getCount() == rows);
    }

    static View row(Activity activity, int id, int position) {
        ListView list = list(activity, id);
        // The row is built from the adapter with no recycled view, so it can be read and clicked
        // even if the list has not created it as a child.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view, int id) {
        // This throws ClassCastException if the id is not a TextView. A missing id gives a
        // NullPointerException, which waitFor treats as not reached yet.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void propertyDetailShowsContactAndVisitHistory() throws Exception {
        // typed while the list can't be had from the backend
        new com.Dalvanex.app.library.database.handlers.PropertyCacheHandler(context).resetPropertyTable();
        // With the property table and the request cache emptied and the backend stopped, the list
        // screen has nothing to show. Typing into its filter must then not throw, which is all
        // this part checks.
        com.Dalvanex.app.library.database.CallExternalDataUrls.resetCache();
        Backend.stop();
        ((EditText) open(PropertyListActivity.class, new Intent()).findViewById(R.id.property_search_filter)).setText("o");
        // The backend is restarted and the cache reset again before the work card is posted, so
        // the list opened below loads from the backend.
        Backend.start();
        com.Dalvanex.app.library.database.CallExternalDataUrls.resetCache();
        // A budget of 2.5 against 2 hours for two members gives an actual of 4.0 and a difference
        // of 2.5 - 4.0 = -1.5, shown on a #A31818 background.
        postWorkCard("101", LocalDate.now(), 2);
        ManagerHomeActivity home = open(ManagerHomeActivity.class, new Intent());
        home.findViewById(R.id.my_properties).performClick();
        PropertyListActivity properties = follow(home, PropertyListActivity.class);
        waitForRows(properties, R.id.my_property_list, 4);
        ((EditText) properties.findViewById(R.id.property_search_filter)).setText("oak");
        // The filter narrows the four rows to one without any wait, so it works on the rows
        // already loaded.
        assertEquals(1, list(properties, R.id.my_property_list).getAdapter().getCount());
        row(properties, R.id.my_property_list, 0).performClick();
        PropertyDetailActivity detail = follow(properties, PropertyDetailActivity.class);
        waitForRows(detail, R.id.list_item_property_history, 1);
        // The contact e-mail reaches the name field separately from the history rows, so it gets
        // its own wait.
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.detail_property_name).contains("rita@oakplaza.example"));
        View visit = row(detail, R.id.list_item_property_history, 0);
        assertEquals("2.5", text(visit, R.id.budget));
        assertEquals("4.0", text(visit, R.id.actual));
        assertEquals("-1.5", text(visit, R.id.diff));
        assertEquals(Color.parseColor("#A31818"), ((ColorDrawable) visit.findViewById(R.id.diff).getBackground()).getColor());
    }

    @Test
    public void weeklyProgressShowsEachCrewsHoursUsed() throws Exception {
        // The card at property 101 gives Crew A 1.5 hours for each of its two members, so 3.0 are
        // used. The card at 102 is for another property and must not add to that.
        postWorkCard("101", LocalDate.now(), 1.5);
        postWorkCard("102", LocalDate.now(), 1);
        Intent intent = new Intent().putExtra("selectedPropertyId", "101").putExtra("selectedPropertyName", "Oak Plaza");
        PropertyWeekProgressActivity progress = open(PropertyWeekProgressActivity.class, intent);
        waitForRows(progress, R.id.list_item_property_history, 2);
        View crewA = row(progress, R.id.list_item_property_history, 0);
        assertEquals("Crew A", text(crewA, R.id.bvaName));
        assertTrue(text(crewA, R.id.actualHrsLabel), text(crewA, R.id.actualHrsLabel).startsWith("Used 3.0 "));
        // crew B has no hours at this property; a recycled row shows its own crew
        ListView rows = list(progress, R.id.list_item_property_history);
        // Passing Crew A's row as the recycled view checks that the adapter overwrites every
        // field, so Crew B's row keeps none of Crew A's name or hours.
        View crewB = rows.getAdapter().getView(1, crewA, rows);
        assertEquals("Crew B", text(crewB, R.id.bvaName));
        assertEquals("NO BUDGET", text(crewB, R.id.actualHrs));
        // a failed request leaves the screen as it is
        Backend.stop();
        ShadowLog.clear();
        open(PropertyWeekProgressActivity.class, intent);
        waitFor(() -> !ShadowLog.getLogsForTag("CallExternalDataUrls").isEmpty());
    }

    @Test
    public void chemicalUsageIsAddedAndListed() throws Exception {
        // The property is put in the local property database, not on the backend, before the usage
        // screen opens.
        new PropertyInfoDatabaseHandler(context).addProperty(new PropertyInRoute("Oak Plaza", "2.5", "Weekly Maintenance", "7", "101", "501", "1-mon"));
        Intent intent = new Intent().putExtra("propertyid", "101").putExtra("propertyname", "Oak Plaza");
        PropertyChemicalUsageActivity usage = open(PropertyChemicalUsageActivity.class, intent);
        // Waiting for zero rows still needs an adapter, so this waits for the empty list to
        // arrive.
        waitForRows(usage, R.id.chemical_usage_list, 0);
        usage.findViewById(R.id.add_item).performClick();
        AddChemicalActivity add = follow(usage, AddChemicalActivity.class);
        assertEquals("Oak Plaza", ((TextView) add.findViewById(R.id.property_name)).getText().toString());
        // AddChemicalActivity starts the chemical chooser itself when it is created. Its intent is
        // taken here, before any click, and is used later both to open the chooser and to return
        // the chooser's result.
        Intent chooserIntent = next(add);
        ((EditText) add.findViewById(R.id.qty)).setText("2 gal");
        // A quantity without a chemical is refused with this message dialog.
        add.findViewById(R.id.add_item).performClick();
        assertEquals(". Please choose a chemical.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        ((EditText) add.findViewById(R.id.qty)).setText("");
        // The chooser is opened with the intent AddChemicalActivity sent, so its result can be
        // routed back through receiveResult below.
        ChooseChemicalActivity chooser = open(ChooseChemicalActivity.class, chooserIntent);
        waitForRows(chooser, R.id.chemical_usage_list, 3);
        row(chooser, R.id.chemical_usage_list, 0).performClick();
        shadowOf(add).receiveResult(chooserIntent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        // A chosen chemical with the quantity emptied gives the Missing Chemical Information
        // dialog.
        add.findViewById(R.id.add_item).performClick();
        assertEquals("Missing Chemical Information", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        ((EditText) add.findViewById(R.id.qty)).setText("2 gal");
        add.findViewById(R.id.add_item).performClick();
        // The first confirm answers the confirmation dialog and sends the usage. The second, once
        // the Saved dialog shows, closes that dialog and finishes the screen.
        confirm();
        waitFor(() -> "Chemical Usage Saved.".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString()));
        confirm();
        assertTrue(add.isFinishing());
        usage = open(PropertyChemicalUsageActivity.class, intent);
        // A fresh usage screen loads the saved entry: the chemical name, then the quantity, then
        // more text that is checked only by prefix.
        waitForRows(usage, R.id.chemical_usage_list, 1);
        String entry = ((TextView) row(usage, R.id.chemical_usage_list, 0)).getText().toString();
        assertTrue(entry, entry.startsWith("Glyphosate   2 gal   "));
        // saving while the backend can't be reached tells of no saved usage
        Intent chosen = shadowOf(chooser).getResultIntent();
        Backend.stop();
        ShadowLog.clear();
        AddChemicalActivity again = open(AddChemicalActivity.class, new Intent());
        // next(again) is the chooser intent that the new screen started when it was created; the
        // result is delivered against it.
        shadowOf(again).receiveResult(next(again), Activity.RESULT_OK, chosen);
        ((EditText) again.findViewById(R.id.qty)).setText("1 gal");
        again.findViewById(R.id.add_item).performClick();
        confirm();
        waitFor(() -> !ShadowLog.getLogsForTag("Server response").isEmpty());
        // After the failed send, the latest dialog is still the confirmation one, so no Saved
        // dialog was shown.
        assertEquals("Confirm Chemical Information", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void budgetVsActualForCompanyAndCrew() throws Exception {
        // The card is dated yesterday, and 3 hours for two members show as 6.0 for Crew A.
        LocalDate yesterday = LocalDate.now().minusDays(1);
        postWorkCard("101", yesterday, 3);
        ManagerHomeActivity home = open(ManagerHomeActivity.class, new Intent());
        home.findViewById(R.id.my_crews).performClick();
        CompanyBudgetVsActual company = follow(home, CompanyBudgetVsActual.class);
        waitForRows(company, R.id.crew_bva_list, 2);
        // The summary line starts with the company name.
        assertTrue(((TextView) company.findViewById(R.id.overAllInfo)).getText().toString().startsWith("Greenway Grounds"));
        View crewA = row(company, R.id.crew_bva_list, 0);
        assertEquals("Crew A", text(crewA, R.id.bvaName));
        assertTrue(text(crewA, R.id.bva), text(crewA, R.id.bva).startsWith("6.0 of "));
        company.findViewById(R.id.weekBtn).performClick();
        Intent weekIntent = next(company);
        ChooseWeekActivity week = open(ChooseWeekActivity.class, weekIntent);
        // Choosing last week stores the report week as the day eight days back, in MM/dd/yyyy
        // form, and the screen reloads.
        week.findViewById(R.id.reportLastWeek).performClick();
        shadowOf(company).receiveResult(weekIntent, Activity.RESULT_OK, shadowOf(week).getResultIntent());
        assertEquals(LocalDate.now().minusDays(8).format(java.time.format.DateTimeFormatter.ofPattern("MM/dd/yyyy")), PreferenceHelper.GetString(context, "reportWeek"));
        // Once last week is loaded, Crew A's row no longer shows 6.0; choosing this week below
        // brings the 6.0 back.
        waitFor(() -> !text(row(company, R.id.crew_bva_list, 0), R.id.bva).startsWith("6.0 of "));
        company.findViewById(R.id.weekBtn).performClick();
        weekIntent = next(company);
        week = open(ChooseWeekActivity.class, weekIntent);
        week.findViewById(R.id.reportThisWeek).performClick();
        shadowOf(company).receiveResult(weekIntent, Activity.RESULT_OK, shadowOf(week).getResultIntent());
        waitFor(() -> text(row(company, R.id.crew_bva_list, 0), R.id.bva).startsWith("6.0 of "));
        row(company, R.id.crew_bva_list, 0).performClick();
        // Tapping Crew A's row opens that crew's report per property.
        CrewBudgetVsActual crew = follow(company, CrewBudgetVsActual.class);
        waitFor(() -> list(crew, R.id.crew_bva_list).getAdapter() != null);
        boolean oakPlaza = false;
        // If several rows are named Oak Plaza, the last one decides; if there is none, oakPlaza
        // stays false and the test fails.
        for (int i = 0; i < list(crew, R.id.crew_bva_list).getAdapter().getCount(); i++) {
            View property = row(crew, R.id.crew_bva_list, i);
            if (text(property, R.id.bvaName).equals("Oak Plaza")) {
                oakPlaza = text(property, R.id.bva).startsWith("6.0 of ");
            }
        }
        assertTrue(oakPlaza);
    }

    @Test
    public void reportsOpenBudgetVsActualAndWorkorderReport() throws Exception {
        ReportActivity reports = open(ReportActivity.class, new Intent());
        ListView list = list(reports, R.id.mobile_list);
        // performItemClick runs the list's item listener with the row, position and id. Row 0 only
        // starts CompanyBudgetVsActual, which is not opened here.
        list.performItemClick(row(reports, R.id.mobile_list, 0), 0, 0);
        assertEquals(CompanyBudgetVsActual.class.getName(), next(reports).getComponent().getClassName());
        // Posts a workorder to the backend in the same form fields the app sends, so that the
        // report can list it.
        TestSupport.post(R.string.storeWorkorderFromAndroidUrl, "company", "1", "name", "Hedges", "created", "01/12/2026", "created_by", "1",
                "created_by_name", "Ann Lee", "property_id", "101", "property_name", "Oak Plaza", "assigned_to", "12", "assigned_to_name", "Juan Ortiz",
                "uuid", "a1b2", "due_date", "2026-12-20", "date_approved", "false", "bill_immediate", "false");
        list.performItemClick(row(reports, R.id.mobile_list, 1), 1, 1);
        WorkorderReportActivity report = follow(reports, WorkorderReportActivity.class);
        // The unfinished filter lists the posted workorder. The unappr filter then reloads the
        // list to zero rows, and the screen stays open.
        report.findViewById(R.id.unfinished).performClick();
        waitForRows(report, R.id.list_item_report_workorders, 1);
        assertEquals("Hedges", text(row(report, R.id.list_item_report_workorders, 0), R.id.col1));
        report.findViewById(R.id.unappr).performClick();
        waitForRows(report, R.id.list_item_report_workorders, 0);
        assertTrue(!report.isFinishing());
    }

    @Test
    public void settingsStoreCityAndState() throws Exception {
        SettingsActivity settings = open(SettingsActivity.class, new Intent());
        ((EditText) settings.findViewById(R.id.city)).setText("Springfield");
        ((EditText) settings.findViewById(R.id.state)).setText("IL");
        // Saving writes both fields to preferences under City and State before the click returns,
        // so no wait is needed.
        settings.findViewById(R.id.save_settings).performClick();
        assertEquals("Springfield", PreferenceHelper.GetString(context, "City"));
        assertEquals("IL", PreferenceHelper.GetString(context, "State"));
    }

    @Test
    public void weeklyProgressArcIsDrawn() {
        com.Dalvanex.app.WeeklyProgressActivity progress = open(com.Dalvanex.app.WeeklyProgressActivity.class, new Intent());
        // The arc view is the first child of the first child of the content frame.
        View arc = ((android.view.ViewGroup) ((android.view.ViewGroup) progress.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(800, 800, android.graphics.Bitmap.Config.ARGB_8888));
        // The canvas's shadow keeps a history of the arcs drawn on it, which the assertions below
        // read back.
        arc.draw(canvas);
        org.robolectric.shadows.ShadowCanvas shadow = (org.robolectric.shadows.ShadowCanvas) org.robolectric.shadow.api.Shadow.extract(canvas);
        // Two arcs are drawn; the second has a 135 degree sweep and green paint.
        assertEquals(2, shadow.getArcPaintHistoryCount());
        assertEquals(135f, shadow.getDrawnArc(1).sweepAngle, 0.01f);
        assertEquals(Color.GREEN, shadow.getDrawnArc(1).paint.getColor());
    }
}
