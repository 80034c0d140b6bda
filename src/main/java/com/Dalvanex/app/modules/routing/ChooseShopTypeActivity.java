/*
 * Each of the three shop buttons stores a fixed shop entry as the last selected property through
 * PropertyInfoDatabaseHandler, then opens AdjustShopCrewActivity and closes this screen. The three
 * entries differ only in their label and code strings, so the next screens see which kind of shop
 * time was chosen.
 */
package com.Dalvanex.app.modules.routing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.Dalvanex.app.R;
import com.Dalvanex.app.library.database.handlers.PropertyInfoDatabaseHandler;
import com.Dalvanex.app.library.database.models.PropertyInRoute;

public class ChooseShopTypeActivity extends BaseRoutingActivity {

	String email;
	String password;
	Boolean autoLogin = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_shop_type);
		
		
		// The three listeners run the same steps (save entry, open crew screen, finish), so any
		// change to that flow has to be repeated in all three.
		ImageButton shop_prep = (ImageButton)findViewById(R.id.shop_prep);
		shop_prep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// A fresh handler is built on each tap rather than kept as a field; the entry is
            	// saved before the next screen starts.
            	PropertyInfoDatabaseHandler db = new PropertyInfoDatabaseHandler(ChooseShopTypeActivity.this);
            	PropertyInRoute propertyInRoute = new PropertyInRoute("Prep at Shop","0","Prep at Shop","shopprp","shopprp","shopprp","all");
        		// Add the last selected property
            	db.addProperty(propertyInRoute);
            	startActivity(new Intent(ChooseShopTypeActivity.this, AdjustShopCrewActivity.class));
            	// Finishing removes this screen from the back stack, so pressing Back on the crew
            	// screen does not return here, where a second tap would save another entry.
            	finish();
            }
        });
		
		ImageButton shop_rain = (ImageButton)findViewById(R.id.shop_rain);
		shop_rain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	PropertyInfoDatabaseHandler db = new PropertyInfoDatabaseHandler(ChooseShopTypeActivity.this);
            	PropertyInRoute propertyInRoute = new PropertyInRoute("Shop Rain - Clean","0", "Shop Rain - Clean","shop","shop","shop","all");
        		// Add the last selected property
            	db.addProperty(propertyInRoute);
            	startActivity(new Intent(ChooseShopTypeActivity.this, AdjustShopCrewActivity.class));
            	finish();
            }
        });
		
		ImageButton shop_mechanic = (ImageButton)findViewById(R.id.shop_mechanic);
		shop_mechanic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	PropertyInfoDatabaseHandler db = new PropertyInfoDatabaseHandler(ChooseShopTypeActivity.this);
            	PropertyInRoute propertyInRoute = new PropertyInRoute("Shop Mechanic","0","Shop Mechanic","mech","mech","mech","all");
        		// Add the last selected property
            	db.addProperty(propertyInRoute);
            	startActivity(new Intent(ChooseShopTypeActivity.this, AdjustShopCrewActivity.class));
            	finish();
            }
        });
		
	}

}
