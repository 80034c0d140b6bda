/*
 * Shows a searchable list of workorders and opens the tapped one in the hosting
 * WorkorderListWithEditActivity. The constructor copies the workorders into a full list and a
 * visible list, and filter rebuilds the visible one from the full one. The getCount, getItem,
 * getView and showWorkorder methods all read the visible list, so a tapped position resolves to
 * the workorder on screen. Rows use the same layout and fields as the plain workorder list: the
 * property, the name and esname on two lines, the assignee and the due date. Its filter also
 * searches billing notes, and the context must be a WorkorderListWithEditActivity, because the
 * click handler and showWorkorder cast it.
 */
package com.Dalvanex.app.library.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Dalvanex.app.R;
import com.Dalvanex.app.library.database.models.Workorder;
import com.Dalvanex.app.modules.workorder.WorkorderListWithEditActivity;

import java.util.ArrayList;
import java.util.Locale;

public class WorkorderListWithEditAdapter extends BaseAdapter {

    private final String LOG_TAG = WorkorderListWithEditAdapter.class.getSimpleName();

    ArrayList<Workorder> allWorkordersList = new ArrayList<Workorder>();
    ArrayList <Workorder> visibleWorkordersList = new ArrayList <Workorder>();
    Context context;
    String sourceActivity;
    LayoutInflater inflater;

    public WorkorderListWithEditAdapter(Context context, LayoutInflater inflater, ArrayList<Workorder> workorderArray, String sourceActivity) {
        this.context = context;
        this.inflater = inflater;
        this.visibleWorkordersList.addAll(workorderArray);
        this.allWorkordersList.addAll(workorderArray);
        this.sourceActivity = sourceActivity;
    }

    @Override
    public int getCount() {
        return visibleWorkordersList.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleWorkordersList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the visible list, so they shift whenever filter changes it.
        return position;
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (rowView == null) {
            // Get a new instance of the row layout view
            rowView = inflater.inflate(R.layout.list_item_workorder, parent, false);

            // Hold the view objects in an object,
            // so they don't need to be re-fetched
            viewHolder = new ViewHolder();
            viewHolder.propertyName = (TextView) rowView.findViewById(R.id.property_name);
            viewHolder.workTitle = (TextView) rowView.findViewById(R.id.work_title);
            viewHolder.assignedToName = (TextView) rowView.findViewById(R.id.assigned_to_name);
            viewHolder.assignedDate = (TextView) rowView.findViewById(R.id.assigned_date);

            rowView.setTag(viewHolder);

        }
        else {

            viewHolder = (ViewHolder) rowView.getTag();
        }

        // The listener is replaced on every bind, so a recycled row opens the workorder at its new
        // position. The workorder is shown first and the keyboard is hidden afterwards.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View rowView) {
                showWorkorder(position);
                WorkorderListWithEditActivity rootActivity = (WorkorderListWithEditActivity) context;
                rootActivity.hideKeyboard();
            }
        });

        viewHolder.propertyName.setText(visibleWorkordersList.get(position).property_name);
        // The two names are separated by the platform line separator, putting each on its own line
        // in the title.
        viewHolder.workTitle.setText(visibleWorkordersList.get(position).name + System.getProperty("line.separator") +  visibleWorkordersList.get(position).esname);
        viewHolder.assignedToName.setText(visibleWorkordersList.get(position).assigned_to_name);
        viewHolder.assignedDate.setText(visibleWorkordersList.get(position).due_date);
        return rowView;
    }

    /**
     * Logs the workorder at verbose level under LOG_TAG, then hands the object from the visible
     * list to viewWorkorder.
     */
    void showWorkorder(int position) {
        WorkorderListWithEditActivity parentActivity = (WorkorderListWithEditActivity) context;
        Workorder workorder = visibleWorkordersList.get(position);
        Log.v(LOG_TAG, workorder.toString());
        parentActivity.viewWorkorder(workorder);
    }

    /**
     * Keeps each workorder whose listed text fields contain the query as a substring, compared
     * case-insensitively in the device locale. The else-if chain stops at the first match, so a
     * workorder whose name and billing notes both contain the query is added once. An empty query
     * brings back every workorder, and notifyDataSetChanged then redraws the rows from the rebuilt
     * list.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        visibleWorkordersList.clear();
        if (charText.length() == 0) {
            visibleWorkordersList.addAll(allWorkordersList);
        } else {
            for (Workorder workorder : allWorkordersList) {
                if (workorder.name.toLowerCase(Locale.getDefault()).contains(charText)) {
                    visibleWorkordersList.add(workorder);
                } else if (workorder.property_name.toLowerCase(Locale.getDefault()).contains(charText)) {
                    visibleWorkordersList.add(workorder);
                } else if (workorder.assigned_to_name.toLowerCase(Locale.getDefault()).contains(charText)) {
                    visibleWorkordersList.add(workorder);
                } else if (workorder.due_date.toLowerCase(Locale.getDefault()).contains(charText)) {
                    visibleWorkordersList.add(workorder);
                } else if (workorder.comment.toLowerCase(Locale.getDefault()).contains(charText)) {
                    visibleWorkordersList.add(workorder);
                } else if (workorder.escomment.toLowerCase(Locale.getDefault()).contains(charText)) {
                    visibleWorkordersList.add(workorder);
                } else if (workorder.name.toLowerCase(Locale.getDefault()).contains(charText)) {
                    visibleWorkordersList.add(workorder);
                } else if (workorder.esname.toLowerCase(Locale.getDefault()).contains(charText)) {
                    visibleWorkordersList.add(workorder);
                } else if (workorder.billing_notes.toLowerCase(Locale.getDefault()).contains(charText)) {
                    visibleWorkordersList.add(workorder);
                }
            }
        }
        notifyDataSetChanged();
    }

    class ViewHolder {
        public TextView propertyName;
        public TextView workTitle;
        public TextView assignedToName;
        public TextView assignedDate;
        public TextView createdByName;
        public TextView createdDate;
        public TextView billing_notes;
        public TextView billing_amount;
    }
}
