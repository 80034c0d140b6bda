/*
 * Robolectric tests that drive the work-order screens against a local HTTP backend, the way a crew
 * user would. Before each test, logIn resets that backend and signs in a crew account. A test
 * seeds work orders with post, then opens activities, clicks their views and hands them activity
 * results by hand. The screens load their rows in the background, so every check that follows a
 * click or a result goes through waitFor instead of reading the adapter at once. A result only
 * reaches a screen when receiveResult gets the same intent object that next() took from that
 * screen; Robolectric uses that intent to find the request code.
 */
package com.Dalvanex.app.modules.workorder;

import static com.Dalvanex.app.TestSupport.confirm;
import static com.Dalvanex.app.TestSupport.follow;
import static com.Dalvanex.app.TestSupport.next;
import static com.Dalvanex.app.TestSupport.open;
import static com.Dalvanex.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Dalvanex.app.R;
import com.Dalvanex.app.TestSupport;
import com.Dalvanex.app.library.database.handlers.PropertyInfoDatabaseHandler;
import com.Dalvanex.app.library.database.models.PropertyInRoute;
import com.Dalvanex.app.library.database.models.Workorder;
import com.Dalvanex.app.library.services.DataSenderService;
import com.Dalvanex.app.modules.routing.WorkCountdownActivity;

import com.Dalvanex.backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WorkorderTest {
    /**
     * Set in logIn before every test; it is the same application object that context() returns to
     * the static helpers.
     */
    Context context;

    @Before
    public void logIn() throws Exception {
        // Runs before the login so the row counts asserted below depend only on the seed data and
        // on what the current test posts.
        Backend.reset();
        TestSupport.login(TestSupport.CREW_EMAIL, TestSupport.CREW_PASSWORD);
        context = RuntimeEnvironment.getApplication();
    }

    /** Test data: a work order posted to the backend as the create screen posts it. */
    static void post(String name, String propertyId, String propertyName, String assignedTo, LocalDate due) throws Exception {
        // Each order gets a fresh random uuid, so two posts with the same name are still two
        // orders. The due date goes out as LocalDate.toString(), which is yyyy-MM-dd. Sending
        // "false" for date_approved and bill_immediate makes a posted order start unapproved, and
        // the view intent in workAtPropertyWithOpenWorkordersOffersTheirList expects "" and "0"
        // for them. Only the assignee "12" gets the first assignee name; any other id gets the
        // second.
        TestSupport.post(R.string.storeWorkorderFromAndroidUrl, "company", "1", "name", name, "created", "01/12/2026", "created_by", "1", "created_by_name", "Ann Lee",
                "status", "0", "property_id", propertyId, "property_name", propertyName, "comment", "Trim the hedges", "crewid", "3",
                "assigned_to", assignedTo, "assigned_to_name", assignedTo.equals("12") ? "Juan Ortiz" : "Maria Lopez",
                "uuid", java.util.UUID.randomUUID().toString(), "due_date", due.toString(), "spanish", "0", "esname", "", "escomment", "",
                "billing_amount", "", "billing_notes", "", "date_approved", "false", "bill_immediate", "false");
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static ListView list(Activity activity) {
        return TestSupport.list(activity, R.id.workorder_list);
    }

    static void waitForRows(Activity activity, int rows) throws Exception {
        // The adapter is null until the first load finishes, and the count has to match exactly.
        // Because of this, waitForRows(activity, 0) only passes once a load has actually produced
        // an empty list.
        waitFor(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getCount() == rows);
    }

    static Workorder row(Activity activity, int position) {
        // The cast assumes the list's adapter holds Workorder items, which is true of every list
        // these tests read.
        return (Workorder) list(activity).getAdapter().getItem(position);
    }

    /** Opens the list with all work orders, finds the named one and opens its view. */
    WorkorderViewActivity view(String name) throws Exception {
        // With a bare intent the list opens on the user's due orders, so the all-orders button is
        // clicked to reach orders that are not due or are assigned to others.
        WorkorderListWithEditActivity list = open(WorkorderListWithEditActivity.class, new Intent());
        list.findViewById(R.id.all_workorders).performClick();
        // Waits for at least one row and then takes the first row whose name matches, so a
        // duplicate name always opens the earlier-listed order.
        waitFor(() -> list(list).getAdapter() != null && list(list).getAdapter().getCount() > 0);
        for (int i = 0; i < list(list).getAdapter().getCount(); i++) {
            if (row(list, i).name.equals(name)) {
                list.viewWorkorder(row(list, i));
                // viewWorkorder starts the view screen, and follow brings that started screen up
                // as a live WorkorderViewActivity.
                return follow(list, WorkorderViewActivity.class);
            }
        }
        // Fails the test with the missing name, for example when the order was completed or
        // cancelled and is no longer open.
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void listOpensOnMyDueWorkordersAndButtonsLoadTheirSets() throws Exception {
        // Trace: Hedges is the user's order and due yesterday, Mulch is due yesterday but assigned
        // to 13, and Edging is the user's order due in three days.
        post("Hedges", "101", "Oak Plaza", "12", LocalDate.now().minusDays(1));
        post("Mulch", "102", "Maple Court", "13", LocalDate.now().minusDays(1));
        post("Edging", "101", "Oak Plaza", "12", LocalDate.now().plusDays(3));
        WorkorderListWithEditActivity list = open(WorkorderListWithEditActivity.class, new Intent());
        // The list opens on the user's due orders, so Hedges is the only row.
        waitForRows(list, 1);
        assertEquals("Hedges", row(list, 0).name);
        list.findViewById(R.id.all_workorders).performClick();
        // All open orders: Hedges, Mulch and Edging.
        waitForRows(list, 3);
        list.findViewById(R.id.my_workorders).performClick();
        // The user's orders, due or not: Hedges and Edging.
        waitForRows(list, 2);
        ((EditText) list.findViewById(R.id.workorder_search_filter)).setText("edging");
        // The search filter applies synchronously and ignores case, because "edging" matches
        // "Edging" with no wait.
        assertEquals(1, list(list).getAdapter().getCount());
        assertEquals("Edging", row(list, 0).name);
        ((EditText) list.findViewById(R.id.workorder_search_filter)).setText("");
        // Clearing the filter brings back both of the user's orders.
        assertEquals(2, list(list).getAdapter().getCount());
        list.findViewById(R.id.due_workorders).performClick();
        // Only 1 row, not 2 with Mulch. This shows the due button lists only the user's due
        // orders.
        waitForRows(list, 1);
    }

    @Test
    public void choosingPropertyListsItsWorkordersOrOffersAll() throws Exception {
        new PropertyInfoDatabaseHandler(context).addProperty(new PropertyInRoute("Oak Plaza", "2.5", "Weekly Maintenance", "7", "101", "501", "1-mon"));
        post("Hedges", "101", "Oak Plaza", "12", LocalDate.now());
        WorkorderListWithEditActivity list = open(WorkorderListWithEditActivity.class, new Intent());
        list.findViewById(R.id.choose_property_for_workorder).performClick();
        Intent pickerIntent = next(list);
        // The picker is opened for real with the intent the list launched, so its search, row
        // click and result are exercised.
        WorkorderPropertyChoiceActivity picker = open(WorkorderPropertyChoiceActivity.class, pickerIntent);
        ListView properties = (ListView) picker.findViewById(R.id.my_property_list);
        ((EditText) picker.findViewById(R.id.property_search_filter)).setText("cedar");
        // The picker also lists properties that are not in the local database: "cedar" finds one
        // of them, with id 104.
        assertEquals(1, properties.getAdapter().getCount());
        properties.getAdapter().getView(0, null, properties).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("104", result.getStringExtra("selectedPropertyId"));
        assertEquals("Cedar Office Park", result.getStringExtra("selectedPropertyName"));
        assertEquals("101", new PropertyInfoDatabaseHandler(context).getProperty().propertyId);
        // Hands the picker's own result back to the list. Property 104 has no open orders, so a
        // dialog appears instead of an empty list.
        shadowOf(list).receiveResult(pickerIntent, Activity.RESULT_OK, result);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Accepting the dialog lists all orders, which is why Hedges at property 101 shows up even
        // though 104 was picked.
        confirm();
        waitForRows(list, 1);
        assertEquals("Hedges", row(list, 0).name);
    }

    @Test
    public void workAtPropertyWithOpenWorkordersOffersTheirList() throws Exception {
        // Assigned to 13 and due in nine days, so the order shows only through the property and
        // not through the user's or due lists.
        post("Hedges", "101", "Oak Plaza", "13", LocalDate.now().plusDays(9));
        new PropertyInfoDatabaseHandler(context).addProperty(new PropertyInRoute("Oak Plaza", "2.5", "Weekly Maintenance", "7", "101", "501", "1-mon"));
        WorkCountdownActivity work = open(WorkCountdownActivity.class, new Intent());
        // Because the stored current property has an open order, starting work there raises a
        // dialog offering that property's orders.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        confirm();
        WorkorderListActivity list = follow(work, WorkorderListActivity.class);
        waitForRows(list, 1);
        list.viewWorkorder(row(list, 0));
        Intent view = next(list);
        assertEquals("0", view.getStringExtra("status"));
        // Posted with date_approved "false", the order reaches the view screen with an empty
        // approval date and bill_immediate "0".
        assertEquals("", view.getStringExtra("date_approved"));
        assertEquals("0", view.getStringExtra("bill_immediate"));
        post("Mulch", "101", "Oak Plaza", "13", LocalDate.now());
        // Returning from the view, even with RESULT_CANCELED and no data, reloads the list, so the
        // order posted meanwhile appears as a second row.
        shadowOf(list).receiveResult(view, Activity.RESULT_CANCELED, null);
        waitForRows(list, 2);
    }

    /** How many "Workorder Saved." dialogs have shown. */
    static long savedDialogs() {
        // Counts dialogs shown so far in the whole test, not just the latest one. String.valueOf
        // turns a missing title into "null", which never matches.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && "Workorder Saved.".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))).count();
    }

    /** Creates a work order with a red photo through the create screen, as a user does. */
    void createWithPhoto(String title) throws Exception {
        Workorder2Activity create = open(Workorder2Activity.class, new Intent());
        // Saving an empty form must refuse with the missing-information dialog instead of posting
        // anything.
        create.findViewById(R.id.saveBtn).performClick();
        assertEquals("Missing Workorder Information", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        create.findViewById(R.id.propertyButton).performClick();
        Intent pickProperty = next(create);
        assertEquals(WorkorderPropertyChoiceActivity.class.getName(), pickProperty.getComponent().getClassName());
        // The property picker is not opened; its result is handed straight to the create screen
        // with property 102.
        shadowOf(create).receiveResult(pickProperty, Activity.RESULT_OK, new Intent().putExtra("selectedPropertyId", "102").putExtra("selectedPropertyName", "Maple Court"));
        create.findViewById(R.id.assignBtn).performClick();
        Intent pickStaff = next(create);
        WorkorderStaffChoiceActivity staff = open(WorkorderStaffChoiceActivity.class, pickStaff);
        ListView members = (ListView) staff.findViewById(R.id.all_members_list);
        ((EditText) staff.findViewById(R.id.member_search_filter)).setText("maria");
        members.getAdapter().getView(0, null, members).performClick();
        shadowOf(create).receiveResult(pickStaff, Activity.RESULT_OK, shadowOf(staff).getResultIntent());
        ((EditText) create.findViewById(R.id.woTitle)).setText(title);
        ((EditText) create.findViewById(R.id.woCommentText)).setText("Zone 3 by the gate");
        ((android.widget.CheckBox) create.findViewById(R.id.mark_bill_when_complete_not_immediately)).setChecked(true);
        File notAnImage = new File(context.getCacheDir(), "notes.txt");
        java.nio.file.Files.write(notAnImage.toPath(), "no picture".getBytes());
        // With invalid image data disallowed, Robolectric's BitmapFactory returns null for bytes
        // it cannot decode. This makes the text file an unreadable pick that the create screen has
        // to survive.
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Uses the same request code 10 as the real photo below, so the create screen handles a
        // file that is not an image on the same path.
        create.onActivityResult(10, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notAnImage)));
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // An all-red 40x30 bitmap stays clearly red after JPEG compression at quality 90, which
        // the later checks (red above 200, green below 60) depend on.
        photo.eraseColor(Color.RED);
        File file = new File(context.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        create.onActivityResult(10, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        create.findViewById(R.id.saveBtn).performClick();
        // Waits for both the saved dialog and the progress bar to go away, so the save and its
        // upload have finished before the views reload.
        waitFor(() -> "Workorder Saved.".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString()) && create.findViewById(R.id.progressBar).getVisibility() != android.view.View.VISIBLE);
        // Exactly one saved dialog: a single save must not report success more than once.
        assertEquals(1, savedDialogs());
    }

    @Test
    public void createdWorkorderIsListedAndViewed() throws Exception {
        createWithPhoto("Replace sprinkler head");
        WorkorderViewActivity view = view("Replace sprinkler head");
        assertEquals("Maple Court", ((TextView) view.findViewById(R.id.woPropertyNameChoice)).getText().toString());
        assertEquals("Assigned: Maria Lopez", ((TextView) view.findViewById(R.id.woStaffNameChoice)).getText().toString());
        // Only a prefix is compared, because the view may show more after the comment text.
        assertTrue(((TextView) view.findViewById(R.id.woCommentTextView)).getText().toString().startsWith("Zone 3 by the gate"));
        assertEquals("0", view.getIntent().getStringExtra("bill_immediate"));
        // No due date was set on the create screen, so the order is expected to be due today.
        assertEquals(LocalDate.now().toString(), view.getIntent().getStringExtra("due_date"));
        view.findViewById(R.id.woImageButton1View).performClick();
        Intent full = next(view);
        assertEquals(WebViewActivity.class.getName(), full.getComponent().getClassName());
        // Opening the photo shows it in WebViewActivity, loaded from the photo host over https.
        assertTrue(shadowOf(open(WebViewActivity.class, full).webView).getLastLoadedUrl().startsWith("https://media.example/"));
    }

    static int shownColor(Activity activity, int id) throws Exception {
        android.widget.ImageView image = (android.widget.ImageView) activity.findViewById(id);
        // The photo loads in the background, so the check waits until the image view holds a
        // BitmapDrawable before reading it.
        waitFor(() -> image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap();
        // Samples the center pixel, for example (20, 15) for the 40x30 photo, so that scaling or
        // edges do not affect the color check.
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    @Test
    public void createdPhotoIsShownInViewAndEdit() throws Exception {
        createWithPhoto("Fence photo");
        WorkorderViewActivity view = view("Fence photo");
        int viewed = shownColor(view, R.id.woImageButton1View);
        // The hex value of the pixel is the failure message, so a wrong color shows what was
        // actually drawn.
        assertTrue(Integer.toHexString(viewed), Color.red(viewed) > 200 && Color.green(viewed) < 60);
        view.findViewById(R.id.woEditButton).performClick();
        WorkorderEditActivity edit = follow(view, WorkorderEditActivity.class);
        int edited = shownColor(edit, R.id.woImageButton1);
        assertTrue(Integer.toHexString(edited), Color.red(edited) > 200 && Color.green(edited) < 60);
        // The edit screen restores the bill-when-complete choice made when the order was created.
        assertTrue(((android.widget.CheckBox) edit.findViewById(R.id.mark_bill_when_complete_not_immediately)).isChecked());
        // moved to another property, it keeps its photo
        edit.findViewById(R.id.propertyButton).performClick();
        // The picker result is faked with property 101, moving the order from Maple Court to Oak
        // Plaza.
        shadowOf(edit).receiveResult(next(edit), Activity.RESULT_OK, new Intent().putExtra("selectedPropertyId", "101").putExtra("selectedPropertyName", "Oak Plaza"));
        edit.findViewById(R.id.saveBtn).performClick();
        waitFor(() -> "Workorder Saved.".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString()));
        WorkorderViewActivity movedView = view("Fence photo");
        assertEquals("0", movedView.getIntent().getStringExtra("bill_immediate"));
        int moved = shownColor(movedView, R.id.woImageButton1View);
        assertTrue(Integer.toHexString(moved), Color.red(moved) > 200 && Color.green(moved) < 60);
    }

    @Test
    public void completeCancelAndApproveChangeWhatTheBackendLists() throws Exception {
        post("Hedges", "101", "Oak Plaza", "12", LocalDate.now());
        post("Mulch", "101", "Oak Plaza", "12", LocalDate.now());
        WorkorderViewActivity view = view("Hedges");
        // Approval by itself leaves the order open. It is reopened afterwards, since approving
        // moves off this view.
        view.findViewById(R.id.woApproveButton).performClick();
        confirm();
        view = view("Hedges");
        view.findViewById(R.id.woCompleteButton).performClick();
        confirm();
        // Completing closes the view screen.
        assertTrue(view.isFinishing());
        view = view("Mulch");
        view.findViewById(R.id.woCancelButton).performClick();
        confirm();
        WorkorderListWithEditActivity list = open(WorkorderListWithEditActivity.class, new Intent());
        list.findViewById(R.id.all_workorders).performClick();
        // Hedges is complete and Mulch is cancelled, so no open orders remain and the all-orders
        // list loads empty.
        waitForRows(list, 0);
    }

    @Test
    public void editedWorkorderIsListedWithItsChanges() throws Exception {
        post("Hedges", "101", "Oak Plaza", "12", LocalDate.now());
        // Approves first, so that unchecking the approval during the edit has an effect to undo.
        view("Hedges").findViewById(R.id.woApproveButton).performClick();
        confirm();
        WorkorderViewActivity view = view("Hedges");
        view.findViewById(R.id.woEditButton).performClick();
        Intent editIntent = next(view);
        WorkorderEditActivity edit = open(WorkorderEditActivity.class, editIntent);
        assertEquals("Hedges", ((EditText) edit.findViewById(R.id.woTitle)).getText().toString());
        edit.findViewById(R.id.titleBtn).performClick();
        ((EditText) edit.findViewById(R.id.woTitle)).setText("Hedges and edging");
        edit.findViewById(R.id.continueTitle).performClick();
        // billing stays hidden from the assignee, and shows for an administrator
        assertEquals(android.view.View.GONE, edit.findViewById(R.id.billableBtn).getVisibility());
        com.Dalvanex.app.library.utilities.PreferenceHelper.SetString(context, "is_admin", "1");
        // The admin flag is read when an edit screen is created: a fresh screen shows billing,
        // while the existing edit keeps it hidden.
        assertEquals(android.view.View.VISIBLE, open(WorkorderEditActivity.class, editIntent).findViewById(R.id.billableBtn).getVisibility());
        ((android.widget.CheckBox) edit.findViewById(R.id.mark_approved_for_billing)).setChecked(false);
        edit.findViewById(R.id.continueBillable).performClick();
        edit.findViewById(R.id.saveBtn).performClick();
        waitFor(() -> "Workorder Saved.".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString()) && edit.findViewById(R.id.progressBar).getVisibility() != android.view.View.VISIBLE);
        confirm();
        // Confirming the saved dialog ends the edit with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Passing RESULT_OK back to the view screen makes it finish, so the next view shows the
        // edited title.
        shadowOf(view).receiveResult(editIntent, Activity.RESULT_OK, null);
        assertTrue(view.isFinishing());
        Intent edited = view("Hedges and edging").getIntent();
        // Unchecking the approval clears date_approved, and the due date is still today.
        assertEquals("", edited.getStringExtra("date_approved"));
        assertEquals(LocalDate.now().toString(), edited.getStringExtra("due_date"));
        // saving while the backend can't be reached tells of no saved edit
        long saved = savedDialogs();
        Backend.stop();
        // Clears old logs so the wait below only sees the response logged for this save.
        ShadowLog.clear();
        open(WorkorderEditActivity.class, editIntent).findViewById(R.id.saveBtn).performClick();
        // The "Server response" log marks that the save attempt has ended, after which no new
        // saved dialog may appear.
        waitFor(() -> !ShadowLog.getLogsForTag("Server response").isEmpty());
        assertEquals(saved, savedDialogs());
    }

    @Test
    public void newWorkorderAssignedToUserRaisesNotification() throws Exception {
        // Assigned to "12", the user logged in by logIn in these tests, so the service finds one
        // new order for that user.
        post("Hedges", "101", "Oak Plaza", "12", LocalDate.now());
        Robolectric.buildService(DataSenderService.class).create();
        // Advances the main looper five minutes so the service's delayed or repeating work runs.
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // One posted order gives exactly one notification.
        waitFor(() -> shadowOf(notifications).size() == 1);
    }
}
