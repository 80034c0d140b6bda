/*
 * Lets the user pick one chemical and returns it to the screen that opened it. onCreate requests
 * the chemical list from the external source and gives this activity as the receiver. When the
 * list arrives it is shown through a ChemicalAdapter. itemSelected sends back the chosen
 * chemical's id and name as RESULT_OK extras and closes. The done button closes without a result.
 */
package com.Dalvanex.app.modules.property;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.Dalvanex.app.R;
import com.Dalvanex.app.library.adapters.ChemicalAdapter;
import com.Dalvanex.app.library.database.CallExternalDataUrls;
import com.Dalvanex.app.library.database.handlers.ChemicalUsageHandler;
import com.Dalvanex.app.library.database.models.Chemical;
import com.Dalvanex.app.library.interfaces.AsyncArrayListReceiver;
import com.Dalvanex.app.modules.routing.BaseRoutingActivity;

import java.util.ArrayList;

public class ChooseChemicalActivity extends BaseRoutingActivity implements AsyncArrayListReceiver {
    Button doneButton;
	Button addButton;
	ListView listView;
    ChemicalAdapter adapter;
	ChemicalUsageHandler db;
    ArrayList<Chemical> allChemicals = new ArrayList<Chemical>();
	String propertyid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chemical_choose);

		doneButton = (Button) findViewById(R.id.done_list);

		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Finishing without setResult reports RESULT_CANCELED to the caller, so it keeps
				// its previous choice.
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.chemical_usage_list);
		// This handler is created here, but nothing else in this class uses it.
		db = new ChemicalUsageHandler(this);

        // The chemical list arrives in onReceivedArrayList
        CallExternalDataUrls.getChemicals(this, this);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

    @Override
    public void onReceivedArrayList(ArrayList arrList) {
        // The received list replaces the current one wholesale; the adapter is rebuilt each time
        // rather than updated.
        allChemicals = arrList;
        // The class name string is passed as a tag to the adapter.
        adapter = new ChemicalAdapter(this, getLayoutInflater(), allChemicals, "ChooseChemicalActivity");
        listView.setAdapter(adapter);
    }

    public void itemSelected(Chemical chem) {
        Intent intent = new Intent();
        // The extra keys must match the ones AddChemicalActivity reads in onActivityResult.
        intent.putExtra("selectedChemicalId", chem.getId());
        intent.putExtra("selectedChemicalName", chem.name);

        setResult(RESULT_OK, intent);
        finish();
    }
}
