/*
 * Feeds a list view with one row per crew's weekly progress, drawing a two-part bar whose parts
 * are sized by layout weight: used hours against the hours available up to now. The getView method
 * parses both hour strings as floats and derives the bar weights and a percentage from them. It
 * then writes a label and a colored percentage cell. A zero available figure is checked last and
 * overrides the earlier weights, text and color. Rows are recycled through a ViewHolder kept in
 * the row's tag, and every bound value is set again on each call.
 */
package com.Dalvanex.app.library.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Dalvanex.app.R;
import com.Dalvanex.app.library.database.models.PropertyWeeklyProgressItem;

import java.util.ArrayList;

public class PropertyWeekProgressAdapter extends BaseAdapter {

    ArrayList <PropertyWeeklyProgressItem> allPropertyWeeklyProgressList = new ArrayList <PropertyWeeklyProgressItem>();
    ArrayList <PropertyWeeklyProgressItem> visiblePropertyWeeklyProgressList = new ArrayList <PropertyWeeklyProgressItem>();
    Context context;
    String sourceActivity;
    LayoutInflater inflater;

    public PropertyWeekProgressAdapter(Context context, LayoutInflater inflater, ArrayList<PropertyWeeklyProgressItem> progressArray, String sourceActivity) {
        this.context = context;
        this.inflater = inflater;
        this.visiblePropertyWeeklyProgressList.addAll(progressArray);
        this.allPropertyWeeklyProgressList.addAll(progressArray);
        this.sourceActivity = sourceActivity;
    }

    @Override
    public int getCount() {
        return visiblePropertyWeeklyProgressList.size();
    }

    @Override
    public Object getItem(int position) {
        return visiblePropertyWeeklyProgressList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        if (rowView == null) {
            // Get a new instance of the row layout view
            rowView = inflater.inflate(R.layout.list_item_property_weekly_progress, parent, false);

            // Hold the view objects in an object,
            // so they don't need to be re-fetched
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.crewName = (TextView) rowView.findViewById(R.id.bvaName);
            viewHolder.actualHrs = (TextView) rowView.findViewById(R.id.actualHrs);
            viewHolder.upToNow = (TextView) rowView.findViewById(R.id.upToNow);
            viewHolder.actualHrsLabel = (TextView) rowView.findViewById(R.id.actualHrsLabel);
            rowView.setTag(viewHolder);
        }
        // A recycled row is filled anew with this position's crew.
        ViewHolder viewHolder = (ViewHolder) rowView.getTag();

        viewHolder.crewName.setText(visiblePropertyWeeklyProgressList.get(position).crewName);

        // Both values start at zero, so a string that Float.parseFloat rejects leaves the zero in
        // place; the empty catch blocks rely on this.
        Float upToNowFloat = 0.0f;
        Float actualHrsFloat = 0.0f;
        Float actualHrsDisplayPct;

        try {
            upToNowFloat = Float.parseFloat(visiblePropertyWeeklyProgressList.get(position).upToNow);
        } catch (NumberFormatException nfe) {
        }

        try {
            actualHrsFloat = Float.parseFloat(visiblePropertyWeeklyProgressList.get(position).actualHrs);
        } catch (NumberFormatException nfe) {
        }

        // once actual passes upToNow, the remaining bar gets no weight
        Float upToNowWeight = 1-actualHrsFloat/upToNowFloat;

        // Over budget, for example 50 used of 40 available, gives 1 - 1.25 = -0.25, so the
        // remaining part gets no width. With 0 available and some hours used, the float ratio is
        // infinite and this also clamps. With both at 0 the ratio is NaN, which the zero-budget
        // block below replaces.
        if (1-actualHrsFloat/upToNowFloat < 0) {
            upToNowWeight = 0.000f;
        }

        // Keeps one decimal: 37.46 becomes 374.6, rounds to 375, then divides back to 37.5.
        float upToNowRounded = (float) Math.round(upToNowFloat * 10) / 10;

        LinearLayout.LayoutParams upToNowParams =
                (LinearLayout.LayoutParams) viewHolder.upToNow.getLayoutParams();
        upToNowParams.weight = upToNowWeight;
        viewHolder.upToNow.setLayoutParams(upToNowParams);

        // total hours displayed
        Float actualRoundedHrs = actualHrsFloat;

        // Under budget, 30 of 40 gives a used weight of 0.75 against the remaining 0.25 and shows
        // 75.0%. Over budget, 50 of 40 gives a weight of 100 against 0, so the bar is full, while
        // the text still shows the true 125.0%.
        if (1-actualHrsFloat/upToNowFloat < 0) {
            actualHrsFloat = 100.0f;
            actualHrsDisplayPct = actualRoundedHrs/upToNowFloat*100;
        } else {
            actualHrsFloat = actualHrsFloat/upToNowFloat;
            actualHrsDisplayPct = 100*actualHrsFloat;
        }

        float actualHrsDisplayPctRounded = (float) Math.round(actualHrsDisplayPct * 10) / 10;
        LinearLayout.LayoutParams actualHrsParams =
                (LinearLayout.LayoutParams) viewHolder.actualHrs.getLayoutParams();
        actualHrsParams.weight = actualHrsFloat;
        viewHolder.actualHrsLabel.setText("Used " + actualRoundedHrs.toString() + " of " + upToNowRounded + " available hrs this week.");
        viewHolder.actualHrs.setText(actualHrsDisplayPctRounded + "%");

        // Tested on the copy because actualHrsFloat now holds the weight: over budget turns the
        // cell dark red, and otherwise it gets the other color.
        if (1-actualRoundedHrs/upToNowFloat < 0) {
            viewHolder.actualHrs.setBackgroundColor(Color.parseColor("#990000"));
        } else {
            viewHolder.actualHrs.setBackgroundColor(Color.parseColor("#907612"));
        }

        // No hours available: the used bar fills the row in red, as in the budget report.
        if (upToNowFloat == 0) {
            // Runs after the normal path, so its weights, text and color replace whatever the
            // division by zero produced above.
            upToNowParams.weight = 0;
            actualHrsParams.weight = 100;
            viewHolder.actualHrs.setText("NO BUDGET");
            viewHolder.actualHrs.setBackgroundColor(Color.parseColor("#990000"));
        }

        // Applied after the zero-budget check, so whichever weight was chosen for the used part is
        // the one set on the view.
        viewHolder.actualHrs.setLayoutParams(actualHrsParams);

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View rowView) {
            }
        });
        return rowView;
    }

    class ViewHolder {
        public TextView crewName;
        public TextView actualHrs;
        public TextView upToNow;
        public TextView actualHrsLabel;
    }
}
