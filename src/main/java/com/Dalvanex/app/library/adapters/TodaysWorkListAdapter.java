/*
 * Binds each route stop's name and hour figures to a row and lets an unfinished stop launch the
 * drive screen. A stop with actual hours counts as done: its actual figure is colored against the
 * budget and the row ignores taps. A stop without actual hours gets a click listener that saves it
 * through PropertyInfoDatabaseHandler, records its routeId in preferences and opens DriveActivity.
 * The context must be an Activity, because startDriveTime casts it.
 */
package com.Dalvanex.app.library.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Dalvanex.app.R;
import com.Dalvanex.app.library.database.handlers.PropertyInfoDatabaseHandler;
import com.Dalvanex.app.library.database.models.PropertyInRoute;
import com.Dalvanex.app.library.utilities.PreferenceHelper;
import com.Dalvanex.app.modules.routing.DriveActivity;

import java.util.ArrayList;

/**
 * Lists today's route properties with their budget and actual hours.
 */
public class TodaysWorkListAdapter extends BaseAdapter {

    /**
     * Copied once in the constructor. There is no filter, so positions index this list directly.
     */
    ArrayList <PropertyInRoute> propertyList = new ArrayList <PropertyInRoute>();
    Context context;
    LayoutInflater inflater;

    public TodaysWorkListAdapter(Context context, LayoutInflater inflater, ArrayList<PropertyInRoute> propertyArray ) {
        this.context = context;
        this.inflater = inflater;
        this.propertyList.addAll(propertyArray);
    }

    @Override
    public int getCount() {
        return propertyList.size();
    }

    @Override
    public Object getItem(int position) {
        return propertyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (rowView == null) {
            // Get a new instance of the row layout view
            rowView = inflater.inflate(R.layout.list_item_todays_work, parent, false);

            // Hold the view objects in an object,
            // so they don't need to be re-fetched
            viewHolder = new ViewHolder();
            viewHolder.propertyName = (TextView) rowView.findViewById(R.id.property_name);
            viewHolder.budgetHrs = (TextView) rowView.findViewById(R.id.budget_hours);
            viewHolder.actualHrs = (TextView) rowView.findViewById(R.id.actual_hours);
            rowView.setTag(viewHolder);
        }
        else {
            // View hasn't changed, so get the row layout view ViewHolder object
            viewHolder = (ViewHolder) rowView.getTag();
        }

        viewHolder.propertyName.setText(propertyList.get(position).propertyName);
        viewHolder.budgetHrs.setText(propertyList.get(position).budgetHrs);
        viewHolder.actualHrs.setText(propertyList.get(position).actualHrs);

        String actualHrs = propertyList.get(position).actualHrs;
        String budgetHrs = propertyList.get(position).budgetHrs;

        // A null actual figure is what marks a stop as still open. When the figure is present,
        // both strings must parse as numbers, or parseDouble throws.
        if (actualHrs != null) {
            // A recycled row may still carry an open stop's listener.
            rowView.setOnClickListener(null);
            // Only strictly greater counts as over: 5.5 of 5.0 is red, while 5.0 of 5.0 stays
            // blue.
            if (Double.parseDouble(actualHrs) > Double.parseDouble(budgetHrs)) {
                viewHolder.actualHrs.setTextColor(Color.RED);
            } else {
                viewHolder.actualHrs.setTextColor(Color.BLUE);
            }
        } else {
            // The listener captures this position and is set again on each bind, so a tap starts
            // the stop that the row currently shows.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View rowView) {
                    startDriveTime(position);
                }
            });
        }
        return rowView;
    }

    /**
     * The stop is saved to the local property table first. Its routeId is then written under
     * currentIndexToPropertyList before DriveActivity is started.
     */
    void startDriveTime(int position) {
        PropertyInRoute propertyInRoute = propertyList.get(position);

        PropertyInfoDatabaseHandler propertyInfoDB = new PropertyInfoDatabaseHandler(context);
        propertyInfoDB.addProperty(propertyInRoute);

        Activity parentActivity = (Activity) context;
        Intent intent = new Intent(context, DriveActivity.class);
        PreferenceHelper.SetString(context, "currentIndexToPropertyList", propertyInRoute.routeId);

        // When the DriveActivityRunning preference reads "true", FLAG_ACTIVITY_REORDER_TO_FRONT
        // brings an existing DriveActivity forward instead of stacking a new one. The intent is
        // also set as the calling activity's own intent. Otherwise the start is plain.
        if (PreferenceHelper.GetString(context, "DriveActivityRunning").equals("true")){
            parentActivity.setIntent(intent);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        parentActivity.startActivity(intent);
    }

    class ViewHolder {
        public TextView propertyName;
        public TextView budgetHrs;
        public TextView actualHrs;
    }
}
