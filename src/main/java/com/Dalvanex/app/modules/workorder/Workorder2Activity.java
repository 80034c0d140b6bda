/*
 * Drives a single screen for creating a workorder: onCreate wires every button, restores the last
 * chosen property and staff member from preferences and starts the due date label at today. The
 * title, note and billable editors each hide the main form while open and restore it when their
 * continue button is pressed, writing a summary into their own button's label. Property and staff
 * choices return from chooser screens through onActivityResult under request codes 1 and 2, and
 * photos under 10, 20 and 30, each photo scaled and held in its own bitmap field. save() checks
 * the required fields, builds a Workorder, JPEG- and Base64-encodes any photos and hands
 * everything to CallExternalDataUrls.storeWorkorder.
 */
package com.Dalvanex.app.modules.workorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Dalvanex.app.R;
import com.Dalvanex.app.library.database.CallExternalDataUrls;
import com.Dalvanex.app.library.database.models.Workorder;
import com.Dalvanex.app.library.utilities.PreferenceHelper;
import com.Dalvanex.app.modules.routing.BaseRoutingActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class Workorder2Activity extends BaseRoutingActivity {

    /**
     * An empty string means nothing is chosen yet; save() rejects the form while either name is
     * empty, and onCreate replaces these with the stored preference values when a property or
     * staff id was saved earlier.
     */
    String selectedPropertyId = "";
    String selectedPropertyName = "";
    String selectedStaffId = "";
    String selectedStaffName = "";

    /**
     * The title, note and billable containers are editor panels that the choose methods show and
     * the continue methods hide, while headerContainer is hidden and shown along with the main
     * buttons.
     */
    LinearLayout datePickerLayout;
    LinearLayout titleContainer;
    LinearLayout noteContainer;
    LinearLayout billableContainer;
    RelativeLayout headerContainer;

    Button noteButton;
    Button continueNote;
    Button choosePropertyButton;
    Button chooseStaffButton;
    Button dueDateButton;
    Button titleButton;
    Button continueTitle;
    Button billableButton;
    Button continueBillable;
    Button woSaveButton;

    Button backBtn;

    EditText woTitleText;
    EditText woCommentText;
    EditText woBillableAmount;
    EditText woBillableNotes;

    /**
     * Set by continueFromBillable: woDateApproved becomes today as MM/dd/yyyy when the approved
     * box is checked, else empty, and woBillImmediate becomes "true" or "false" from the other
     * box.
     */
    String woDateApproved;
    String woBillImmediate;

    DatePicker woDatePicker;

    CheckBox woMarkApprovedCheck;
    CheckBox woMarkBillImmediateCheck;

    Date selectedDueDate;

    // Workorder image stuff
    Bitmap imgRef1 = null;
    /**
     * imgRef1 through imgRef3 stay null until a photo is picked and decoded for that slot; save()
     * encodes only the non-null ones and passes null for the rest.
     */
    Bitmap imgRef2 = null;
    Bitmap imgRef3 = null;

    LinearLayout imageContainer;
    ImageButton imgButton1;
    ImageButton imgButton2;
    ImageButton imgButton3;

    /**
     * These wrap the same views as choosePropertyButton and chooseStaffButton (the propertyButton
     * and assignBtn ids), and are looked up again wherever their text is set.
     */
    TextView propertyNameView;
    TextView staffNameView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workorder_2);

        // A non-empty stored property id means a choice from an earlier save or chooser result;
        // the name is restored with it and shown on the property button. With no stored id the
        // fields stay empty and the button keeps the text from the layout.
        if(!PreferenceHelper.GetString(this, "woPropertyId").equals("")) {
            selectedPropertyId = PreferenceHelper.GetString(this, "woPropertyId");
            selectedPropertyName = PreferenceHelper.GetString(this, "woPropertyName");
            propertyNameView = (TextView) findViewById(R.id.propertyButton);
            propertyNameView.setText("Property: " + selectedPropertyName);
        }

        // Same restore as for the property, for the staff member shown on the assign button.
        if(!PreferenceHelper.GetString(this, "woStaffId").equals("")) {
            selectedStaffId = PreferenceHelper.GetString(this, "woStaffId");
            selectedStaffName = PreferenceHelper.GetString(this, "woStaffName");
            staffNameView = (TextView) findViewById(R.id.assignBtn);
            staffNameView.setText("Assigned: " + selectedStaffName);
        }

        woMarkApprovedCheck = (CheckBox) findViewById(R.id.mark_approved_for_billing);
        woMarkBillImmediateCheck = (CheckBox) findViewById(R.id.mark_bill_when_complete_not_immediately);

        // Used to hide header stuff when billable and title details are edited
        headerContainer = (RelativeLayout) findViewById(R.id.headerContainer);

        // Button to choose the property
        choosePropertyButton = (Button) findViewById(R.id.propertyButton);
        choosePropertyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                chooseProperty();
            }
        });

        // Button to assign to a staff member
        chooseStaffButton = (Button) findViewById(R.id.assignBtn);
        chooseStaffButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                chooseStaff();
            }
        });

        backBtn = (Button) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                back();
            }
        });

        dueDateButton = (Button) findViewById(R.id.dueDateBtn);
        dueDateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only toggles the picker panel; the due date itself changes only through the
                // picker's listener, not through this button.
                if (datePickerLayout.getVisibility() == View.GONE) {
                    datePickerLayout.setVisibility(View.VISIBLE);
                } else {
                    datePickerLayout.setVisibility(View.GONE);
                }
            }
        });

        // datePickerLayout is assigned here, after the due date listener above is set; that works
        // because the listener only reads it when clicked, after onCreate returns.
        woDatePicker =(DatePicker) findViewById(R.id.woDatePicker);
        datePickerLayout = (LinearLayout) findViewById(R.id.datePickerContainer);

        Calendar calendar = Calendar.getInstance();

        DatePicker.OnDateChangedListener myDateListener =  new MyOnDateChangeListener();
        // Starts the picker at today, giving it the zero-based month from Calendar, which is the
        // same zero-based month the picker later passes to updateDate.
        woDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), myDateListener);

        String dateYear = String.valueOf(calendar.get(Calendar.YEAR));
        String dateDay;
        String dateMonth;

        // Builds the first button label as MM-dd-yyyy with zero padding, the same form updateDate
        // writes; for example a zero-based month 2 and day 7 give "03-07" before the year.
        if(calendar.get(Calendar.MONTH)+1 < 10) {
            dateMonth = "0"+String.valueOf(calendar.get(Calendar.MONTH)+1);
        } else {
            dateMonth = String.valueOf(calendar.get(Calendar.MONTH)+1);
        }
        if(calendar.get(Calendar.DAY_OF_MONTH) < 10) {
            dateDay = "0"+String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        } else {
            dateDay = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        }
        dueDateButton.setText("Due Date: "+dateMonth+"-"+dateDay+"-"+dateYear);

        // Button to input a title
        titleButton = (Button) findViewById(R.id.titleBtn);
        woTitleText = (EditText) findViewById(R.id.woTitle);
        titleContainer = (LinearLayout) findViewById(R.id.titleContainer);
        titleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                chooseTitle();
            }
        });

        continueTitle = (Button) findViewById(R.id.continueTitle);
        continueTitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                continueFromTitle();
            }
        });

        // Button to input a comment
        noteButton = (Button) findViewById(R.id.noteBtn);
        woCommentText = (EditText) findViewById(R.id.woCommentText);
        noteContainer = (LinearLayout) findViewById(R.id.noteContainer);
        noteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                chooseNote();
            }
        });

        // Button to add billable info
        billableButton = (Button) findViewById(R.id.billable);
        billableButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setBillable();
            }
        });

        continueBillable = (Button) findViewById(R.id.continueBillable);
        continueBillable.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                continueFromBillable();
            }
        });
        // The billable inputs and both checkboxes are cleared on every create, so billable details
        // never carry over between screens, unlike the property and staff choices restored above.
        woBillableAmount = (EditText) findViewById(R.id.woBillableAmount);
        woBillableAmount.setText("");

        woBillableNotes = (EditText) findViewById(R.id.woBillableNotes);
        woBillableNotes.setText("");

        billableContainer = (LinearLayout) findViewById(R.id.billableContainer);

        // Billable defaults
        woMarkApprovedCheck.setChecked(false);
        woMarkBillImmediateCheck.setChecked(false);
        // Starting values; continueFromBillable replaces woBillImmediate with "true" or "false"
        // and recomputes woDateApproved.
        woBillImmediate = "0";
        woDateApproved = "";

        continueNote = (Button) findViewById(R.id.continueNote);
        continueNote.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                continueFromNote();
            }
        });

        // Button to add photo
        imageContainer = (LinearLayout) findViewById(R.id.imageContainer);
        // The three photo buttons each start the image picker with their own request code (10, 20,
        // 30) so onActivityResult knows which bitmap and button to fill.
        imgButton1 = (ImageButton) findViewById(R.id.woImageButton1);
        imgButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                choosePhoto1();
            }
        });

        imgButton2 = (ImageButton) findViewById(R.id.woImageButton2);
        imgButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                choosePhoto2();
            }
        });

        imgButton3 = (ImageButton) findViewById(R.id.woImageButton3);
        imgButton3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                choosePhoto3();
            }
        });

        woSaveButton = (Button) findViewById(R.id.saveBtn);
        woSaveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                save();
            }
        });
    }

    /**
     * A non-static inner class, so it reaches the enclosing activity's updateDate, and through it
     * dueDateButton, directly.
     */
    public class MyOnDateChangeListener implements DatePicker.OnDateChangedListener {
        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            updateDate(year, monthOfYear, dayOfMonth);
        }
    }

    /**
     * Stores the chosen day in selectedDueDate and relabels the due date button as MM-dd-yyyy.
     * monthOfYear is zero-based as the picker reports it, so 0 becomes "01" and 11 becomes "12";
     * day 9 becomes "09". The time of day in selectedDueDate is the current time, since only year,
     * month and day are set on a fresh Calendar.
     */
    public void updateDate(int year, int monthOfYear, int dayOfMonth) {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.set(java.util.Calendar.YEAR, year);
        cal.set(Calendar.MONTH, monthOfYear);
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        selectedDueDate = cal.getTime();

        String dateDay;
        String dateMonth;

        if(monthOfYear+1 < 10) {
            dateMonth = "0"+String.valueOf(monthOfYear+1);
        } else {
            dateMonth = String.valueOf(monthOfYear+1);
        }
        if(dayOfMonth < 10) {
            dateDay = "0"+String.valueOf(dayOfMonth);
        } else {
            dateDay = String.valueOf(dayOfMonth);
        }

        dueDateButton.setText("Due Date: "+dateMonth+"-"+dateDay+"-"+String.valueOf(year));
    }

    /**
     * Returning false means no options menu is shown for this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Opens the property chooser under request code 1; onActivityResult reads its
     * selectedPropertyId and selectedPropertyName extras.
     */
    public void chooseProperty() {
        Intent i = new Intent(this, WorkorderPropertyChoiceActivity.class);
        startActivityForResult(i, 1);
    }

    /**
     * Switches to the billable editor: hides the header, main buttons, picker, note panel, image
     * row and save button, then shows the billable panel and asks for the soft keyboard on the
     * amount and notes fields.
     */
    public void setBillable() {
        headerContainer.setVisibility(View.GONE);
        choosePropertyButton.setVisibility(View.GONE);
        chooseStaffButton.setVisibility(View.GONE);
        dueDateButton.setVisibility(View.GONE);
        datePickerLayout.setVisibility(View.GONE);
        titleButton.setVisibility(View.GONE);
        noteButton.setVisibility(View.GONE);
        noteContainer.setVisibility(View.GONE);
        imageContainer.setVisibility(View.GONE);
        woSaveButton.setVisibility(View.GONE);
        billableButton.setVisibility(View.GONE);
        billableContainer.setVisibility(View.VISIBLE);
        woTitleText.requestFocus();
        // Set amount and notes focus
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(woBillableAmount, InputMethodManager.SHOW_IMPLICIT);
        imm.showSoftInput(woBillableNotes, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Opens the staff chooser under request code 2; onActivityResult reads its selectedStaffId and
     * selectedStaffName extras.
     */
    public void chooseStaff() {
        Intent i = new Intent(this, WorkorderStaffChoiceActivity.class);
        startActivityForResult(i, 2);
    }

    /**
     * Switches to the title editor by hiding the header, main buttons, note panel, image row and
     * save button. The picker panel is hidden as well, and continueFromTitle does not reopen it,
     * so it stays closed until the due date button is pressed again.
     */
    public void chooseTitle() {
        headerContainer.setVisibility(View.GONE);
        choosePropertyButton.setVisibility(View.GONE);
        chooseStaffButton.setVisibility(View.GONE);
        dueDateButton.setVisibility(View.GONE);
        datePickerLayout.setVisibility(View.GONE);
        titleButton.setVisibility(View.GONE);
        noteButton.setVisibility(View.GONE);
        noteContainer.setVisibility(View.GONE);
        imageContainer.setVisibility(View.GONE);
        woSaveButton.setVisibility(View.GONE);
        billableButton.setVisibility(View.GONE);
        titleContainer.setVisibility(View.VISIBLE);
        woTitleText.requestFocus();
        // Show the keyboard
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(woTitleText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Returns from the title editor: restores the main form, writes the typed title into the title
     * button's label and hides the keyboard using the title field's window token. An empty title
     * still gives the label "Title:  " and is caught only at save.
     */
    public void continueFromTitle() {
        headerContainer.setVisibility(View.VISIBLE);
        choosePropertyButton.setVisibility(View.VISIBLE);
        chooseStaffButton.setVisibility(View.VISIBLE);
        dueDateButton.setVisibility(View.VISIBLE);
        titleButton.setVisibility(View.VISIBLE);
        noteButton.setVisibility(View.VISIBLE);
        imageContainer.setVisibility(View.VISIBLE);
        billableButton.setVisibility(View.VISIBLE);
        woSaveButton.setVisibility(View.VISIBLE);
        titleButton.setText("Title:  " + woTitleText.getText());
        titleContainer.setVisibility(View.GONE);
        noteContainer.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(woTitleText.getWindowToken(), 0);
    }

    /**
     * Switches to the note editor in the same way as chooseTitle, this time showing the note panel
     * and focusing the comment field.
     */
    public void chooseNote() {
        headerContainer.setVisibility(View.GONE);
        choosePropertyButton.setVisibility(View.GONE);
        chooseStaffButton.setVisibility(View.GONE);
        dueDateButton.setVisibility(View.GONE);
        datePickerLayout.setVisibility(View.GONE);
        titleButton.setVisibility(View.GONE);
        titleContainer.setVisibility(View.GONE);
        noteButton.setVisibility(View.GONE);
        imageContainer.setVisibility(View.GONE);
        billableButton.setVisibility(View.GONE);
        noteContainer.setVisibility(View.VISIBLE);
        woSaveButton.setVisibility(View.GONE);
        woCommentText.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(woCommentText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Returns from the note editor, restoring the main form and copying the whole note text into
     * the note button's label after "Note:  ".
     */
    public void continueFromNote() {
        headerContainer.setVisibility(View.VISIBLE);
        choosePropertyButton.setVisibility(View.VISIBLE);
        chooseStaffButton.setVisibility(View.VISIBLE);
        dueDateButton.setVisibility(View.VISIBLE);
        titleButton.setVisibility(View.VISIBLE);
        noteButton.setVisibility(View.VISIBLE);
        imageContainer.setVisibility(View.VISIBLE);
        billableButton.setVisibility(View.VISIBLE);
        woSaveButton.setVisibility(View.VISIBLE);
        noteButton.setText("Note:  "+woCommentText.getText());
        titleContainer.setVisibility(View.GONE);
        noteContainer.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(woCommentText.getWindowToken(), 0);
    }

    /**
     * Returns from the billable editor, labelling the button with the amount and notes joined by a
     * space, so 25 and parts give "Billable:  25 parts". save() reads the checkboxes directly, so
     * their state counts even if this method never ran.
     */
    public void continueFromBillable() {
        headerContainer.setVisibility(View.VISIBLE);
        choosePropertyButton.setVisibility(View.VISIBLE);
        chooseStaffButton.setVisibility(View.VISIBLE);
        dueDateButton.setVisibility(View.VISIBLE);
        titleButton.setVisibility(View.VISIBLE);
        noteButton.setVisibility(View.VISIBLE);
        imageContainer.setVisibility(View.VISIBLE);
        billableButton.setVisibility(View.VISIBLE);
        woSaveButton.setVisibility(View.VISIBLE);
        billableButton.setText("Billable:  "+woBillableAmount.getText()+" "+woBillableNotes.getText());
        billableContainer.setVisibility(View.GONE);

        if(woMarkApprovedCheck.isChecked()) {
            SimpleDateFormat simpleDate =  new SimpleDateFormat("MM/dd/yyyy");
            woDateApproved = simpleDate.format(new Date());
        } else {
            woDateApproved = "";
        }

        woBillImmediate = woMarkBillImmediateCheck.isChecked() ? "true" : "false";

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(woBillableAmount.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(woBillableNotes.getWindowToken(), 0);
    }

    /**
     * Asks the system chooser for any image content under request code 10; the three choosePhoto
     * methods differ only in that code.
     */
    public void choosePhoto1() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,"Select Picture"), 10);
    }

    public void choosePhoto2() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,"Select Picture"), 20);
    }

    public void choosePhoto3() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,"Select Picture"), 30);
    }

    /**
     * Leaves without saving; property and staff choices already written to preferences by
     * onActivityResult remain for the next visit.
     */
    public void back() {
        finish();
    }

    /**
     * Validates the form, then builds and stores the workorder. Views are looked up again by id
     * rather than read from the fields, which gives the same widgets. Nothing here finishes the
     * screen or clears the form.
     */
    public void save() {
        EditText woTitleText = (EditText) findViewById(R.id.woTitle);
        EditText woCommentText = (EditText) findViewById(R.id.woCommentText);
        EditText woBillingAmount = (EditText) findViewById(R.id.woBillableAmount);
        EditText woBillingNotes = (EditText) findViewById(R.id.woBillableNotes);
        DatePicker datePicker = (DatePicker) findViewById(R.id.woDatePicker);

        CheckBox woApprovedCheck = (CheckBox) findViewById(R.id.mark_approved_for_billing);
        CheckBox woBillImmediatelyCheck = (CheckBox) findViewById(R.id.mark_bill_when_complete_not_immediately);

        // Both flags reach the Workorder as the strings "true" or "false".
        String woApproved = woApprovedCheck.isChecked() ? "true" : "false";
        // The box reads "bill when complete, not immediately".
        String woBillImmediately = woBillImmediatelyCheck.isChecked() ? "false" : "true";

        // The creation date is today as dd/MM/yyyy, day first, while continueFromBillable uses
        // MM/dd/yyyy; on the fifth of March this gives 05/03 here and 03/05 there, each followed
        // by the year.
        Date date = new Date();
        SimpleDateFormat simpleDate =  new SimpleDateFormat("dd/MM/yyyy");
        String created = simpleDate.format(date);

        // Title and notes are compared untrimmed, so text made only of spaces passes the empty
        // checks below.
        String name = woTitleText.getText().toString();
        String property_name = selectedPropertyName;
        String comment = woCommentText.getText().toString();
        String assigned_to_name = selectedStaffName;

        // The due date is read from the picker as yyyy-MM-dd, the form the edit screen parses.
        // This is not the MM-dd-yyyy form shown on the due date button.
        String due_date = String.format(Locale.US, "%04d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());

        String billing_amount = woBillingAmount.getText().toString();
        String billing_notes = woBillingNotes.getText().toString();

        // All four checks run, so each failure sets its own flag, but the message below keeps only
        // one of them.
        Boolean fail = false;
        Boolean failcomment = false;
        Boolean failassigned_to_name = false;
        Boolean failproperty_name = false;
        Boolean failname = false;

        if(comment.equals("")) {
            fail = true;
            failcomment = true;
        }
        if(assigned_to_name.equals("")) {
            fail = true;
            failassigned_to_name = true;
        }
        if(property_name.equals("")) {
            fail = true;
            failproperty_name = true;
        }
        if(name.equals("")) {
            fail = true;
            failname = true;
        }

        // Later checks overwrite message, so only one hint shows, in priority order: title, then
        // property, then assignee, then notes. With title and notes both empty the user sees only
        // the title hint; once the title is filled, the next save shows the notes hint.
        if(fail) {

            String message = ".";

            if(failcomment) {
                message = ". Please enter workorder notes.";
            }
            if(failassigned_to_name) {
                message = ". Please assign this workorder.";
            }
            if(failproperty_name) {
                message = ". Please choose a property.";
            }
            if(failname) {
                message = ". Please enter a workorder title.";
            }

            // The OK handler does nothing; closing the dialog leaves the form as it was for
            // correction.
            new AlertDialog.Builder(this)
                    .setTitle("Missing Workorder Information")
                    .setMessage(message)
                    .setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                    .show();
        } else {
            // The Workorder gets the typed title and notes, the creation date, the user id, user
            // name and crew id from preferences, the chosen property and staff, a fresh random
            // UUID, the due date and the billing fields and flags; the other arguments are fixed
            // literals such as "new", "0" and empty strings.
            Workorder workorder = new Workorder("new", woTitleText.getText().toString(), created, PreferenceHelper.GetString(this, "userId"), PreferenceHelper.GetString(this, "userName"), "0", selectedPropertyId, selectedPropertyName, woCommentText.getText().toString(), PreferenceHelper.GetString(this, "crewId"), selectedStaffId, selectedStaffName, UUID.randomUUID().toString(), due_date, "0", "", "", "", "", billing_amount, billing_notes, woApproved, woBillImmediately);

            // Null marks an empty photo slot and is passed to storeWorkorder as it is.
            String encodedImage1 = null;
            String encodedImage2 = null;
            String encodedImage3 = null;

            // Each chosen bitmap, already 480 pixels wide, is compressed to JPEG at quality 50 and
            // Base64-encoded with the DEFAULT flag, which breaks the output into lines.
            if(imgRef1 != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                imgRef1.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                encodedImage1 = Base64.encodeToString(byteArray, Base64.DEFAULT);
            }

            if(imgRef2 != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                imgRef2.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                encodedImage2 = Base64.encodeToString(byteArray, Base64.DEFAULT);
            }

            if(imgRef3 != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                imgRef3.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                encodedImage3 = Base64.encodeToString(byteArray, Base64.DEFAULT);
            }

            // Writing the property and staff back to preferences makes the next instance of this
            // screen start with the same choices, through the checks at the top of onCreate.
            PreferenceHelper.SetString(getBaseContext(), "woPropertyId", selectedPropertyId);
            PreferenceHelper.SetString(getBaseContext(), "woPropertyName", selectedPropertyName);
            PreferenceHelper.SetString(getBaseContext(), "woStaffId", selectedStaffId);
            PreferenceHelper.SetString(getBaseContext(), "woStaffName", selectedStaffName);

            // The activity is passed along with the workorder and the three encoded images, any of
            // which may be null.
            CallExternalDataUrls.storeWorkorder(this, workorder, encodedImage1, encodedImage2, encodedImage3);
        }
    }

    /**
     * Ends the screen the same way back() does.
     */
    public void closeWorkorder2Activity() {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The property is read only on RESULT_OK, so a cancelled chooser leaves the earlier
        // property in place. The choice is written to preferences at once, so it survives even if
        // the user leaves without saving.
        if(requestCode == 1) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                // Selected Property
                selectedPropertyId = data.getStringExtra("selectedPropertyId");
                selectedPropertyName = data.getStringExtra("selectedPropertyName");
                propertyNameView = (TextView) findViewById(R.id.propertyButton);
                propertyNameView.setText("Property: "+selectedPropertyName);

                PreferenceHelper.SetString(getBaseContext(), "woPropertyId", selectedPropertyId);
                PreferenceHelper.SetString(getBaseContext(), "woPropertyName", selectedPropertyName);
            }
        }

        // Same handling for the staff member: kept only on RESULT_OK and written to preferences at
        // once.
        if(requestCode == 2) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                // Selected staff member
                selectedStaffId = data.getStringExtra("selectedStaffId");
                selectedStaffName = data.getStringExtra("selectedStaffName");
                staffNameView = (TextView) findViewById(R.id.assignBtn);
                staffNameView.setText("Assigned: "+selectedStaffName);

                PreferenceHelper.SetString(getBaseContext(), "woStaffId", selectedStaffId);
                PreferenceHelper.SetString(getBaseContext(), "woStaffName", selectedStaffName);
            }
        }

        // Photo results arrive under request codes 10, 20 and 30, one per image slot. Each code
        // fills only its own slot's bitmap and button. If the file cannot be opened or holds no
        // image, the method returns and that slot keeps its previous image.
        if ((requestCode == 10)) {
            if (resultCode == RESULT_OK) {
                ParcelFileDescriptor parcelFileDescriptor = null;
                try {
                    // data.getData() is the content URI the image picker returned, opened
                    // read-only.
                    parcelFileDescriptor = getContentResolver().openFileDescriptor(data.getData(), "r");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                }

                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                // The whole image is decoded at full size before scaling, and the descriptor is
                // closed right after decoding whether or not a bitmap came out.
                Bitmap bmp = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                try { parcelFileDescriptor.close(); } catch (IOException e) { e.printStackTrace(); }
                if (bmp == null) return;

                // Assign the properties to get the scale ratio
                Float scaleRatioW = 480F / bmp.getWidth();
                // Width is fixed at 480 and height keeps the aspect ratio: a 1920x1080 photo gives
                // a ratio of 0.25 and a height of 270, and a 240x320 photo is scaled up by 2 to
                // 480x640.
                Integer newH = Math.round(scaleRatioW * bmp.getHeight());

                // Scale the image for page
                imgRef1 = Bitmap.createScaledBitmap(bmp, 480, newH, true);

                // Put the image into the view wrapper
                imgButton1.setImageBitmap(imgRef1);
            }
        }
        // Same steps as request code 10, filling the second slot and its button.
        if ((requestCode == 20)) {
            if (resultCode == RESULT_OK) {
                ParcelFileDescriptor parcelFileDescriptor = null;
                try {
                    parcelFileDescriptor = getContentResolver().openFileDescriptor(data.getData(), "r");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                }

                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                Bitmap bmp = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                try { parcelFileDescriptor.close(); } catch (IOException e) { e.printStackTrace(); }
                if (bmp == null) return;

                // Assign the properties to get the scale ratio
                Float scaleRatioW = 480F / bmp.getWidth();
                Integer newH = Math.round(scaleRatioW * bmp.getHeight());

                // Scale the image for page
                imgRef2 = Bitmap.createScaledBitmap(bmp, 480, newH, true);

                // Put the image into the view wrapper
                imgButton2.setImageBitmap(imgRef2);
            }
        }

        // Same steps again for the third slot and its button.
        if ((requestCode == 30)) {
            if (resultCode == RESULT_OK) {
                ParcelFileDescriptor parcelFileDescriptor = null;
                try {
                    parcelFileDescriptor = getContentResolver().openFileDescriptor(data.getData(), "r");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                }

                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                Bitmap bmp = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                try { parcelFileDescriptor.close(); } catch (IOException e) { e.printStackTrace(); }
                if (bmp == null) return;

                // Assign the properties to get the scale ratio
                Float scaleRatioW = 480F / bmp.getWidth();
                Integer newH = Math.round(scaleRatioW * bmp.getHeight());

                // Scale the image for page
                imgRef3 = Bitmap.createScaledBitmap(bmp, 480, newH, true);

                // Put the image into the view wrapper
                imgButton3.setImageBitmap(imgRef3);
            }
        }
    }
}
