/*
 * Shows the budget-versus-actual report for a single crew. onCreate takes the crew id from the
 * launching intent and the week from the "reportWeek" preference that CompanyBudgetVsActual
 * stores, then requests the crew report with this activity as the receiver. onReceivedArrayList
 * splits off the first row for the header and the bar, in the same three cases as the company
 * screen, and lists the rest. itemSelected sends a row's id and week back as a result and closes.
 */
package com.Dalvanex.app.modules.reports;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Dalvanex.app.R;
import com.Dalvanex.app.library.adapters.CrewBvaAdapter;
import com.Dalvanex.app.library.database.CallExternalDataUrls;
import com.Dalvanex.app.library.database.models.CrewBVAReport;
import com.Dalvanex.app.library.interfaces.AsyncArrayListReceiver;
import com.Dalvanex.app.library.utilities.PreferenceHelper;

import java.util.ArrayList;

public class CrewBudgetVsActual extends Activity implements AsyncArrayListReceiver {

	TextView overAllInfo;
    ListView listView; 
    CrewBvaAdapter adapter;
    LinearLayout usedPercentGrand;
    LinearLayout leftOverPercentGrand;
    TextView usedPercentGrandText; 

    ArrayList<CrewBVAReport> allData = new ArrayList<CrewBVAReport>();
	Button backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crew_bva);
		
		overAllInfo = (TextView) findViewById(R.id.overAllInfo);

		listView   = (ListView) findViewById(R.id.crew_bva_list);
		
	    Intent i = getIntent();
	    String crewId = i.getStringExtra("crewId");
		// Read from the intent, but the request below uses the stored "reportWeek" value.
		String week = i.getStringExtra("week");
	    
	    backBtn = (Button) findViewById(R.id.backBtn);
	    backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
	    });
	    
		// This is the date that the company screen last requested, either yesterday or the day one
		// week earlier.
		String theWeek = PreferenceHelper.GetString(this, "reportWeek");
	    CallExternalDataUrls.getCrewWeekToDateReport(this, this, crewId, theWeek);
	}

	@Override
	public void onReceivedArrayList(ArrayList result) {
		allData = result;
		
		// The first row holds the crew totals; the result must contain at least one row, and that
		// row is removed before the list is built.
		CrewBVAReport crewData = allData.get(0);
		overAllInfo.setText(crewData.bvaName+ "\n Week To:"+ crewData.week + "\n"+ crewData.actualTot +
				" of "+ crewData.budgetTot + " hrs used");
		
		allData.remove(0);
		

			this.usedPercentGrand = (LinearLayout)findViewById(R.id.usedPercentGrand);
			this.usedPercentGrandText = (TextView)findViewById(R.id.usedPercentGrandText);
			this.leftOverPercentGrand = (LinearLayout)findViewById(R.id.leftOverPercentGrand);

			Float pcompare = Float.parseFloat(crewData.percent);
			Float bcompare = Float.parseFloat(crewData.budgetTot);

			
			int red = Color.parseColor("#990000");
			int green = Color.parseColor("#008000");
			
			// A zero budget or a percent over 100 fills the bar in red; otherwise a green bar
			// shows the share used.
			if (bcompare == 0) {
				this.usedPercentGrand.setBackgroundColor(red);
				this.usedPercentGrandText.setText("NO BUDGET");
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)this.usedPercentGrand.getLayoutParams();
			      lp.weight=100;
			      this.usedPercentGrand.setLayoutParams(lp);

			      lp = (LinearLayout.LayoutParams)this.leftOverPercentGrand.getLayoutParams();
			      lp.weight=0;
			      this.leftOverPercentGrand.setLayoutParams(lp);
			    
			}else if (pcompare > 100) {
			    this.usedPercentGrand.setBackgroundColor(red);
				this.usedPercentGrandText.setText(crewData.percent+ "%");
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)this.usedPercentGrand.getLayoutParams();
			      lp.weight=100;
			      this.usedPercentGrand.setLayoutParams(lp);

			      lp = (LinearLayout.LayoutParams)this.leftOverPercentGrand.getLayoutParams();
			      lp.weight=0;
			      this.leftOverPercentGrand.setLayoutParams(lp);
				
			} else {
				this.usedPercentGrand.setBackgroundColor(green);
				this.usedPercentGrandText.setText(crewData.percent+ "%");
				
			    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)this.usedPercentGrand.getLayoutParams();
			      lp.weight=Float.parseFloat(crewData.percent);
			      this.usedPercentGrand.setLayoutParams(lp);
	
			      lp = (LinearLayout.LayoutParams)this.leftOverPercentGrand.getLayoutParams();
			      // For example, 80 percent gives the used part a weight of 80 and the leftover
			      // part 20.
			      lp.weight=100-Float.parseFloat(crewData.percent);
			      this.leftOverPercentGrand.setLayoutParams(lp);
				
			}
			
			
		// The "crew" tag tells the shared adapter which screen it serves.
		adapter = new CrewBvaAdapter(this,this.getLayoutInflater(), allData, "crew");
		listView.setAdapter(adapter);
		
	}

	
	/**
	 * Sends the row's "crewId" and "week" back to the caller with RESULT_OK and closes this
	 * screen.
	 */
	public void itemSelected(CrewBVAReport crewBVAReport) {
		Intent data = new Intent();
		data.putExtra("crewId", crewBVAReport.bvaItemId);
		data.putExtra("week", crewBVAReport.week);
		setResult(RESULT_OK, data);
		finish();
	}

	
}
