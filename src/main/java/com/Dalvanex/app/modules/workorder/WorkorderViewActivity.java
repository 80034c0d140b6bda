/*
 * Shows one workorder whose details all arrive as extras on the launching intent, and lets the
 * user edit it or mark it complete, cancelled or approved. onCreate fills the text views from
 * those extras, wires each button, and starts three background tasks that download the workorder's
 * photos from a path built from the stored companyId, the property id and the lowercased uuid.
 * Tapping a photo opens WebViewActivity with the same path parts plus an image number. Each status
 * action asks for confirmation, sends the change keyed by the lowercased id, then closes the
 * screen, and a successful edit closes it as well. Nothing is reloaded, so what is shown always
 * comes from the launching intent.
 */
package com.Dalvanex.app.modules.workorder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.Dalvanex.app.R;
import com.Dalvanex.app.library.database.CallExternalDataUrls;
import com.Dalvanex.app.library.utilities.PreferenceHelper;
import com.Dalvanex.app.modules.routing.BaseRoutingActivity;

import java.io.InputStream;
import java.net.URL;

public class WorkorderViewActivity extends BaseRoutingActivity {

    /**
     * Instance tag for the loaders' verbose log lines; getSimpleName gives the bare class name.
     */
    private final String LOG_TAG = WorkorderViewActivity.class.getSimpleName();
    /**
     * imgButtonN and imgN point at the same three layout views: imgButtonN are found in onCreate
     * to attach tap handlers, while imgN are looked up again by the loaders to receive the
     * downloaded picture.
     */
    ImageView imgButton1, imgButton2, imgButton3, img1, img2, img3;
    /**
     * Each is written by its matching loader on the background thread and returned from
     * doInBackground; it stays null when the download or decode fails.
     */
    Bitmap bitmap1, bitmap2, bitmap3;
    Button woEditButton;
    Button woCompleteButton;
    Button woCancelButton;
    Button woApproveButton;
    Intent thisIntent;
    /**
     * Both are lowercased in onCreate. woUuid names the image files and goes to the image viewer;
     * woDataId identifies the workorder in the status calls.
     */
    String woUuid, woDataId;
    /**
     * Kept as received, not lowercased, and used as the property folder in every image path.
     */
    String selectedPropertyId;
    Button doneButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisIntent = getIntent();
        setContentView(R.layout.activity_workorder_view);
        // getStringExtra returns null for a missing key, so toLowerCase throws here unless the
        // launching intent supplies both "uuid" and "id".
        woUuid = thisIntent.getStringExtra("uuid").toLowerCase();
        woDataId = thisIntent.getStringExtra("id").toLowerCase();
        selectedPropertyId = thisIntent.getStringExtra("property_id");
        TextView woPropertyNameChoice = (TextView) findViewById(R.id.woPropertyNameChoice);
        TextView woTitleText = (TextView) findViewById(R.id.woTitleTextView);
        TextView woStaffNameChoice = (TextView) findViewById(R.id.woStaffNameChoice);
        TextView woCreatedBy = (TextView) findViewById(R.id.woCreatedBy);
        TextView woCreated = (TextView) findViewById(R.id.woCreated);
        TextView woAssignedDate = (TextView) findViewById(R.id.woAssignedDate);
        TextView woCommentText = (TextView) findViewById(R.id.woCommentTextView);
        TextView woCSZ = (TextView) findViewById(R.id.woCSZ);


        // Extras are shown as received; where one is joined into a string, a missing extra appears
        // as the text "null", e.g. "Assigned: null".
        woPropertyNameChoice.setText(thisIntent.getStringExtra("property_name"));
        woTitleText.setText(thisIntent.getStringExtra("name") + "\r\nsp: " + thisIntent.getStringExtra("esname"));
        woStaffNameChoice.setText("Assigned: " + thisIntent.getStringExtra("assigned_to_name"));
        woCreatedBy.setText("Inspected: " + thisIntent.getStringExtra("created_by_name"));
        woAssignedDate.setText(thisIntent.getStringExtra("due_date"));
        woCreated.setText(thisIntent.getStringExtra("created"));
        woCSZ.setText(thisIntent.getStringExtra("address") + "\r\n" + thisIntent.getStringExtra("csz"));
        woCommentText.setText(thisIntent.getStringExtra("comment") + "\r\nsp:" + thisIntent.getStringExtra("escomment"));

        imgButton1 = (ImageView) findViewById(R.id.woImageButton1View);
        imgButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first image is passed an empty number, matching its file uuid.jpg having no
                // suffix, while the others pass "2" and "3" like uuid-2.jpg and uuid-3.jpg.
                showImage("");
            }
        });

        imgButton2 = (ImageView) findViewById(R.id.woImageButton2View);
        imgButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImage("2");
            }
        });


        imgButton3 = (ImageView) findViewById(R.id.woImageButton3View);
        imgButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImage("3");
            }
        });


        woCompleteButton = (Button) findViewById(R.id.woCompleteButton);
        woCompleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complete();
            }
        });


        woCancelButton = (Button) findViewById(R.id.woCancelButton);
        woCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        woApproveButton = (Button) findViewById(R.id.woApproveButton);
        woApproveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                approve();
            }
        });

        woEditButton = (Button) findViewById(R.id.woEditButton);
        woEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editWorkorder();
            }
        });


        // Load the three workorder images
        new LoadImage1().execute("https://landcrew.example/files/company/" + PreferenceHelper.GetString(WorkorderViewActivity.this,"companyId") + "/property/" + selectedPropertyId + "/" + woUuid + ".jpg", "1");
        // Each loader task rebuilds its own URL inside doInBackground. The URL and number passed
        // here are only written to the log, so changing them alone does not change what is
        // fetched. The files follow one pattern: woUuid "ab12" gives ab12.jpg, ab12-2.jpg and
        // ab12-3.jpg under the company and property folder.
        new LoadImage2().execute("https://landcrew.example/files/company/" + PreferenceHelper.GetString(WorkorderViewActivity.this,"companyId") + "/property/" + selectedPropertyId + "/" + woUuid + "-2.jpg", "2");
        new LoadImage3().execute("https://landcrew.example/files/company/" + PreferenceHelper.GetString(WorkorderViewActivity.this,"companyId") + "/property/" + selectedPropertyId + "/" + woUuid + "-3.jpg", "3");


        // The back button only closes the screen, sending nothing and setting no result.
        doneButton = (Button) findViewById(R.id.woBackButton);
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                back();

            }

        });


    }

    /**
     * Copies every workorder extra from the intent that opened this screen, so the editor gets the
     * values shown here plus ones never displayed, such as status, crew and billing fields.
     * Request code 200 is what onActivityResult checks to recognise the editor's answer.
     */
    public void editWorkorder(){
        Intent editIntent = new Intent(this, WorkorderEditActivity.class);
        editIntent.putExtra("id",thisIntent.getStringExtra("id"));
        editIntent.putExtra("created", thisIntent.getStringExtra("created"));
        editIntent.putExtra("created_by",thisIntent.getStringExtra("created_by"));
        editIntent.putExtra("created_by_name",thisIntent.getStringExtra("created_by_name"));
        editIntent.putExtra("property_id",thisIntent.getStringExtra("property_id"));
        editIntent.putExtra("property_name",thisIntent.getStringExtra("property_name"));
        editIntent.putExtra("name",thisIntent.getStringExtra("name"));
        editIntent.putExtra("status",thisIntent.getStringExtra("status"));
        editIntent.putExtra("comment",thisIntent.getStringExtra("comment"));
        editIntent.putExtra("crewid",thisIntent.getStringExtra("crewid"));
        editIntent.putExtra("assigned_to",thisIntent.getStringExtra("assigned_to"));
        editIntent.putExtra("assigned_to_name",thisIntent.getStringExtra("assigned_to_name"));
        // Lowercased to match woUuid; as in onCreate, this throws if the "uuid" extra is missing.
        editIntent.putExtra("uuid",thisIntent.getStringExtra("uuid").toLowerCase());
        editIntent.putExtra("due_date",thisIntent.getStringExtra("due_date"));
        editIntent.putExtra("esname",thisIntent.getStringExtra("esname"));
        editIntent.putExtra("escomment",thisIntent.getStringExtra("escomment"));
        editIntent.putExtra("address",thisIntent.getStringExtra("address"));
        editIntent.putExtra("csz",thisIntent.getStringExtra("csz"));
        editIntent.putExtra("billing_amount",thisIntent.getStringExtra("billing_amount"));
        editIntent.putExtra("billing_notes",thisIntent.getStringExtra("billing_notes"));
        editIntent.putExtra("date_approved",thisIntent.getStringExtra("date_approved"));
        editIntent.putExtra("bill_immediate",thisIntent.getStringExtra("bill_immediate"));
        startActivityForResult(editIntent, 200);

    }

    /**
     * Hands the viewer the pieces of the image path rather than a full URL: the lowercased uuid,
     * which image, the stored companyId and the property id.
     */
    public void showImage(String imageNum){
        Intent newIntent = new Intent(this, WebViewActivity.class);
        newIntent.putExtra("path",woUuid);
        newIntent.putExtra("imageNum",imageNum);
        newIntent.putExtra("companyId",PreferenceHelper.GetString(WorkorderViewActivity.this,"companyId"));
        newIntent.putExtra("property_id",selectedPropertyId);
        startActivity(newIntent);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false tells Android not to display an options menu for this screen.
        return false;
    }

    public void back() {
        finish();
    }

    /**
     * Nothing is sent until the user presses Confirm, which leads on to sendCancelStatus and
     * closes this screen.
     */
    public void cancel() {
        new AlertDialog.Builder(this)
                .setTitle("Cancel Workorder ")
                .setMessage("Please confirm this workorder is CANCELLED.")
                        // Specifying a listener allows you to take an action before dismissing the dialog.
                        // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sendCancelStatus();
                    }
                })


                        // A null listener allows the button to dismiss the dialog and take no action.
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Same confirmation flow as cancel, leading to sendCompleteStatus.
     */
    public void complete() {
        new AlertDialog.Builder(this)
                        // Show user alert. To confirm workorder completion.
                .setTitle("Mark Workorder Complete")
                .setMessage("Please confirm this workorder is complete.")
                        // Specifying a listener allows you to take an action before dismissing the dialog.
                        // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Complete workorder
                        sendCompleteStatus();
                    }
                })


                        // A null listener allows the button to dismiss the dialog and take no action.
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Same confirmation flow as cancel, leading to sendApproveStatus.
     */
    public void approve() {
        new AlertDialog.Builder(this)
                .setTitle("Approve Workorder ")
                .setMessage("Please confirm this workorder is APPROVED.")
                        // Specifying a listener allows you to take an action before dismissing the dialog.
                        // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sendApproveStatus();
                    }
                })


                        // A null listener allows the button to dismiss the dialog and take no action.
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Sends the status change for woDataId using the base context, then finishes as soon as the
     * call returns, so this screen shows nothing about the request's outcome.
     */
    public void sendCompleteStatus() {
        CallExternalDataUrls.markWorkorderComplete(getBaseContext(), woDataId);
        finish();

    }

    /**
     * Same pattern as sendCompleteStatus, with the cancelled status.
     */
    public void sendCancelStatus() {
        CallExternalDataUrls.markWorkorderCancelled(getBaseContext(), woDataId);
        finish();
    }

    /**
     * Same pattern as sendCompleteStatus, with the approved status.
     */
    public void sendApproveStatus() {
        CallExternalDataUrls.markWorkorderApproved(getBaseContext(), woDataId);
        finish();
    }

    /**
     * After the editor returns RESULT_OK this screen closes, because its text was filled once from
     * the old extras and would otherwise keep showing pre-edit values. Any other result code, such
     * as a backed-out edit, leaves it open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        // Make sure the request was successful
        if (requestCode == 200) // edit workorder
        {
            if (resultCode == RESULT_OK)
            {

                finish();
            }
        }

    }





    /**
     * Downloads the second image, uuid-2.jpg, and shows it in the view that imgButton2 also uses.
     */
    private class LoadImage2 extends AsyncTask<String, String, Bitmap> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Bitmap doInBackground(String... args) {
            try {
                // Needs at least two arguments; with fewer, args[1] throws and the catch below
                // turns that into a null result.
                Log.v(LOG_TAG, "Get Image " + args[1] + " From URL " + args[0]);

                String buttonID = "woImageButton2View";


                // Resolves the view id from its resource name at run time, giving the same view
                // that onCreate found through R.id.woImageButton2View.
                int resID = getResources().getIdentifier(buttonID, "id", getPackageName());

                img2 = ((ImageView) findViewById(resID));

                // try-with-resources closes the stream after decoding, also when decoding throws;
                // BitmapFactory.decodeStream returns null for data it cannot decode.
                try (InputStream in = (InputStream) new URL("https://landcrew.example/files/company/" + PreferenceHelper.GetString(WorkorderViewActivity.this,"companyId") + "/property/" + selectedPropertyId + "/" + woUuid + "-2.jpg").getContent()) {
                    bitmap2 = BitmapFactory.decodeStream(in);
                }

            } catch (Exception e) {
                // Any failure (network, missing file, cast or decode) is only printed, so bitmap2
                // stays null and onPostExecute sets no image.
                e.printStackTrace();
            }
            // Returned through the field, so the same bitmap is both kept on the activity and
            // handed to onPostExecute.
            return bitmap2;
        }

        @Override
        protected void onPostExecute(Bitmap image) {

            // With a null result the view keeps whatever its layout shows by default.
            if (image != null) {
                img2.setImageBitmap(image);

            }
        }

    }

    /**
     * Downloads the third image, uuid-3.jpg, in the same way as LoadImage2, but looks its view up
     * again when setting the result.
     */
    private class LoadImage3 extends AsyncTask<String, String, Bitmap> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Bitmap doInBackground(String... args) {
            try {
                Log.v(LOG_TAG, "Get Image " + args[1] + " From URL " + args[0]);

                String buttonID = "woImageButton3View";


                int resID = getResources().getIdentifier(buttonID, "id", getPackageName());

                // This assignment is replaced in onPostExecute before the field is used.
                img3 = ((ImageView) findViewById(resID));

                try (InputStream in = (InputStream) new URL("https://landcrew.example/files/company/" + PreferenceHelper.GetString(WorkorderViewActivity.this,"companyId") + "/property/" + selectedPropertyId + "/" + woUuid + "-3.jpg").getContent()) {
                    // Stays null when the response cannot be decoded, which skips the display step
                    // below.
                    bitmap3 = BitmapFactory.decodeStream(in);
                }

            } catch (Exception e) {
                // Failures only print a trace; the task still completes and onPostExecute runs
                // with null.
                e.printStackTrace();
            }
            return bitmap3;
        }

        @Override
        protected void onPostExecute(Bitmap image) {

            // Only a decoded bitmap triggers the lookup and display.
            if (image != null) {
                String buttonID = "woImageButton3View";


                // Repeats the lookup from doInBackground, so the view set here is found on the UI
                // thread instead of coming from the field written in the background.
                int resID = getResources().getIdentifier(buttonID, "id", getPackageName());

                img3 = ((ImageView) findViewById(resID));
                img3.setImageBitmap(image);

            }
        }

    }

    /**
     * Downloads the first image, uuid.jpg, which has no numeric suffix, for the view that
     * imgButton1 also uses.
     */
    private class LoadImage1 extends AsyncTask<String, String, Bitmap> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Bitmap doInBackground(String... args) {
            try {
                Log.v(LOG_TAG, "Get Image " + args[1] + " From URL " + args[0]);

                String buttonID = "woImageButton1View";


                int resID = getResources().getIdentifier(buttonID, "id", getPackageName());

                // Assigned before the download starts, so img1 is set whenever a bitmap reaches
                // onPostExecute.
                img1 = ((ImageView) findViewById(resID));

                try (InputStream in = (InputStream) new URL("https://landcrew.example/files/company/" + PreferenceHelper.GetString(WorkorderViewActivity.this,"companyId") + "/property/" + selectedPropertyId + "/" + woUuid + ".jpg").getContent()) {
                    // bitmap1 is only written here; any earlier exception leaves it null.
                    bitmap1 = BitmapFactory.decodeStream(in);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null after any failure, which onPostExecute treats as nothing to show.
            return bitmap1;
        }

        @Override
        protected void onPostExecute(Bitmap image) {

            if (image != null) {

                // Safe to use here because img1 was found in doInBackground before any bitmap
                // could be decoded.
                img1.setImageBitmap(image);

            }
        }

    }

}
