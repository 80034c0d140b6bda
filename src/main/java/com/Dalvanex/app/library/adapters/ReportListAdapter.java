/*
 * Shows a searchable list of report names and hands the tapped name to the hosting ReportActivity.
 * The constructor copies the names into a full list and a visible list. The filter method rebuilds
 * the visible list from the full one, and every count, item and row lookup reads the visible list,
 * so taps resolve against what is on screen. The context passed in must be a ReportActivity,
 * because itemSelected casts it.
 */
package com.Dalvanex.app.library.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Dalvanex.app.R;
import com.Dalvanex.app.modules.reports.ReportActivity;

import java.util.ArrayList;
import java.util.Locale;

public class ReportListAdapter extends BaseAdapter {

    ArrayList<String> allList = new ArrayList<String>();
    ArrayList <String> visibleList = new ArrayList <String>();
    String sourceActivity;
    Context context;
    LayoutInflater inflater;

    public ReportListAdapter(Context context, LayoutInflater inflater, ArrayList<String> reportArray) {
        this.context = context;
        this.inflater = inflater;
        this.visibleList.addAll(reportArray);
        this.allList.addAll(reportArray);
    }

    @Override
    public int getCount() {
        return visibleList.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the visible list, so they shift each time filter rebuilds it.
        return position;
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (rowView == null) {
            // Get a new instance of the row layout view
            viewHolder = new ViewHolder();
            rowView = inflater.inflate(R.layout.list_item_reports, parent, false);
            viewHolder.reportName = (TextView) rowView.findViewById(R.id.label);

            rowView.setTag(viewHolder);
        } else {
            // View hasn't changed, so get the row layout view ViewHolder object
            viewHolder = (ViewHolder) rowView.getTag();
        }
        // Set on every call, so a recycled row opens the report it now shows.
        viewHolder.reportName.setOnClickListener(new View.OnClickListener() {

            public void onClick(View rowView) {
                itemSelected(position);
            }
        });
        viewHolder.reportName.setText(visibleList.get(position));
        return rowView;
    }

    /**
     * The name is looked up in the visible list at tap time, so after a filter the position maps
     * to the filtered entry. A context that is not a ReportActivity throws ClassCastException
     * here.
     */
    void itemSelected(int position) {
        String reportName = visibleList.get(position);
        ReportActivity parentActivity = (ReportActivity) context;
        parentActivity.itemSelected(reportName);
    }

    /**
     * Matches case-insensitively in the device locale, by substring: "sal" keeps "Weekly Sales"
     * and drops "Payroll". An empty query restores the full list, and notifyDataSetChanged then
     * redraws the rows from the rebuilt visible list.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        visibleList.clear();
        if (charText.length() == 0) {
            visibleList.addAll(allList);
        } else {
            for (String s : allList) {
                if (s.toLowerCase(Locale.getDefault()).contains(charText)) {
                    visibleList.add(s);
                }
            }
        }
        notifyDataSetChanged();
    }

    class ViewHolder {
        public TextView reportName;
    }
}
