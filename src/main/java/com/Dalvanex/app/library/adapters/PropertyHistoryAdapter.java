/*
 * Feeds a list view with one row per property history record, showing its date, the service, the
 * budget and actual hours, and the difference between them. The constructor copies the given
 * records into two lists. The getCount, getItem and getView methods all read the visible list, so
 * rows match that list by position. Rows are recycled through a ViewHolder kept in the row's tag,
 * and the difference cell is recolored on each bind depending on whether its text holds a minus
 * sign.
 */
package com.Dalvanex.app.library.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Dalvanex.app.R;
import com.Dalvanex.app.library.database.models.PropertyHistoryItem;

import java.util.ArrayList;

public class PropertyHistoryAdapter extends BaseAdapter {

    /**
     * Both lists start as fresh copies of the constructor's array, so adding to or removing from
     * the caller's list afterwards does not change what the adapter shows.
     */
    ArrayList<PropertyHistoryItem> allPropertyHistoryItemsList = new ArrayList<PropertyHistoryItem>();
    ArrayList <PropertyHistoryItem> visiblePropertyHistoryItemsList = new ArrayList <PropertyHistoryItem>();
    Context context;
    String sourceActivity;
    LayoutInflater inflater;

    public PropertyHistoryAdapter(Context context, LayoutInflater inflater, ArrayList<PropertyHistoryItem> historyArray, String sourceActivity) {
        this.context = context;
        this.inflater = inflater;
        this.visiblePropertyHistoryItemsList.addAll(historyArray);
        this.allPropertyHistoryItemsList.addAll(historyArray);
        this.sourceActivity = sourceActivity;
    }

    @Override
    public int getCount() {
        return visiblePropertyHistoryItemsList.size();
    }

    @Override
    public Object getItem(int position) {
        return visiblePropertyHistoryItemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so the same id names a different record whenever the
        // visible list changes.
        return position;
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        PropertyHistoryAdapter.ViewHolder viewHolder;
        // Only a freshly inflated row looks up its text views; a recycled row reuses the holder
        // stored in its tag, which is why the tag is set before the new row is returned.
        if (rowView == null) {
            // Get a new instance of the row layout view
            rowView = inflater.inflate(R.layout.list_item_property_history, parent, false);

            // Hold the view objects in an object,
            // so they don't need to be re-fetched
            viewHolder = new PropertyHistoryAdapter.ViewHolder();
            viewHolder.week = (TextView) rowView.findViewById(R.id.week);
            viewHolder.service = (TextView) rowView.findViewById(R.id.service_name);
            viewHolder.budget = (TextView) rowView.findViewById(R.id.budget);
            viewHolder.actual = (TextView) rowView.findViewById(R.id.actual);
            viewHolder.diff = (TextView) rowView.findViewById(R.id.diff);

            rowView.setTag(viewHolder);
        } else {
            // View hasn't changed, so get the row layout view ViewHolder object
            viewHolder = (PropertyHistoryAdapter.ViewHolder) rowView.getTag();
        }

        // The month, day and year are joined with hyphens exactly as stored, in that order, with
        // no padding or reformatting.
        viewHolder.week.setText(visiblePropertyHistoryItemsList.get(position).month + "-" + visiblePropertyHistoryItemsList.get(position).day + "-" + visiblePropertyHistoryItemsList.get(position).year);
        viewHolder.service.setText(visiblePropertyHistoryItemsList.get(position).serviceId);
        viewHolder.budget.setText(visiblePropertyHistoryItemsList.get(position).budgetHrs);
        viewHolder.actual.setText(visiblePropertyHistoryItemsList.get(position).actualHrs);

        String diff = visiblePropertyHistoryItemsList.get(position).diff;
        viewHolder.diff.setText(diff);

        // Any minus in the text, such as "-1.5", gives white on dark red; anything else, such as
        // "0" or "2.0", gives black on white. Both branches set both colors because a recycled row
        // still carries the previous row's colors.
        if (diff.contains("-")) {
            viewHolder.diff.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.diff.setBackgroundColor(Color.parseColor("#A31818"));
        } else {
            viewHolder.diff.setTextColor(Color.parseColor("#000000"));
            viewHolder.diff.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        return rowView;
    }

    class ViewHolder {
        public TextView week;
        public TextView service;
        public TextView budget;
        public TextView actual;
        public TextView diff;
    }
}
