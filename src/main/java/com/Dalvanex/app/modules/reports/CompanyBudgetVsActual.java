/*
 * Shows a company-wide budget-versus-actual report, then lets the user switch weeks or drill into
 * one crew. onCreate reads "companyId" from preferences, formats yesterday's date, saves it as
 * "reportWeek" and requests the company report. ChooseWeekActivity returns a choice to
 * onActivityResult, which stores a new date and asks again. onReceivedArrayList uses the first
 * returned row for the header and the bar, and lists the other rows. itemSelected opens
 * CrewBudgetVsActual, which gets its week from the stored "reportWeek" preference.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class CompanyBudgetVsActual extends Activity implements AsyncArrayListReceiver {

	TextView overAllInfo;
    ListView listView; 
    CrewBvaAdapter adapter;
    LinearLayout usedPercentGrand;
    LinearLayout leftOverPercentGrand;
    TextView usedPercentGrandText;

    /**
     * Set once in onCreate and reused by onActivityResult; the pattern gives
     * month/day/four-digit-year strings.
     */
    SimpleDateFormat df;
	String formattedDate;
	
	ArrayList<CrewBVAReport> allData = new ArrayList<CrewBVAReport>();
	String company;

    Button weekBtn;
	Button backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_company_bva);
		
		overAllInfo = (TextView) findViewById(R.id.overAllInfo);

		listView   = (ListView) findViewById(R.id.crew_bva_list);
		
	    backBtn = (Button) findViewById(R.id.backBtn);
	    backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
	    });
	    
	    weekBtn = (Button) findViewById(R.id.weekBtn);
	    weekBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				weekChoice();
			}
	    });	    
	    
	    company = PreferenceHelper.GetString( this, "companyId");
		Calendar c = Calendar.getInstance();
		// The report date is the day before today, so "this week" covers up to yesterday.
		c.add(Calendar.DAY_OF_YEAR, -1);
	    df=new SimpleDateFormat("MM/dd/yyyy"); 
		formattedDate = df.format(c.getTime());        
	    
		//save this week
		
		PreferenceHelper.SetString(this, "reportWeek", formattedDate);
		// The "reportWeek" value written just before this is what CrewBudgetVsActual reads, so it
		// must be stored before a crew can be opened.
		PreferenceHelper.SetString(this, "weekChoice", "thisWeek");
		
	    CallExternalDataUrls.getCompanyWeekToDateReport(this, this, company, formattedDate);
	}

    
    public void weekChoice() {
		Intent i = new Intent(this, ChooseWeekActivity.class);
		// Request code 1 is the code onActivityResult checks before reading the week choice.
		startActivityForResult(i,1);
	}
    
	
	public void itemSelected(CrewBVAReport crewBVAReport) {
		Intent i = new Intent(this, CrewBudgetVsActual.class);
		// CrewBudgetVsActual reads "crewId" for its request, but it takes the week from the
		// "reportWeek" preference.
		i.putExtra("crewId", crewBVAReport.bvaItemId);
		i.putExtra("week", crewBVAReport.week);
		setResult(RESULT_OK, i);
		startActivity(i);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when the week chooser is left without a choice
		if (requestCode == 1 && data != null) {
			String weekChoice = data.getStringExtra("weekChoice");
			// Any value other than "thisWeek", including a missing extra, takes the else branch
			// and loads the earlier week.
			if ("thisWeek".equals(weekChoice)) {
				Calendar c = Calendar.getInstance();
				c.add(Calendar.DAY_OF_YEAR, -1);
				String formattedDate = df.format(c.getTime()); 				
				// Storing the new date keeps the crew drill-down on the same week as the company
				// view.
				PreferenceHelper.SetString(this, "reportWeek", formattedDate);
			    CallExternalDataUrls.getCompanyWeekToDateReport(this, this, company, formattedDate);
			}else {
				Calendar c = Calendar.getInstance();
				// Eight days back is yesterday moved one more week back, which is the same day in
				// the previous week.
				c.add(Calendar.DAY_OF_YEAR, -8);
				String formattedDate = df.format(c.getTime());
				PreferenceHelper.SetString(this, "reportWeek", formattedDate);
			    CallExternalDataUrls.getCompanyWeekToDateReport(this, this, company, formattedDate);
			}
		}

	}
	
	@Override
	public void onReceivedArrayList(ArrayList result) {
		allData = result;
		
		// The result must hold at least one row; the first is the company total, and it is removed
		// so that the list shows only the remaining rows.
		CrewBVAReport companydata = allData.get(0);
		overAllInfo.setText(companydata.bvaName+ "\n Week To:"+ companydata.week + "\n"+ companydata.actualTot +
				" of "+ companydata.budgetTot + " hrs used");
		
		allData.remove(0);
		

			this.usedPercentGrand = (LinearLayout)findViewById(R.id.usedPercentGrand);
			this.usedPercentGrandText = (TextView)findViewById(R.id.usedPercentGrandText);
			this.leftOverPercentGrand = (LinearLayout)findViewById(R.id.leftOverPercentGrand);

			// percent and budgetTot arrive as strings; a value that is not a number throws
			// NumberFormatException here.
			Float pcompare = Float.parseFloat(companydata.percent);
			Float bcompare = Float.parseFloat(companydata.budgetTot);

			
			int red = Color.parseColor("#990000");
			int green = Color.parseColor("#008000");
			
			// Three cases: a zero budget gives a full red bar labelled "NO BUDGET"; over 100
			// percent gives a full red bar with the percent shown; otherwise a green bar is sized
			// to the percent.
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
				this.usedPercentGrandText.setText(companydata.percent+ "%");
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)this.usedPercentGrand.getLayoutParams();
			      // The width is capped at 100 so the leftover weight never goes negative; for
			      // example, 130 percent gives weights 100 and 0.
			      lp.weight=100;
			      this.usedPercentGrand.setLayoutParams(lp);

			      lp = (LinearLayout.LayoutParams)this.leftOverPercentGrand.getLayoutParams();
			      lp.weight=0;
			      this.leftOverPercentGrand.setLayoutParams(lp);
				
			} else {
				this.usedPercentGrand.setBackgroundColor(green);
				this.usedPercentGrandText.setText(companydata.percent+ "%");
				
			    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)this.usedPercentGrand.getLayoutParams();
			      // The two weights add up to 100, so 62.5 percent gives the used part 62.5 and
			      // the leftover part 37.5 of the row.
			      lp.weight=Float.parseFloat(companydata.percent);
			      this.usedPercentGrand.setLayoutParams(lp);
	
			      lp = (LinearLayout.LayoutParams)this.leftOverPercentGrand.getLayoutParams();
			      lp.weight=100-Float.parseFloat(companydata.percent);
			      this.leftOverPercentGrand.setLayoutParams(lp);
				
			}
			
			
		// The "company" tag is passed to the adapter, which this screen shares with the crew
		// screen that passes "crew".
		adapter = new CrewBvaAdapter(this,this.getLayoutInflater(), allData, "company");
		listView.setAdapter(adapter);
		
	}
}
