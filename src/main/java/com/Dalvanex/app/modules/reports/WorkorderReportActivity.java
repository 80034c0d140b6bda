/*
 * Shows work orders in one of four states, with the state picked by button. Each button stores its
 * status string and requests the report for that status, with this activity as the receiver.
 * onReceivedArrayList builds an adapter from the returned rows and the stored status. Nothing is
 * loaded until a button is pressed. itemSelected sends two fields of a row back to the caller and
 * closes.
 */
package com.Dalvanex.app.modules.reports;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.Dalvanex.app.R;
import com.Dalvanex.app.library.adapters.WorkorderReportAdapter;
import com.Dalvanex.app.library.database.CallExternalDataUrls;
import com.Dalvanex.app.library.database.models.WorkorderReport;
import com.Dalvanex.app.library.interfaces.AsyncArrayListReceiver;

import java.util.ArrayList;

public class WorkorderReportActivity extends Activity implements AsyncArrayListReceiver {

	ArrayList<WorkorderReport> allRows = new ArrayList<WorkorderReport>();
	ListView listView;
	WorkorderReportAdapter adapter;
	Integer numCols;

	Button unApprBtn;
	Button unFinBtn;
	Button unBilledBtn;
	Button billedBtn;

	Button backBtn;
	/**
	 * Null until a status button is pressed, and a result only arrives after such a press.
	 */
	String status;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workorder_report);

		// Found before any button is wired, so it is set before any request can return.
		listView = (ListView) this.findViewById(R.id.list_item_report_workorders);

	    Button unApprBtn = (Button) findViewById(R.id.unappr);
	    unApprBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The status is kept so that onReceivedArrayList can build the adapter for it
				// when the rows arrive. It must match the one sent in the request.
				status = "unapproved";
			    CallExternalDataUrls.getWorkorderReport(WorkorderReportActivity.this,WorkorderReportActivity.this,  "unapproved");
			}
	    });

	    Button unFinBtn = (Button) findViewById(R.id.unfinished);
	    unFinBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Like the other buttons, the stored status and the requested status must be the
				// same string.
				status = "unfinished";
			    CallExternalDataUrls.getWorkorderReport(WorkorderReportActivity.this,WorkorderReportActivity.this,  "unfinished");
			}
	    });

	    Button unBilledBtn = (Button) findViewById(R.id.unbilled);
	    unBilledBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				status = "unbilled";
			    CallExternalDataUrls.getWorkorderReport(WorkorderReportActivity.this,WorkorderReportActivity.this,  "unbilled");
			}
	    });

	    Button billedBtn = (Button) findViewById(R.id.billed);
	    billedBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				status = "billed";
			    CallExternalDataUrls.getWorkorderReport(WorkorderReportActivity.this,WorkorderReportActivity.this,  "billed");
			}
	    });
	    
	    
	    Button backBtn = (Button) findViewById(R.id.backBtn);
	    backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
	    });
	    
	}


	/**
	 * Replaces the held rows and attaches an adapter built from them for the most recently pressed
	 * status button.
	 */
	public void onReceivedArrayList(ArrayList result) {
		allRows = result;
		// The literal 1 and the status are passed to the adapter unchanged.
		adapter = new WorkorderReportAdapter(this, getLayoutInflater(), allRows, 1, status);
		listView.setAdapter(adapter);
	}


	/**
	 * Sends the row's "mon" and "col1" values back with RESULT_OK and finishes.
	 */
	public void itemSelected(WorkorderReport workorderReport) {
		Intent data = new Intent();
		data.putExtra("mon", workorderReport.mon);
		data.putExtra("col1", workorderReport.col1);
		setResult(RESULT_OK, data);
		finish();
	}

}
