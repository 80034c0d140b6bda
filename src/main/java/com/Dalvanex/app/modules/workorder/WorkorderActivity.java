/*
 * Collects a new workorder from a form (title, details, property, assignee, due date and up to
 * three photos) and passes it to CallExternalDataUrls.storeWorkorder. Property and staff are
 * picked in separate activities started with request codes 1 and 2. Photos come from a system
 * content chooser with codes 10, 20 and 30, and onActivityResult routes each result by its code
 * into the matching fields. The chosen property and staff are written to preferences when picked
 * and again on save, and onCreate reads them back so the next form starts with them. While the
 * comment field has focus, a global layout listener infers whether the keyboard is shown from the
 * root view's height, swaps which buttons are visible and broadcasts KeyboardWillShow or
 * KeyboardWillHide locally.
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
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Dalvanex.app.R;
import com.Dalvanex.app.library.database.CallExternalDataUrls;
import com.Dalvanex.app.library.database.models.Workorder;
import com.Dalvanex.app.library.utilities.PreferenceHelper;
import com.Dalvanex.app.modules.routing.BaseRoutingActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class WorkorderActivity  extends BaseRoutingActivity{

    Button choosePropertyButton, chooseStaffButton, doneButton, woDoneBigTextButton, woSaveButton;
    ImageButton imgButton1, imgButton2, imgButton3;
    /**
     * Scaled photos for the three slots, set in onActivityResult; a slot left null is passed to
     * storeWorkorder as a null encoded image.
     */
    Bitmap imgRef1 = null, imgRef2 = null, imgRef3 = null;
    TextView propertyNameView, staffNameView;
    /**
     * Ids and names of the picked property and staff member, taken from the chooser results or
     * restored from preferences; save validates only the names.
     */
    String selectedPropertyId, selectedPropertyName
                , selectedStaffId, selectedStaffName;
    EditText woCommentText, woTitleText;

    /**
     * Holds "comment" or "title" for whichever text field last gained focus, or "" before either
     * has; only "comment" makes the layout listener react.
     */
    String focusedText;

    /**
     * Both are hidden while the keyboard is shown and made visible again when it hides.
     */
    LinearLayout bottomContainer, topButtons;
    private LinearLayout rootLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workorder);


        choosePropertyButton = (Button) findViewById(R.id.woChoosePropertyButton);
        choosePropertyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseProperty();
            }
        });

        chooseStaffButton = (Button) findViewById(R.id.woAssignToButton);
        chooseStaffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseStaff();
            }
        });

        doneButton = (Button) findViewById(R.id.woBackButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        woDoneBigTextButton = (Button) findViewById(R.id.woDoneBigTextButton);
        woDoneBigTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard();
            }
        });


        woSaveButton = (Button) findViewById(R.id.woSaveButton);
        woSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });

    imgButton1 = (ImageButton) findViewById(R.id.woImageButton1);
    imgButton1.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            choosePhoto1();
        }
    });

        imgButton2 = (ImageButton) findViewById(R.id.woImageButton2);
        imgButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choosePhoto2();
            }
        });

        imgButton3 = (ImageButton) findViewById(R.id.woImageButton3);
        imgButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choosePhoto3();
            }
        });

        //Restore the last chosen property and staff member, if any
        if(!PreferenceHelper.GetString(this, "woPropertyId" ).equals("") ) {
            // Only the stored property id guards this block, so the staff values are read whenever
            // a property id exists; they are not checked separately.
            selectedPropertyId = PreferenceHelper.GetString(this, "woPropertyId");
            selectedPropertyName = PreferenceHelper.GetString(this, "woPropertyName");
            propertyNameView = (TextView) findViewById(R.id.woPropertyNameChoice);
            propertyNameView.setText(selectedPropertyName);
            selectedStaffId = PreferenceHelper.GetString(this, "woStaffId");
            selectedStaffName = PreferenceHelper.GetString(this, "woStaffName");
            staffNameView = (TextView) findViewById(R.id.woStaffNameChoice);
            staffNameView.setText(selectedStaffName);
        }

        // These views must be found before the listeners are attached, because the focus
        // listeners, the layout listener and onShowKeyboard/onHideKeyboard all use them.
        bottomContainer = (LinearLayout)findViewById(R.id.bottomContainer);
        topButtons = (LinearLayout)findViewById(R.id.topButtons);
        woCommentText = (EditText)findViewById(R.id.woCommentText);
        woTitleText = (EditText)findViewById(R.id.woTitleText);
        // The layout listener calls focusedText.equals, so the field needs a non-null value; an
        // empty string matches neither field.
        focusedText = "";
        attachCommentFocus();
        attachTitleFocus();
        attachKeyboardListeners();
    }

    /**
     * Moving focus to the back button first takes it away from the text fields. The keyboard is
     * then hidden for whatever view holds focus, and the normal layout and KeyboardWillHide
     * broadcast are applied directly instead of waiting for a layout pass.
     */
    public void closeKeyboard() {

        doneButton.requestFocus();
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        onHideKeyboard();
        Intent intent = new Intent("KeyboardWillHide");
        broadcastManager.sendBroadcast(intent);

    }

    /**
     * Returning false means no options menu is shown for this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Request code 1 is matched in onActivityResult, which reads the selectedPropertyId and
     * selectedPropertyName extras from the result.
     */
    public void chooseProperty(){


        Intent i = new Intent(this, WorkorderPropertyChoiceActivity.class);
        startActivityForResult(i, 1);
    }

    /**
     * Request code 2 is matched in onActivityResult, which reads the selectedStaffId and
     * selectedStaffName extras.
     */
    public void chooseStaff(){

        Intent i = new Intent(this, WorkorderStaffChoiceActivity.class);
        startActivityForResult(i, 2);
    }

    /**
     * Each photo button uses its own request code (10, 20, 30) so onActivityResult knows which
     * slot to fill; the three methods differ only in that code.
     */
    public void choosePhoto1(){

        Intent intent = new Intent();
        intent.setType("image/*"); // Retrives all images
        intent.setAction(Intent.ACTION_GET_CONTENT); //Opens a new activity for photo selection
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 10);
    }

    public void choosePhoto2(){



        Intent intent = new Intent();
        intent.setType("image/*"); // Retrives all images
        intent.setAction(Intent.ACTION_GET_CONTENT); //Opens a new activity for photo selection
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 20);

    }

    public void choosePhoto3(){

        Intent intent = new Intent();
        intent.setType("image/*"); // Retrives all images
        intent.setAction(Intent.ACTION_GET_CONTENT); //Opens a new activity for photo selection
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 30);
    }

    /**
     * Leaves without saving; only property and staff choices already written to preferences
     * survive.
     */
    public void back(){

        finish();
    }

    public void save() {

        // These locals shadow the fields of the same name but resolve to the same views by id.
        EditText woTitleText = (EditText)findViewById(R.id.woTitleText);
        EditText woCommentText = (EditText)findViewById(R.id.woCommentText);
        DatePicker datePicker = (DatePicker)findViewById(R.id.woDatePicker);
        Date date = new Date();
        // The creation date is always written as day/month/year, the due date below as
        // year-month-day.
        SimpleDateFormat simpleDate =  new SimpleDateFormat("dd/MM/yyyy");
        String created = simpleDate.format(date);

       String name = woTitleText.getText().toString();
       String  property_name = selectedPropertyName;
       String  comment = woCommentText.getText().toString();
       String  assigned_to_name = selectedStaffName;
       // DatePicker months are 0-based, hence the +1: a picker month of 0 is written as 01, and a
       // day of 5 as 05. Locale.US keeps the digits ASCII.
       String  due_date = String.format(Locale.US, "%04d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
        // Each flag marks one missing field, and fail is set when any of them is.
        Boolean fail = false;
        Boolean failcomment = false;
        Boolean failassigned_to_name = false;
        Boolean failproperty_name = false;
        Boolean failname = false;

//validate workorder details. if there are problems show an alert that explains what it needs
        if (comment.equals("")) {fail = true;failcomment = true;}
        if (assigned_to_name == null || assigned_to_name.equals("")) {fail = true;failassigned_to_name = true;}
        if (property_name == null || property_name.equals("")) {fail = true;failproperty_name = true;}
        if (name.equals("")) {fail = true;failname = true;}

            // Only one message is shown. The checks run in the order details, assignee, property,
            // title, and each later one overwrites the text, so with both title and property empty
            // the alert names only the title.
            if (fail) {
            String message = ".";
            if (failcomment) {message = ". Please enter workorder details.";}
            if (failassigned_to_name) {message = ". Please assign this workorder.";}
            if (failproperty_name) {message = ". Please choose a property.";}
            if (failname) {message = ". Please enter a workorder title.";}
            // The OK button only dismisses the dialog and leaves the form as it was.
            AlertDialog diaBox = new AlertDialog.Builder(this)
                    .setTitle("Missing Workorder Information" + message)
                    .setMessage("")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        } else {

            // The title and details are read again from the fields, while the creator, creator
            // name and crew come from preferences. A new random UUID is generated on every
            // successful save, so saving the same form twice yields two different UUIDs.
            Workorder workorder = new Workorder(
                    "new",
                    woTitleText.getText().toString(),
                    created,
                    PreferenceHelper.GetString(this, "userId"),
                    PreferenceHelper.GetString(this, "userName"),
                    "0",
                    selectedPropertyId,
                    selectedPropertyName,
                    woCommentText.getText().toString(),
                    PreferenceHelper.GetString(this, "crewId"),
                    selectedStaffId,
                    selectedStaffName,
                    UUID.randomUUID().toString(),
                    due_date,
                    "0",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "");


            // Each slot is encoded separately and an empty slot stays null. A filled slot is
            // compressed to JPEG at quality 100 and then Base64 encoded with the DEFAULT flags,
            // which break the output into lines.
            String encodedImage1 = null;
            String encodedImage2 = null;
            String encodedImage3 = null;
            if(imgRef1 != null) {
                ByteArrayOutputStream byteArrayOutputStream =
                        new ByteArrayOutputStream();
                imgRef1.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                encodedImage1 =
                        Base64.encodeToString(byteArray, Base64.DEFAULT);
            }
            if(imgRef2 != null) {
                ByteArrayOutputStream byteArrayOutputStream =
                        new ByteArrayOutputStream();
                imgRef2.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                encodedImage2 =
                        Base64.encodeToString(byteArray, Base64.DEFAULT);
            }
            if(imgRef3 != null) {
                ByteArrayOutputStream byteArrayOutputStream =
                        new ByteArrayOutputStream();
                imgRef3.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                encodedImage3 =
                        Base64.encodeToString(byteArray, Base64.DEFAULT);
            }




            // Receives the activity as context, the workorder and three encoded strings, any of
            // which may be null.
            CallExternalDataUrls.storeWorkorder(this, workorder, encodedImage1, encodedImage2, encodedImage3);

            // Writing the current picks back lets the next form open with the same property and
            // staff.
            PreferenceHelper.SetString(getBaseContext(), "woPropertyId", selectedPropertyId);
            PreferenceHelper.SetString(getBaseContext(), "woPropertyName", selectedPropertyName);
            PreferenceHelper.SetString(getBaseContext(), "woStaffId", selectedStaffId);
            PreferenceHelper.SetString(getBaseContext(), "woStaffName", selectedStaffName);

        }

    }

    public void closeWorkorderActivity(){

        finish();
    }

    /**
     * Dispatches on request code. Codes 1 and 2 copy the picked id and name from the result extras
     * into the fields, the label and preferences, while 10, 20 and 30 decode the picked image into
     * the matching slot. Any result other than RESULT_OK changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {

            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                selectedPropertyId = data.getStringExtra("selectedPropertyId");
                selectedPropertyName = data.getStringExtra("selectedPropertyName");
                propertyNameView = (TextView) findViewById(R.id.woPropertyNameChoice);
                propertyNameView.setText(selectedPropertyName);

                PreferenceHelper.SetString(getBaseContext(), "woPropertyId", selectedPropertyId);
                PreferenceHelper.SetString(getBaseContext(), "woPropertyName", selectedPropertyName);
            }

        }

        if (requestCode == 2) {

            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                selectedStaffId = data.getStringExtra("selectedStaffId");
                selectedStaffName = data.getStringExtra("selectedStaffName");
                staffNameView = (TextView) findViewById(R.id.woStaffNameChoice);
                staffNameView.setText(selectedStaffName);

                PreferenceHelper.SetString(getBaseContext(), "woStaffId", selectedStaffId);
                PreferenceHelper.SetString(getBaseContext(), "woStaffName", selectedStaffName);
            }

        }
        // Opens the returned content URI read-only and decodes it at full size. On an IOException
        // the method returns, so the slot keeps its previous image.
        if (requestCode == 10) {
            super.onActivityResult(requestCode, resultCode, data);
            if(resultCode == RESULT_OK) {
                Bitmap bmp = null;
                try {
                    ParcelFileDescriptor fd;
                    fd = getContentResolver().openFileDescriptor(data.getData(), "r");
                    bmp = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor());
                    fd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // Content that is no image decodes to null; the slot keeps its image.
                if (bmp == null) return;

                // Scales to a fixed width of 960 while keeping the aspect ratio: a 4000x3000 image
                // gives 960 / 4000 * 3000 = 720, so 960x720. Narrower images are scaled up to 960
                // wide.
                Integer newH = Math.round(960.0f  / bmp.getWidth() * bmp.getHeight());
                Bitmap resized = Bitmap.createScaledBitmap(bmp, 960, newH, true);
                // save encodes this stored bitmap later, and the button shows the same bitmap as a
                // preview.
                imgRef1 = resized;
                imgButton1.setImageBitmap(resized);
            }
        }

        // Same steps as request code 10, but filling imgRef2 and imgButton2.
        if (requestCode == 20) {
            super.onActivityResult(requestCode, resultCode, data);
            if(resultCode == RESULT_OK) {
                Bitmap bmp = null;
                try {
                    ParcelFileDescriptor fd;
                    fd = getContentResolver().openFileDescriptor(data.getData(), "r");
                    bmp = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor());
                    fd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // Content that is no image decodes to null; the slot keeps its image.
                if (bmp == null) return;

                Integer newH = Math.round(960.0f / bmp.getWidth() * bmp.getHeight());
                Bitmap resized = Bitmap.createScaledBitmap(bmp, 960, newH, true);
                imgRef2 = resized;
                imgButton2.setImageBitmap(resized);
            }
        }

        // Same steps as request code 10, but filling imgRef3 and imgButton3.
        if (requestCode == 30) {
            super.onActivityResult(requestCode, resultCode, data);
            if(resultCode == RESULT_OK) {
                Bitmap bmp = null;
                try {
                    ParcelFileDescriptor fd;
                    fd = getContentResolver().openFileDescriptor(data.getData(), "r");
                    bmp = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor());
                    fd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // Content that is no image decodes to null; the slot keeps its image.
                if (bmp == null) return;

                Integer newH = Math.round(960.0f / bmp.getWidth() * bmp.getHeight());
                Bitmap resized = Bitmap.createScaledBitmap(bmp, 960, newH, true);
                imgRef3 = resized;
                imgButton3.setImageBitmap(resized);
            }
        }



        }



    /**
     * Losing focus does not clear focusedText, so it stays "comment" until the title field gains
     * focus.
     */
    private void attachCommentFocus(){
        woCommentText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {focusedText = "comment";}
            }
        });

    }
    private void attachTitleFocus(){
        woTitleText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {focusedText = "title";}
            }
        });

    }

    /**
     * The keyboardListenersAttached flag ensures the layout listener is registered only once per
     * activity instance.
     */
    protected void attachKeyboardListeners() {
        if (keyboardListenersAttached) {
            return;
        }

        rootLayout = (LinearLayout) findViewById(R.id.rootLayout);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        keyboardListenersAttached = true;
    }

    /**
     * Runs on every layout pass of the view tree. It takes the height the root layout lacks
     * compared with the window's root view. A gap no larger than the content view's top offset
     * counts as keyboard hidden, and otherwise the excess is the keyboard height: a root view 1920
     * tall, a layout 1100 tall and a content top of 0 give 820, sent as the KeyboardHeight extra.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // While the title field has focus this does nothing, so the buttons stay visible.
            if (focusedText.equals("comment")) {
                int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
                int contentViewTop =
                        getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();

                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(WorkorderActivity.this);
                if (heightDiff <= contentViewTop) {
                    onHideKeyboard();

                    Intent intent = new Intent("KeyboardWillHide");
                    broadcastManager.sendBroadcast(intent);
                } else {
                    int keyboardHeight = heightDiff - contentViewTop;
                    onShowKeyboard();

                    Intent intent = new Intent("KeyboardWillShow");
                    intent.putExtra("KeyboardHeight", keyboardHeight);
                    broadcastManager.sendBroadcast(intent);
                }
            }
        }
    };

    /**
     * Set to true once the layout listener has been registered.
     */
    private boolean keyboardListenersAttached = false;



    /**
     * Hides the bottom container, the top buttons and the save button, and shows the button that
     * closes the keyboard; onHideKeyboard reverses exactly these four changes.
     */
    protected void onShowKeyboard() {
        bottomContainer.setVisibility(View.GONE);
        topButtons.setVisibility(View.GONE);
        woSaveButton.setVisibility(View.GONE);
        woDoneBigTextButton.setVisibility(View.VISIBLE);
    }

    protected void onHideKeyboard() {
        bottomContainer.setVisibility(View.VISIBLE);
        topButtons.setVisibility(View.VISIBLE);
        woSaveButton.setVisibility(View.VISIBLE);
        woDoneBigTextButton.setVisibility(View.GONE);
    }


}
