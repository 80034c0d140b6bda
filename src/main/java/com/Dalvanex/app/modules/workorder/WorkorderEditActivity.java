/*
 * Edits an existing work order that arrives as string extras on the launching Intent. onCreate
 * fills the buttons, editors, date picker and checkboxes from those extras and starts three
 * background downloads of the order's stored photos. Property and staff are picked in separate
 * activities, and photos through the system content chooser; all of them return through
 * onActivityResult, keyed by request codes 1, 2, 10, 20 and 30. Title, note and billing are edited
 * in panels that replace the main button list until their continue button restores it. save checks
 * the required fields, builds a Workorder, Base64-encodes only newly picked photos and passes
 * everything to CallExternalDataUrls.storeEditWorkorder.
 */
package com.Dalvanex.app.modules.workorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.Dalvanex.app.R;
import com.Dalvanex.app.library.database.CallExternalDataUrls;
import com.Dalvanex.app.library.database.models.Workorder;
import com.Dalvanex.app.library.utilities.PreferenceHelper;
import com.Dalvanex.app.modules.routing.BaseRoutingActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Fields hold both view references and the values being edited. The selected property and staff
 * ids and names are read by save, so onActivityResult must update these fields and not only the
 * button text.
 */
public class WorkorderEditActivity extends BaseRoutingActivity 
{

	Intent thisIntent;
	
	/**
	 * Work order id from the "id" extra, passed unchanged as the first Workorder argument in save.
	 */
	String id;
	
	/**
	 * Replaced in onCreate by the "uuid" extra. It names the three stored photo files (plain, -2
	 * and -3 suffix) and is passed to Workorder in save.
	 */
	String uuid = "";
	
	RelativeLayout headerContainer;
	
	Button backBtn;
	
	/**
	 * Seeded from the extras and replaced by the property chooser result (request code 1). save
	 * also checks the name for emptiness.
	 */
	String selectedPropertyId = "";
	String selectedPropertyName = "";
	
	/**
	 * Seeded from the assigned_to extras and replaced by the staff chooser result (request code
	 * 2). save also checks the name for emptiness.
	 */
	String selectedStaffId = "";
	String selectedStaffName = "";
	
	Button choosePropertyButton;
	Button chooseStaffButton;
	
	LinearLayout datePickerLayout;
	DatePicker woDatePicker;
	Button dueDateButton;
	/**
	 * Set only by updateDate. save reads the due date from the picker itself, not from this field.
	 */
	Date selectedDueDate;
	/**
	 * Raw due_date extra. onCreate reads year, month and day from fixed character positions 0-3,
	 * 5-6 and 8-9, so the value must use a year-month-day layout unless it is the literal text
	 * "null".
	 */
	String woDueDate;
	
	Button titleButton;
	Button continueTitle;
	EditText woTitleText;
	LinearLayout titleContainer;
	
	Button noteButton;
	Button continueNote;
	EditText woCommentText;
	LinearLayout noteContainer;
	
	Button billableButton;
	/**
	 * Visibility the billable button got from the permission check in onCreate. continueFromTitle
	 * and continueFromNote restore this value, so a button hidden by permissions stays hidden
	 * after those panels close.
	 */
	int billableVisibility;
	Button continueBillable;
	LinearLayout billableContainer;
	EditText woBillableAmount;
	EditText woBillableNotes;
	/**
	 * Sent as-is by save. It holds the date_approved extra until continueFromBillable replaces it
	 * with today's date or an empty string, depending on the checkbox.
	 */
	String woDateApproved;
	CheckBox woMarkApprovedCheck;
	/**
	 * Raw bill_immediate extra, used only to set the initial checkbox state.
	 */
	String woBillImmediate;
	CheckBox woBillImmediateCheck;
	
	LinearLayout imageContainer;
    ImageButton imgButton1;
    ImageButton imgButton2;
    ImageButton imgButton3;
    
    ImageView img1;
    ImageView img2;
    ImageView img3;
    
    /**
     * Results of the background downloads. Each loader returns its own field, which stays null
     * when the download or decode fails.
     */
    Bitmap bitmap1;
    Bitmap bitmap2;
    Bitmap bitmap3;
    
    /**
     * Set when the user picks a new photo for the slot. save encodes a slot only when this is
     * true, and passes the flags themselves to storeEditWorkorder.
     */
    Boolean img1Updated = false;
    Boolean img2Updated = false;
    Boolean img3Updated = false;
    
    /**
     * Image currently held by each slot, either a downloaded photo or a scaled picked one. save
     * encodes from these.
     */
    Bitmap imgRef1 = null;
    Bitmap imgRef2 = null;
    Bitmap imgRef3 = null;
    
    Button woSaveButton;
	
	/**
	 * Forwards every picker change to updateDate, so the due-date button label follows the picker.
	 */
	public class MyOnDateChangeListener implements DatePicker.OnDateChangedListener {
        @Override
        public void onDateChanged(DatePicker view, int year, int month, int day) {
            updateDate(year, month, day);
        }
    };
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	
        super.onCreate(savedInstanceState);
        
        
        setContentView(R.layout.activity_workorder_edit);
        
        
        // pick up vars
        thisIntent = this.getIntent();
        
        id = thisIntent.getStringExtra("id");
        
        // get uuid for edit, images
        uuid = thisIntent.getStringExtra("uuid");
        
        // header
        headerContainer = (RelativeLayout) findViewById(R.id.headerContainer);
        
        // property info
        selectedPropertyId = thisIntent.getStringExtra("property_id");
        selectedPropertyName = thisIntent.getStringExtra("property_name");

        
        // choose properity
        choosePropertyButton = (Button) findViewById(R.id.propertyButton);
        // String concatenation turns a missing extra into the text "null" on the label.
        choosePropertyButton.setText("Property: " + selectedPropertyName);
        choosePropertyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				chooseProperty();
			}
		});
        
        
        // staff info
        selectedStaffId = thisIntent.getStringExtra("assigned_to");
    	selectedStaffName = thisIntent.getStringExtra("assigned_to_name");
    	
        // choose staff
        chooseStaffButton = (Button) findViewById(R.id.assignBtn);
        chooseStaffButton.setText("Assigned: " + selectedStaffName);
        chooseStaffButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				chooseStaff();
			}
		});
        
        // due date
        dueDateButton = (Button) findViewById(R.id.dueDateBtn);
        dueDateButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				// Toggles the picker panel open and closed. The picker keeps its value while
				// hidden.
				if (datePickerLayout.getVisibility() == LinearLayout.GONE)
				{
					datePickerLayout.setVisibility(LinearLayout.VISIBLE);
				}
				else
				{
					datePickerLayout.setVisibility(LinearLayout.GONE);
				}
			}
		});
        
        // datepicker
        woDatePicker = (DatePicker) findViewById(R.id.woDatePicker);
        datePickerLayout = (LinearLayout) findViewById(R.id.datePickerContainer);
        
        // Both extras are dereferenced with equals below, so the caller must supply them. A due
        // date that is not set is expected as the text "null".
        woDueDate = thisIntent.getStringExtra("due_date");
        woDateApproved = thisIntent.getStringExtra("date_approved");
        
        int year;
        int month;
        int mon;
        int day;
        // For a value whose characters 5-6 are "03" and 8-9 are "09", month becomes 2 for the
        // zero-based DatePicker while mon becomes 3 for the label. The else branch makes the same
        // split from today's Calendar.
        if ( ! woDueDate.equals("null") )
        {
            year = Integer.parseInt( woDueDate.substring(0, 4) );                                        
            month = Integer.parseInt( woDueDate.substring(5, 7) ) - 1;
            mon = Integer.parseInt( woDueDate.substring(5, 7) );
            day = Integer.parseInt( woDueDate.substring(8, 10) );
        }
        else
        {
        	Calendar cal = Calendar.getInstance();
        	year = cal.get(Calendar.YEAR);
            mon = cal.get(Calendar.MONTH) + 1;
	        month = cal.get(Calendar.MONTH);
	        day = cal.get(Calendar.DAY_OF_MONTH);
        }
        
        MyOnDateChangeListener onDateChangeListener = new MyOnDateChangeListener();
        // The label below is built here from the same values, in the MM-dd-yyyy form that
        // updateDate also uses.
        woDatePicker.init(year,month,day,onDateChangeListener);
        
        String pmon;
        // Zero-pads to two digits, so mon 3 becomes "03" and day 9 becomes "09", giving "Due Date:
        // 03-09-" followed by the year.
        if (mon < 10)
        {
          pmon = "0"+String.valueOf(mon);
        }
        else
        {
          pmon = String.valueOf(mon);
        }
        
        String pday;
        if (day < 10)
        {
          pday = "0"+String.valueOf(day);
        }
        else
        {
          pday = String.valueOf(day);
        }
        
        dueDateButton.setText("Due Date: "+pmon+"-"+pday+"-"+String.valueOf(year));

        
        // title
        titleButton = (Button) findViewById(R.id.titleBtn);
        titleButton.setText("Title: " + thisIntent.getStringExtra("name"));
        woTitleText = (EditText) findViewById(R.id.woTitle);
        woTitleText.setText(thisIntent.getStringExtra("name"));
        titleContainer = (LinearLayout) findViewById(R.id.titleContainer);
        titleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseTitle();
			}
		});
        
        continueTitle = (Button) findViewById(R.id.continueTitle);
        continueTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				continueFromTitle();
			}
		});
        
        
        // note
        noteButton = (Button) findViewById(R.id.noteBtn);
        woCommentText = (EditText) findViewById(R.id.woCommentText);
        woCommentText.setText(thisIntent.getStringExtra("comment"));
        noteContainer = (LinearLayout) findViewById(R.id.noteContainer);
        noteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseNote();
			}
		});
        
        continueNote = (Button) findViewById(R.id.continueNote);
        continueNote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				continueFromNote();
			}
		});
        
        
        // billable
        billableButton = (Button) findViewById(R.id.billableBtn);
        // Label and editors are filled from the billing extras. These editors are what save reads
        // back.
        billableButton.setText("Billable: " + thisIntent.getStringExtra("billing_amount"));

        woBillableAmount = (EditText) findViewById(R.id.woBillableAmount);
        woBillableAmount.setText(thisIntent.getStringExtra("billing_amount"));
        woBillableNotes = (EditText) findViewById(R.id.woBillableNotes);
        woBillableNotes.setText(thisIntent.getStringExtra("billing_notes"));
        billableContainer = (LinearLayout) findViewById(R.id.billableContainer);
        billableButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				billableEntry();
			}
		});
        
        
        
        // billing permissions
        String userId = PreferenceHelper.GetString(this, "userId");
        String assigned_to = thisIntent.getStringExtra("assigned_to");
        String is_admin = PreferenceHelper.GetString(this, "is_admin");
        String is_acct_mgr = PreferenceHelper.GetString(this, "is_acct_mgr");
        String is_operations_mgr = PreferenceHelper.GetString(this, "is_operations_mgr");
        if ((is_acct_mgr.equals("1") || is_operations_mgr.equals("1") || is_admin.equals("1")))
        {
        	billableButton.setVisibility(View.VISIBLE);
        }
        else
        {
            	if (userId.equals(assigned_to))
    			{
            		billableButton.setVisibility(View.GONE);
    			}
        }
        // Captured after the permission check so that the panel-closing methods can restore it.
        billableVisibility = billableButton.getVisibility();
        
        continueBillable = (Button) findViewById(R.id.continueBillable);
        continueBillable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				continueFromBillable();
			}
		});
        
        woDateApproved = thisIntent.getStringExtra("date_approved");
        woMarkApprovedCheck = (CheckBox) findViewById(R.id.mark_approved_for_billing);
        woBillImmediateCheck = (CheckBox) findViewById(R.id.mark_bill_when_complete_not_immediately);
        // Any non-empty approval date shows the box checked.
        if ( ! woDateApproved.equals("") )
        {
            woMarkApprovedCheck.setChecked(true);
        }
        else
        {
            woMarkApprovedCheck.setChecked(false);
        }
        
        // A stored "1" leaves the box unchecked and any other value checks it. save applies the
        // reverse mapping, sending "true" when the box is unchecked.
        woBillImmediate = thisIntent.getStringExtra("bill_immediate");
        // the box reads "bill when complete, not immediately"
        if ( woBillImmediate.equals("1") )
        {
            woBillImmediateCheck.setChecked(false);
        }
        else
        {
            woBillImmediateCheck.setChecked(true);
        }
        
        

        
        // images
        imageContainer = (LinearLayout) findViewById(R.id.imageContainer);
        imgButton1 = (ImageButton) findViewById(R.id.woImageButton1);
        imgButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choosePhoto1();
			}
		});
        imgButton2 = (ImageButton) findViewById(R.id.woImageButton2);
        imgButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choosePhoto2();
			}
		});
        imgButton3 = (ImageButton) findViewById(R.id.woImageButton3);
        imgButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choosePhoto3();
			}
		});

        
        // load images in the background
        new LoadImage1().execute("https://workorders.example/files/company/"+PreferenceHelper.GetString(this, "companyId")+"/property/"+selectedPropertyId+"/"+uuid+".jpg", "1");
        // Each loader fills only its own slot, so the order in which they complete does not
        // matter.
        new LoadImage2().execute("https://workorders.example/files/company/"+PreferenceHelper.GetString(this, "companyId")+"/property/"+selectedPropertyId+"/"+uuid+"-2.jpg", "2");
        new LoadImage3().execute("https://workorders.example/files/company/"+PreferenceHelper.GetString(this, "companyId")+"/property/"+selectedPropertyId+"/"+uuid+"-3.jpg", "3");
        
        
        backBtn = (Button) findViewById(R.id.backBtn);
        backBtn.setOnClickListener( new View.OnClickListener() {
	        public void onClick(View v)
	        {
	        	back();
	        }
        });
        
        woSaveButton = (Button) findViewById(R.id.saveBtn);
        woSaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
        
    }
    
	/**
	 * Reports RESULT_OK to the caller before finishing. back, by contrast, finishes with the
	 * default canceled result.
	 */
	public void closeWorkorderEditActivity()
	{
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * Request code 1 routes the result to the property branch of onActivityResult, which expects
	 * selectedPropertyId and selectedPropertyName extras.
	 */
	public void chooseProperty()
	{
		// set a new return point for addiitonal calls to WorkorderPropertyChoiceActivity
		Intent i = new Intent(this, WorkorderPropertyChoiceActivity.class);
		
		// start acitivy
		startActivityForResult(i, 1);
	}
	
	/**
	 * Request code 2 routes the result to the staff branch of onActivityResult, which expects
	 * selectedStaffId and selectedStaffName extras.
	 */
	public void chooseStaff()
	{
			// set a new return point for addiitonal calls to WorkorderStaffChoiceActivity
		Intent i = new Intent(this, WorkorderStaffChoiceActivity.class);
		
		// start acitivy
		startActivityForResult(i, 2);
	}
	
    /**
     * Called by the picker listener with a zero-based month. It stores the choice in
     * selectedDueDate and relabels the due-date button in MM-dd-yyyy form; for example, month 0
     * and day 7 become "01-07".
     */
    public void updateDate(int year, int monthOfYear, int dayOfMonth) 
    {
    	Calendar cal = Calendar.getInstance();
    	cal.set(Calendar.YEAR, year);
    	cal.set(Calendar.MONTH, monthOfYear);
    	cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    	
    	selectedDueDate = cal.getTime();
    	
        String mon;
        if (monthOfYear + 1 < 10)
        {
          mon = "0"+String.valueOf(monthOfYear+1);
        }
        else
        {
          mon = String.valueOf(monthOfYear+1);
        }
        
        String day;
        if (dayOfMonth < 10)
        {
          day = "0"+String.valueOf(dayOfMonth);
        }
        else
        {
          day = String.valueOf(dayOfMonth);
        }
        
        dueDateButton.setText("Due Date: "+mon+"-"+day+"-"+String.valueOf(year));
    }
    
    /**
     * Turns the screen into a single title editor: every main control and the other editing panels
     * are hidden, the title container is shown and the keyboard is requested for the title field.
     * continueFromTitle undoes this.
     */
    public void chooseTitle()
    {
		headerContainer.setVisibility(LinearLayout.GONE);
		
		choosePropertyButton.setVisibility(LinearLayout.GONE);
		chooseStaffButton.setVisibility(LinearLayout.GONE);
		dueDateButton.setVisibility(LinearLayout.GONE);
		datePickerLayout.setVisibility(LinearLayout.GONE);
		titleButton.setVisibility(LinearLayout.GONE);
		noteButton.setVisibility(LinearLayout.GONE);
		noteContainer.setVisibility(LinearLayout.GONE);
		imageContainer.setVisibility(LinearLayout.GONE);
		billableButton.setVisibility(LinearLayout.GONE);
		woSaveButton.setVisibility(LinearLayout.GONE);
		
		titleContainer.setVisibility(LinearLayout.VISIBLE);
		
		woTitleText.requestFocus();
		 
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(woTitleText, InputMethodManager.SHOW_IMPLICIT);
		
    }
    
    /**
     * Restores the main controls, using billableVisibility so a billable button hidden by
     * permissions is not revealed. It then copies the typed title into the button label and hides
     * the keyboard; the text stays in woTitleText for save.
     */
    public void continueFromTitle()
    {
		headerContainer.setVisibility(LinearLayout.VISIBLE);
		
		choosePropertyButton.setVisibility(LinearLayout.VISIBLE);
		chooseStaffButton.setVisibility(LinearLayout.VISIBLE);
		dueDateButton.setVisibility(LinearLayout.VISIBLE);
		titleButton.setVisibility(LinearLayout.VISIBLE);
		noteButton.setVisibility(LinearLayout.VISIBLE);
		imageContainer.setVisibility(LinearLayout.VISIBLE);
		billableButton.setVisibility(billableVisibility);
		woSaveButton.setVisibility(LinearLayout.VISIBLE);
		
		titleButton.setText("Title:  " + woTitleText.getText().toString());
		
		titleContainer.setVisibility(LinearLayout.GONE);
		noteContainer.setVisibility(LinearLayout.GONE);
		 
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(woTitleText.getWindowToken(), 0);
    }
    
    
    /**
     * Same single-panel pattern as chooseTitle, applied to the note editor.
     */
    public void chooseNote()
    {
		headerContainer.setVisibility(LinearLayout.GONE);
		
		choosePropertyButton.setVisibility(LinearLayout.GONE);
		chooseStaffButton.setVisibility(LinearLayout.GONE);
		dueDateButton.setVisibility(LinearLayout.GONE);
		datePickerLayout.setVisibility(LinearLayout.GONE);
		titleButton.setVisibility(LinearLayout.GONE);
		titleContainer.setVisibility(LinearLayout.GONE);
		noteButton.setVisibility(LinearLayout.GONE);
		billableButton.setVisibility(LinearLayout.GONE);
		imageContainer.setVisibility(LinearLayout.GONE);
		
		noteContainer.setVisibility(LinearLayout.VISIBLE);
		
		woSaveButton.setVisibility(LinearLayout.GONE);
		
		woCommentText.requestFocus();
		 
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(woCommentText, InputMethodManager.SHOW_IMPLICIT);
		
    }
    
    /**
     * Restores the main controls as continueFromTitle does and shows the typed note on the note
     * button.
     */
    public void continueFromNote()
    {
		headerContainer.setVisibility(LinearLayout.VISIBLE);
		
		choosePropertyButton.setVisibility(LinearLayout.VISIBLE);
		chooseStaffButton.setVisibility(LinearLayout.VISIBLE);
		dueDateButton.setVisibility(LinearLayout.VISIBLE);
		titleButton.setVisibility(LinearLayout.VISIBLE);
		noteButton.setVisibility(LinearLayout.VISIBLE);
		imageContainer.setVisibility(LinearLayout.VISIBLE);
		billableButton.setVisibility(billableVisibility);
		woSaveButton.setVisibility(LinearLayout.VISIBLE);
		
		noteButton.setText("Note:  " + woCommentText.getText().toString());
		
		titleContainer.setVisibility(LinearLayout.GONE);
		noteContainer.setVisibility(LinearLayout.GONE);
		 
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(woCommentText.getWindowToken(), 0);
    }
    
    
    /**
     * Same single-panel pattern for billing. It opens only from the billable button, so it is
     * reached only when permissions left that button visible.
     */
    public void billableEntry()
    {
		headerContainer.setVisibility(LinearLayout.GONE);
		
		choosePropertyButton.setVisibility(LinearLayout.GONE);
		chooseStaffButton.setVisibility(LinearLayout.GONE);
		dueDateButton.setVisibility(LinearLayout.GONE);
		datePickerLayout.setVisibility(LinearLayout.GONE);
		titleButton.setVisibility(LinearLayout.GONE);
		titleContainer.setVisibility(LinearLayout.GONE);
		noteButton.setVisibility(LinearLayout.GONE);
		imageContainer.setVisibility(LinearLayout.GONE);
		
		woSaveButton.setVisibility(LinearLayout.GONE);
		
		billableContainer.setVisibility(LinearLayout.VISIBLE);
		
		billableButton.setVisibility(LinearLayout.GONE);
		

		woBillableAmount.requestFocus();
		 
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(woBillableAmount, InputMethodManager.SHOW_IMPLICIT);
		imm.showSoftInput(woBillableNotes, InputMethodManager.SHOW_IMPLICIT);
    }
    
    /**
     * Unlike the other continue methods, this one forces the billable button to VISIBLE, which
     * matches billableVisibility because the panel only opens from that button. It also recomputes
     * woDateApproved: a checked box stamps today's date and an unchecked one clears it, replacing
     * any earlier approval date either way.
     */
    public void continueFromBillable()
    {
		headerContainer.setVisibility(LinearLayout.VISIBLE);
		
		choosePropertyButton.setVisibility(LinearLayout.VISIBLE);
		chooseStaffButton.setVisibility(LinearLayout.VISIBLE);
		dueDateButton.setVisibility(LinearLayout.VISIBLE);
		titleButton.setVisibility(LinearLayout.VISIBLE);
		noteButton.setVisibility(LinearLayout.VISIBLE);
		imageContainer.setVisibility(LinearLayout.VISIBLE);
		woSaveButton.setVisibility(LinearLayout.VISIBLE);
		
		billableButton.setVisibility(LinearLayout.VISIBLE);
		billableButton.setText("Billable:  " + woBillableAmount.getText().toString());
		
		billableContainer.setVisibility(LinearLayout.GONE);
		
		if ( woMarkApprovedCheck.isChecked() )
		{
			// Month-first format in the default locale, unlike the day-first created stamp in
			// save.
			woDateApproved = new SimpleDateFormat("MM/dd/yyyy").format(new Date());			
		}
		else
		{
			woDateApproved = "";
		}

		 
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(woBillableAmount.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(woBillableNotes.getWindowToken(), 0);
    }
    
    

    /**
     * Request codes 10, 20 and 30 select which slot onActivityResult fills with the picked image.
     */
    public void choosePhoto1()
    { 
          Intent intent = new Intent();
          intent.setType("image/*");
          intent.setAction(Intent.ACTION_GET_CONTENT);
          startActivityForResult(Intent.createChooser(intent, "Select Picture"), 10);
    } 

    public void choosePhoto2()
    { 
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 20);
    }

    public void choosePhoto3()
    { 
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 30);
    }
    
    
    /**
     * Finishes without setting a result, so the caller sees a canceled result.
     */
    public void back()
    {
    	finish();
    }
    
	/**
	 * Looks up the editors again by id; these are the same views the fields hold. Comment,
	 * assignee name, property name and title are checked for empty strings. If any check fails,
	 * one dialog is shown and nothing is stored.
	 */
	public void save()
	{
		EditText woTitleText = (EditText) findViewById(R.id.woTitle);
		EditText woCommentText = (EditText) findViewById(R.id.woCommentText);
		EditText woBillingAmount = (EditText) findViewById(R.id.woBillableAmount);
		EditText woBillingNotes = (EditText) findViewById(R.id.woBillableNotes);
		DatePicker datePicker = (DatePicker) findViewById(R.id.woDatePicker);
		
		Date date = new Date();
		// Creation stamp in day-first dd/MM/yyyy order, using the default locale.
		SimpleDateFormat simpleDate =  new SimpleDateFormat("dd/MM/yyyy");
		String created = simpleDate.format(date);
		
		String name = woTitleText.getText().toString();
		String property_name = selectedPropertyName;
		String comment = woCommentText.getText().toString();
		String assigned_to_name = selectedStaffName;

		// Built from the picker, not from selectedDueDate. The month is zero-based, hence the +1,
		// and Locale.US keeps the digits ASCII: month index 2 and day 5 give "-03-05" after the
		// four-digit year.
		String due_date = String.format(Locale.US, "%04d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
		
		String billing_amount = woBillingAmount.getText().toString();
		String billing_notes = woBillingNotes.getText().toString();
		
		// Inverse of the checkbox: the box means bill on completion, so an unchecked box sends
		// "true".
		String bill_immediate = "false";
		if(!woBillImmediateCheck.isChecked())
		{
			bill_immediate = "true";
		}

		Boolean fail = false;
		Boolean failname = false;
		Boolean failcomment = false;
		Boolean failassigned_to_name = false;
		Boolean failproperty_name = false;
		
		if (comment.equals(""))
		{
			fail = true;
			failcomment = true;
		}
		
		if (assigned_to_name.equals(""))
		{
			fail = true;
			failassigned_to_name = true;
		}
		
		if (property_name.equals(""))
		{
			fail = true;
			failproperty_name = true;
		}
		
		if (name.equals(""))
		{
			fail = true;
			failname = true;
		}
		
		if (fail==true)
		{
			// Later checks overwrite the message, so only one problem is reported, in the priority
			// title, then property, then assignee, then notes. An empty title plus empty notes
			// shows only the title prompt.
			String message = ".";
			
            if (failcomment==true)
            {
                message = ". Please enter workorder notes.";
            }
            if (failassigned_to_name==true)
            {
                message = ". Please assign this workorder.";
            }
            if (failproperty_name==true)
            {
                message = ". Please choose a property.";
            }
            if (failname==true)
            {
                message = ". Please enter a workorder title.";
            }
 			new AlertDialog.Builder(this)
			.setTitle("Missing Workorder Information")
			.setMessage(message)
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
			{ 
			 	public void onClick(DialogInterface dialog, int which) 
			 	{

			 	}
			})
			.show();
		}
		else
		{
			// Arguments must follow the Workorder constructor's order. The literal "0" and
			// empty-string slots are constants this screen never edits, and the creator fields
			// come from the stored userId and userName preferences.
			Workorder workorder = new Workorder(
					   this.id		
					   , woTitleText.getText().toString()
					   , created
					   , PreferenceHelper.GetString(this, "userId")
					   , PreferenceHelper.GetString(this, "userName")
					   , "0"
					   , this.selectedPropertyId
					   , this.selectedPropertyName
					   , woCommentText.getText().toString()
					   , PreferenceHelper.GetString(this, "crewId")
					   , this.selectedStaffId
					   , this.selectedStaffName
					   , uuid
					   , due_date
					   , "0"
					   , ""
					   , ""
					   , ""
					   , ""
			   		   , billing_amount
			   		   , billing_notes
			   		   , woDateApproved
			   		   , bill_immediate
			   			);
			
			String encodedImage1 = null;
			String encodedImage2 = null;
			String encodedImage3 = null;
	        
	        
	        // Only photos picked during this session are encoded. A downloaded photo sets imgRef1
	        // but not img1Updated, so it is not sent again.
	        if(imgRef1 != null && img1Updated)
	        {
	            // JPEG at quality 50, then Base64.DEFAULT, which wraps its output into lines.
	            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	            
	            // compress to JPG 
	            imgRef1.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
	            byte[] byteArray = byteArrayOutputStream .toByteArray();
	            
	            // get it as a base64 string
	            encodedImage1 = Base64.encodeToString(byteArray, Base64.DEFAULT);
	        }
	        if(imgRef2 != null && img2Updated)
	        {
	            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	            
	            // compress to JPG 
	            imgRef2.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
	            byte[] byteArray = byteArrayOutputStream .toByteArray();
	            
	            // get it as a base64 string
	            encodedImage2 = Base64.encodeToString(byteArray, Base64.DEFAULT);
	        }
	        if(imgRef3 != null && img3Updated)
	        {
	            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	            
	            // compress to JPG 
	            imgRef3.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
	            byte[] byteArray = byteArrayOutputStream .toByteArray();
	            
	            // get it as a base64 string
	            encodedImage3 = Base64.encodeToString(byteArray, Base64.DEFAULT);
	        }
	        
	        // Remembers the last property and staff under the same preference keys that
	        // onActivityResult writes after each choice.
	        PreferenceHelper.SetString(getBaseContext(), "woPropertyId", this.selectedPropertyId);
	        PreferenceHelper.SetString(getBaseContext(), "woPropertyName", this.selectedPropertyName);
	        PreferenceHelper.SetString(getBaseContext(), "woStaffId", this.selectedStaffId);
	        PreferenceHelper.SetString(getBaseContext(), "woStaffName", this.selectedStaffName);
	        
	        // Hands everything off. This method neither finishes the activity nor shows a result
	        // itself.
	        CallExternalDataUrls.storeEditWorkorder(this, workorder, encodedImage1, encodedImage2, encodedImage3, img1Updated, img2Updated, img3Updated);
			
			
		}
	}
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);  
		
		// Chooser results are read only on RESULT_OK; a canceled chooser leaves the previous
		// selection untouched.
		if(requestCode==1)
		{  
			if(resultCode==RESULT_OK)
			{      			
				// get results from activity
				selectedPropertyId = data.getStringExtra("selectedPropertyId");
				selectedPropertyName = data.getStringExtra("selectedPropertyName");
		         
				// set the button
				choosePropertyButton.setText("Property: " + selectedPropertyName);
				
				PreferenceHelper.SetString(getBaseContext(), "woPropertyId", this.selectedPropertyId);
		        PreferenceHelper.SetString(getBaseContext(), "woPropertyName", this.selectedPropertyName);
		        
			}  
			  
		}
		
		if(requestCode==2)
		{  
			if(resultCode==RESULT_OK)
			{       			
				// get results from activity
				selectedStaffId = data.getStringExtra("selectedStaffId");
				selectedStaffName = data.getStringExtra("selectedStaffName");
		         
				// set the button
				chooseStaffButton.setText("Assigned: " + selectedStaffName);
				
				PreferenceHelper.SetString(getBaseContext(), "woStaffId", this.selectedStaffId);
		        PreferenceHelper.SetString(getBaseContext(), "woStaffName", this.selectedStaffName);
		        
			}  
			  
		} 
		
        // Opens the picked content read-only, decodes it at full size, closes the descriptor and
        // then scales it. A failed open returns early and skips the later request-code checks,
        // which cannot match anyway for this call.
        if(requestCode==10)
        {  
            if(resultCode==RESULT_OK)
            {  
            	img1Updated = true;
                ParcelFileDescriptor fd;
                try 
                {
                    fd = getContentResolver().openFileDescriptor(data.getData(), "r");
                } catch (FileNotFoundException e) 
                {
                    e.printStackTrace();
                    return;
                }
                Bitmap bmp = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor());
                try { fd.close(); } catch (IOException e) { e.printStackTrace(); }
                // content that is no image decodes to null; the slot keeps its image
                if (bmp == null) return;
                
                // scale to 480 wide, keeping the aspect ratio
                Integer newH = Math.round( 480.0F / bmp.getWidth() * bmp.getHeight() );
                
                // Height follows the aspect ratio: a 1920x1080 image gives 480 / 1920 * 1080 =
                // 270, so the result is 480x270.
                imgRef1 = Bitmap.createScaledBitmap(bmp, 480, newH, true);  
                
                // The preview goes on the same ImageButton the slot-1 loader draws into, so a
                // picked photo replaces a downloaded one.
                imgButton1.setImageBitmap(imgRef1);  
                
            }  
        }
        
        if(requestCode==20)
        {  
            if(resultCode==RESULT_OK)
            {      			
            	img2Updated = true;
                ParcelFileDescriptor fd;
                try 
                {
                    fd = getContentResolver().openFileDescriptor(data.getData(), "r");
                } catch (FileNotFoundException e) 
                {
                    e.printStackTrace();
                    return;
                }
                Bitmap bmp = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor());
                try { fd.close(); } catch (IOException e) { e.printStackTrace(); }
                // content that is no image decodes to null; the slot keeps its image
                if (bmp == null) return;
                
                // Same 480-wide scaling as slot 1.
                Integer newH = Math.round( 480.0F / bmp.getWidth() * bmp.getHeight() );
                
                imgRef2 = Bitmap.createScaledBitmap(bmp, 480, newH, true);  
                
                imgButton2.setImageBitmap(imgRef2);
            }  
        }
        
        if(requestCode==30)
        {  
            if(resultCode==RESULT_OK)
            {      			
            	img3Updated = true;
                ParcelFileDescriptor fd;
                try 
                {
                    fd = getContentResolver().openFileDescriptor(data.getData(), "r");
                } catch (FileNotFoundException e) 
                {
                    e.printStackTrace();
                    return;
                }
                Bitmap bmp = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor());
                try { fd.close(); } catch (IOException e) { e.printStackTrace(); }
                // content that is no image decodes to null; the slot keeps its image
                if (bmp == null) return;
                
                Integer newH = Math.round( 480.0F / bmp.getWidth() * bmp.getHeight() );
                
                imgRef3 = Bitmap.createScaledBitmap(bmp, 480, newH, true);    
                
                imgButton3.setImageBitmap(imgRef3);
                
            }  
        }
	}
	
    /**
     * Downloads the slot-1 photo off the UI thread. onPostExecute then runs on the UI thread,
     * shows the photo on woImageButton1 and stores it as imgRef1 without marking the slot as
     * updated.
     */
    private class LoadImage1 extends AsyncTask<String, String, Bitmap> 
    {
    	 @Override
         protected void onPreExecute() {
             super.onPreExecute();
         }
    	@Override
        protected Bitmap doInBackground(String... args) 
         {
             try 
             {
            	String buttonID = "woImageButton1"; 
     			// Resolves the view id from its name at run time; it names the same button that
     			// imgButton1 holds.
     			int resID = getResources().getIdentifier(buttonID, "id", getPackageName());
            	img1 = (ImageView) findViewById(resID);
                 // The URL is rebuilt here from companyId, selectedPropertyId and uuid.
                 // Try-with-resources closes the stream even if decoding throws.
                 try (InputStream in = (InputStream)new URL("https://workorders.example/files/company/"+PreferenceHelper.GetString(WorkorderEditActivity.this, "companyId")+"/property/"+selectedPropertyId+"/"+uuid+".jpg").getContent())
                 {
                     bitmap1 = BitmapFactory.decodeStream(in);
                 }

             } catch (MalformedURLException e) 
             {
                 e.printStackTrace();
             } catch (IOException e) 
             {
                 e.printStackTrace();
             }catch (Exception e) 
             {
                 e.printStackTrace();
             }
             // Returns the field, which is still null if an exception was caught or decodeStream
             // could not decode the data.
             return bitmap1;
         }

         @Override
         protected void onPostExecute(Bitmap image) 
         {
             // A null result leaves the slot as it was.
             if(image != null){
            	 
            	 String buttonID = "woImageButton1"; 
         		 int resID = getResources().getIdentifier(buttonID, "id", getPackageName());
            	 img1 = (ImageView) findViewById(resID);
            	 
            	 imgRef1 = image;
            	 
                 img1.setImageBitmap(image);
             }
         }

    }
    
    /**
     * Same as LoadImage1 for the second photo, using the -2 file suffix and woImageButton2.
     */
    private class LoadImage2 extends AsyncTask<String, String, Bitmap> 
    {
    	 @Override
         protected void onPreExecute() {
             super.onPreExecute();
         }
    	@Override
        protected Bitmap doInBackground(String... args) 
         {
             try 
             {
            	 String buttonID = "woImageButton2"; 
        		 int resID = getResources().getIdentifier(buttonID, "id", getPackageName());
                img2 = (ImageView) findViewById(resID);
                 try (InputStream in = (InputStream)new URL("https://workorders.example/files/company/"+PreferenceHelper.GetString(WorkorderEditActivity.this, "companyId")+"/property/"+selectedPropertyId+"/"+uuid+"-2.jpg").getContent())
                 {
                     bitmap2 = BitmapFactory.decodeStream(in);
                 }

             } catch (MalformedURLException e) 
             {
                 e.printStackTrace();
             } catch (IOException e) 
             {
                 e.printStackTrace();
             }catch (Exception e) 
             {
                 e.printStackTrace();
             }
             return bitmap2;
         }

         @Override
         protected void onPostExecute(Bitmap image) 
         {
             if(image != null)
             {
            	 String buttonID = "woImageButton2"; 
        		 int resID = getResources().getIdentifier(buttonID, "id", getPackageName());
                img2 = (ImageView) findViewById(resID);
            	 
                img2.setImageBitmap(image);
                
                // Stored so save can re-encode this photo if the slot is later marked updated.
                imgRef2 = image;
             }
         }

    }
    
    /**
     * Same as LoadImage1 for the third photo, using the -3 file suffix and woImageButton3.
     */
    private class LoadImage3 extends AsyncTask<String, String, Bitmap> 
    {
    	 @Override
         protected void onPreExecute() {
             super.onPreExecute();
         }
    	@Override
        protected Bitmap doInBackground(String... args) 
         {
             try 
             {
            	String buttonID = "woImageButton3"; 
        		int resID = getResources().getIdentifier(buttonID, "id", getPackageName());
                 img3 = (ImageView) findViewById(resID);
                 try (InputStream in = (InputStream)new URL("https://workorders.example/files/company/"+PreferenceHelper.GetString(WorkorderEditActivity.this, "companyId")+"/property/"+selectedPropertyId+"/"+uuid+"-3.jpg").getContent())
                 {
                     bitmap3 = BitmapFactory.decodeStream(in);
                 }

             } catch (MalformedURLException e) 
             {
                 e.printStackTrace();
             } catch (IOException e) 
             {
                 e.printStackTrace();
             }catch (Exception e) 
             {
                 e.printStackTrace();
             }
             return bitmap3;
         }

         @Override
         protected void onPostExecute(Bitmap image) 
         {

             // A failed download leaves the third slot unchanged.
             if(image != null)
             {
 
            	String buttonID = "woImageButton3"; 
        		int resID = getResources().getIdentifier(buttonID, "id", getPackageName());
                img3 = (ImageView) findViewById(resID);
            	 
            	 imgRef3 = image;
            	 
                 img3.setImageBitmap(image);
             }
         }

    }
}
