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

/**
 * Work order report. Each status button prepares an adapter for its status and then requests the
 * matching rows.
 */
public class WorkorderReportActivity extends Activity implements AsyncArrayListReceiver {

	ArrayList<WorkorderReport> allMembers = new ArrayList<WorkorderReport>();
	ListView listView;
	WorkorderReportAdapter adapter;
	Integer numCols;

	Button unApprBtn;
	Button unFinBtn;
	Button unBilledBtn;
	Button billedBtn;

	Button backBtn;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workorder_report);

		listView = (ListView) this.findViewById(R.id.list_item_report_workorders);

	    Button unApprBtn = (Button) findViewById(R.id.unappr);
	    unApprBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The adapter is built before the request so that onReceivedArrayList can attach
				// it when the rows arrive. The status string must match the one sent in the
				// request.
				adapter = new WorkorderReportAdapter(WorkorderReportActivity.this,
						WorkorderReportActivity.this.getLayoutInflater(), allMembers, 1, "unapproved");
			    CallExternalDataUrls.getWorkorderReport(WorkorderReportActivity.this,WorkorderReportActivity.this,  "unapproved");
			}
	    });

	    Button unFinBtn = (Button) findViewById(R.id.unfinished);
	    unFinBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				adapter = new WorkorderReportAdapter(WorkorderReportActivity.this,
						WorkorderReportActivity.this.getLayoutInflater(), allMembers, 1, "unfinished");
			    CallExternalDataUrls.getWorkorderReport(WorkorderReportActivity.this,WorkorderReportActivity.this,  "unfinished");
			    finish();
			}
	    });

	    Button unBilledBtn = (Button) findViewById(R.id.unbilled);
	    unBilledBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				adapter = new WorkorderReportAdapter(WorkorderReportActivity.this,
						WorkorderReportActivity.this.getLayoutInflater(), allMembers, 1, "unbilled");
			    CallExternalDataUrls.getWorkorderReport(WorkorderReportActivity.this,WorkorderReportActivity.this,  "unbilled");
			    finish();
			}
	    });

	    Button billedBtn = (Button) findViewById(R.id.billed);
	    billedBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				adapter = new WorkorderReportAdapter(WorkorderReportActivity.this,
						WorkorderReportActivity.this.getLayoutInflater(), allMembers, 1, "billed");
			    CallExternalDataUrls.getWorkorderReport(WorkorderReportActivity.this,WorkorderReportActivity.this,  "billed");
			    finish();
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
	 * Replaces the held rows and attaches the adapter prepared by the most recently pressed status
	 * button.
	 */
	public void onReceivedArrayList(ArrayList result) {
		allMembers = result;
		listView.setAdapter(adapter);
	}


	/**
	 * Returns the row's mon and col1 values to the caller and closes this screen.
	 */
	public void itemSelected(WorkorderReport workorderReport) {
		Intent localIntent = new Intent();
		localIntent.putExtra("mon", workorderReport.mon);
		localIntent.putExtra("col1", workorderReport.col1);
		setResult(RESULT_OK, localIntent);
		finish();
	}

}
