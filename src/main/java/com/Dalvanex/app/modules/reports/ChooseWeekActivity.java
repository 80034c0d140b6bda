/*
 * Lets the user choose this week or last week and sends the choice back to the calling activity.
 * Each button returns RESULT_OK with a "weekChoice" extra of "thisWeek" or "lastWeek" and closes
 * the screen. If the user leaves without pressing either button, the caller gets no data.
 */
package com.Dalvanex.app.modules.reports;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.Dalvanex.app.R;

public class ChooseWeekActivity extends Activity {


	Button thisWeekBtn;
	Button lastWeekBtn;
	

	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_choose_week);	
		
		thisWeekBtn = (Button) findViewById(R.id.reportThisWeek);
	    thisWeekBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent data = new Intent();
				data.putExtra("weekChoice", "thisWeek");
			    // The result is set before finish so that it is delivered with the closing
			    // activity.
			    setResult(RESULT_OK, data);
			    finish();
			}
	    });
		
		lastWeekBtn = (Button) findViewById(R.id.reportLastWeek);
	    lastWeekBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent data = new Intent();
				data.putExtra("weekChoice", "lastWeek");
			    setResult(RESULT_OK, data);
			    finish();
			}
	    });
	}

}
