/*
 * Screen for recording how much of a chemical was used at the current property. On creation it
 * reads the property from preferences and shows today's date as MM/DD/YYYY. It then immediately
 * opens the chemical chooser, whose result fills the chemical fields and moves focus to the
 * quantity box. Date picker changes rewrite the date label through updateDate. save() validates
 * the chemical, quantity and date label, then hands a ChemicalUsage to the external storage call
 * after the user confirms. Every non-text view hides the soft keyboard when touched.
 */
package com.Dalvanex.app.modules.property;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.Dalvanex.app.R;
import com.Dalvanex.app.library.database.CallExternalDataUrls;
import com.Dalvanex.app.library.database.models.ChemicalUsage;
import com.Dalvanex.app.library.utilities.PreferenceHelper;
import com.Dalvanex.app.modules.routing.BaseRoutingActivity;

import java.util.Calendar;
import java.util.Date;

public class AddChemicalActivity extends BaseRoutingActivity {

	Button cancelBtn;
    TextView datePicked;
    DatePicker datePicker;
    Date selectedDate;
    Button saveBtn;
    Button chooseChemicalBtn;

    String qty;
    String theDate;


    String propertyname, propertyid;
    String selectedChemicalId;
    String selectedChemicalName;

    TextView propertyView;
    TextView chemView;

    EditText qtyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chemical_usage_add);

        // Wiring starts at the root layout, so every view in the screen gets the keyboard-hiding
        // touch listener.
        setupUI(findViewById(R.id.parent));

		cancelBtn = (Button) findViewById(R.id.done_list);

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

        qtyView = (EditText) findViewById(R.id.qty);
        saveBtn = (Button) findViewById(R.id.add_item);

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });


        /* Get Property Info */

        propertyView = (TextView) findViewById(R.id.property_name);
        propertyname = PreferenceHelper.GetString(this, "propertyName");
        propertyid = PreferenceHelper.GetString(this, "propertyId");

        propertyView.setText(propertyname);

        Calendar calendar = Calendar.getInstance();

        String mon;
        String day;

        String yr = String.valueOf(calendar.get(Calendar.YEAR));

        // Calendar.MONTH is zero-based, so the +1 turns index 2 into "03"; single-digit months and
        // days get a leading zero.
        if (calendar.get(Calendar.MONTH) + 1 < 10) {
            mon = ("0" + String.valueOf(calendar.get(Calendar.MONTH)+1));
        } else {
            mon = (String.valueOf(calendar.get(Calendar.MONTH)+1));
        }

        if (calendar.get(Calendar.DAY_OF_MONTH) < 10) {
            day = ("0" + String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        } else {
            day = (String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        }
        String dt = mon + "/" + day + "/" + yr;

        datePicked = (TextView) findViewById(R.id.date);
        datePicked.setText(dt);


        //Choose Chemicals
        chooseChemicalBtn = (Button) findViewById(R.id.choose_chemical);

        chooseChemicalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddChemicalActivity.this, ChooseChemicalActivity.class);
                // Request code 200 is the only code onActivityResult acts on.
                startActivityForResult(intent, 200);
            }
        });

        /* Get Date Info */

        datePicker =  (DatePicker) findViewById(R.id.date_picker);
        MyOnDateChangeListener onDateChangeListener = new MyOnDateChangeListener();

        // The picker starts on today, and the listener then routes every later change into
        // updateDate.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), onDateChangeListener);

		// The chooser opens as soon as the screen is created, so the user picks a chemical before
		// anything else.
		startActivityForResult(new Intent(AddChemicalActivity.this, ChooseChemicalActivity.class), 200);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

    public static void hideSoftKeyboard(AddChemicalActivity activity)
    {
        InputMethodManager inputMethodManager =  (InputMethodManager) activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        View focused = activity.getCurrentFocus();
        // With nothing focused there is no window token to hide the keyboard from.
        if (focused == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
    }

    public void setupUI(View view) {

        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    hideSoftKeyboard(AddChemicalActivity.this);
                    // Returning false leaves the touch unconsumed, so buttons and other views
                    // still handle it normally.
                    return false;
                }

            });

        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            // Recursing into every child covers nested layouts at any depth.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);

            }

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 200) {
            // A cancelled chooser, such as one closed with its done button, leaves any earlier
            // chemical selection untouched.
            if(resultCode == RESULT_OK) {
                selectedChemicalId = data.getStringExtra("selectedChemicalId");
                selectedChemicalName = data.getStringExtra("selectedChemicalName");

                chemView = (TextView) findViewById(R.id.chemical_id);
                chemView.setText(selectedChemicalName);

                // Focus moves to quantity and the keyboard is requested, since quantity is the
                // next field to fill.
                qtyView.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(qtyView, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    public void updateDate(int year, int monthOfYear, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();

        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, monthOfYear);
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        // The label below uses the same zero-padded MM/DD/YYYY format as onCreate.
        selectedDate = cal.getTime();
        String mon;
        String day;

        if (monthOfYear + 1 < 10) {
            mon = ("0" + String.valueOf(monthOfYear+1));
        } else {
            mon = (String.valueOf(monthOfYear+1));
        }

        if (dayOfMonth < 10) {
            day = ("0" + String.valueOf(dayOfMonth));
        } else {
            day = (String.valueOf(dayOfMonth));
        }

        datePicked = (TextView) findViewById(R.id.date);
        datePicked.setText(mon + "/" + day + "/" + String.valueOf(year));
    }


    /**
     * Checks that a chemical is chosen and the quantity and date text are non-empty, then asks for
     * confirmation before storing.
     */
    public void save() {
        Boolean fail = false;

        // Values are read from the views at save time, so they reflect the current text.
        EditText qtyView = (EditText) findViewById(R.id.qty);
        TextView dateView = (TextView) findViewById(R.id.date);

        qty = qtyView.getText().toString();
        theDate = dateView.getText().toString();

        Boolean failqty = false;
        Boolean faildate = false;
        // Stays null until the chooser returns RESULT_OK, which makes this check fail.
        Boolean failchemical = selectedChemicalId == null;

        if (failchemical) {
            fail = true;
        }

        if (qty.equals("")) {
            fail = true;
            failqty = true;
        }

        if (theDate.equals("")) {
            fail = true;
            faildate = true;
        }

        // When several checks fail, the later assignment wins: the date message overrides
        // quantity, which overrides chemical.
        if (fail) {
            String message = ".";
            if (failchemical) {
                message = ". Please choose a chemical.";
            }
            if (failqty) {
                message = ". Please enter a quantity.";
            }

            if (faildate) {
                message = ". Please assign this workorder.";
            }

            new AlertDialog.Builder(this)
                    .setTitle("Missing Chemical Information")
                    .setMessage(message)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Do nothing.
                        }
                    })
                    .show();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("Confirm Chemical Information")
                    .setMessage("Are you sure you want to save this Chemical Usage?")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The chemical id and name come from the chooser result.
                            ChemicalUsage chemicalUsage = new ChemicalUsage(selectedChemicalId, selectedChemicalName, propertyid, propertyname, qty, theDate);

                            CallExternalDataUrls.storeChemicalUsage(AddChemicalActivity.this, chemicalUsage);
                        }})
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Do nothing.
                        }})
                    .show();
        }
    }

    public void closeActivity() {
        finish();
    }

    /**
     * Forwards picker changes to updateDate; the picker's month argument is zero-based, like
     * Calendar's.
     */
    public class MyOnDateChangeListener implements DatePicker.OnDateChangedListener {

        @Override
        public void onDateChanged(DatePicker view, int year, int month, int day) {
            updateDate(year, month, day);
        }
    }
}
