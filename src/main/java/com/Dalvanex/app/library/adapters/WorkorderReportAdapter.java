/*
 * Feeds an AdapterView with rows built from a list of WorkorderReport items, putting each item's
 * mon and col1 values into an inflated row layout. The constructor copies the given items into two
 * lists, and every count, item and view call reads only visibleList. Row views are recycled
 * through a ViewHolder kept in each view's tag, so the findViewById lookups run once per inflated
 * row.
 */
package com.Dalvanex.app.library.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Dalvanex.app.R;
import com.Dalvanex.app.library.database.models.WorkorderReport;

import java.util.ArrayList;

public class WorkorderReportAdapter extends BaseAdapter {

    /**
     * Both lists start with the same entries from the constructor; the adapter's own methods read
     * only visibleList.
     */
    ArrayList<WorkorderReport> allList = new ArrayList<WorkorderReport>();
    ArrayList<WorkorderReport> visibleList = new ArrayList<WorkorderReport>();
    Context context;
    LayoutInflater inflater;
    Integer numCols;
    String name;

    /**
     * Holds the five TextViews of one row so that a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        public TextView mon;
        public TextView col1;
        public TextView col2;
        public TextView col3;
        public TextView col4;
    }

    /**
     * addAll puts the entries into lists owned by this adapter, so adding to or removing from the
     * caller's list afterwards does not change the rows shown.
     */
    public WorkorderReportAdapter(Context context, LayoutInflater inflater, ArrayList<WorkorderReport> workorderReport, Integer numCols, String name) {
        this.context = context;
        this.inflater = inflater;
        this.visibleList.addAll(workorderReport);
        this.allList.addAll(workorderReport);
        this.numCols = numCols;
        this.name = name;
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
        // The id is just the position, so it follows the row's place in visibleList rather than
        // the item itself.
        return position;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        ViewHolder holder;
        // A null convertview means there is no row to recycle, so one is inflated with
        // attachToRoot false and its holder is stored in the tag for later reuse.
        if (convertview == null) {
            convertview = inflater.inflate(R.layout.list_item_workorder_simple, parent, false);
            holder = new ViewHolder();
            holder.mon = (TextView) convertview.findViewById(R.id.mon);
            holder.col1 = (TextView) convertview.findViewById(R.id.col1);
            holder.col2 = (TextView) convertview.findViewById(R.id.col2);
            holder.col3 = (TextView) convertview.findViewById(R.id.col3);
            holder.col4 = (TextView) convertview.findViewById(R.id.col4);
            convertview.setTag(holder);
        } else {
            holder = (ViewHolder) convertview.getTag();
        }
        holder.mon.setText(visibleList.get(position).mon);
        holder.col1.setText(visibleList.get(position).col1);
        // With one column, col2 to col4 are hidden, leaving mon and col1 as the only visible text.
        if (numCols == 1) {
            holder.col2.setVisibility(View.GONE);
            holder.col3.setVisibility(View.GONE);
            holder.col4.setVisibility(View.GONE);
        }
            return convertview;
    }
}
