package com.Dalvanex.app.modules.reports;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Dalvanex.app.R;

/**
 * Report menu. Its entries come from reportNames.
 */
public class ReportActivity extends Activity {

	String reportNames[] = { "Crew Budget Vs Actual", "Work Order Report"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_home);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.list_item_reports, reportNames);

		ListView listView = (ListView) findViewById(R.id.mobile_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// This cast requires the root view of list_item_reports to be a TextView.
				String reportName = ((TextView) view).getText().toString();
				Toast.makeText(getBaseContext(), reportName, Toast.LENGTH_LONG)
						.show();
				itemSelected(reportName);
			}
		});
	}

	public void itemSelected(String reportName) {
		// Dispatch is by displayed label, so each label here must match an entry in reportNames
		// exactly. "Crew Budget Vs Actual" opens the company screen, and crews are picked from
		// there.
		if (reportName.equals("Crew Budget Vs Actual")) {
			Intent i = new Intent(this, CompanyBudgetVsActual.class);
			startActivity(i);
		}
		if (reportName.equals("Work Order Report")) {
			Intent i = new Intent(this, WorkorderReportActivity.class);
			startActivity(i);
		}
		if (reportName.equals("Enhancement Report")) {
		}
	}
	
	
}
