/*
 * Draws one row per crew budget-versus-actual report. Each row has a title, a line such as "30 of
 * 40 hrs used; Drive Time 5" built from the report's strings, and a two-part bar whose split comes
 * from LinearLayout weights. The bar's colour and split depend on the budget total and the used
 * percent, both parsed as floats from the report. A tap passes the report to the hosting activity,
 * which is CompanyBudgetVsActual when source is "company" and CrewBudgetVsActual otherwise.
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
import com.Dalvanex.app.library.database.models.CrewBVAReport;
import com.Dalvanex.app.modules.reports.CompanyBudgetVsActual;
import com.Dalvanex.app.modules.reports.CrewBudgetVsActual;

import java.util.ArrayList;

public class CrewBvaAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context context;
    String source;
    CrewBVAReport crewBVAReport;
    String name;
    ArrayList<CrewBVAReport> allList = new ArrayList<>();
    ArrayList<CrewBVAReport> visibleList = new ArrayList<>();


    public CrewBvaAdapter(Context context, LayoutInflater inflater, ArrayList<CrewBVAReport> reportArray, String source) {
        this.context = context;
        this.inflater = inflater;
        this.source = source;
        visibleList.addAll(reportArray);
        allList.addAll(reportArray);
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_crew_bva, parent, false);
            holder = new ViewHolder();
            holder.bvaName = (TextView) convertView.findViewById(R.id.bvaName);
            holder.bva = (TextView) convertView.findViewById(R.id.bva);
            holder.usedPercent = (LinearLayout) convertView.findViewById(R.id.usedPercent);
            holder.leftOverPercent = convertView.findViewById(R.id.leftOverPercent);
            holder.percent = (TextView) convertView.findViewById(R.id.percent);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        final int index = position;
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                itemSelected(index);
            }
        });


        String bvaName = visibleList.get(position).bvaName;
        String budgetTot = visibleList.get(position).budgetTot;
        String actualTot = visibleList.get(position).actualTot;
        String bvaText = actualTot + " of " + budgetTot + " hrs used; Drive Time " + visibleList.get(position).driveTot;
        String percent = visibleList.get(position).percent;


        // Every branch below sets the colour, the percent text and both weights, because a
        // recycled row still carries the values of the row it showed before.
        holder.bvaName.setText(bvaName);
        holder.bva.setText(bvaText);



        // Both values are parsed before any branch runs, so percent and budgetTot must be numeric
        // text even for a row that ends up showing NO BUDGET. Float.parseFloat throws
        // NumberFormatException otherwise.
        Float pcompare = Float.parseFloat(percent);
        Float bcompare = Float.parseFloat(budgetTot);

        int red=Color.parseColor("#990000");
        int green=Color.parseColor("#008000");

        // The used bar fills the row when there is no budget or it is exceeded
        if (bcompare == 0) {
            // A zero budget takes precedence over the percent, whatever it holds, and replaces the
            // percentage text with NO BUDGET.
            holder.usedPercent.setBackgroundColor(red);
            holder.percent.setText("NO BUDGET");
            LinearLayout.LayoutParams up = (LinearLayout.LayoutParams) holder.usedPercent.getLayoutParams();
            up.weight = 100;
            holder.usedPercent.setLayoutParams(up);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.leftOverPercent.getLayoutParams();
            lp.weight = 0;
            holder.leftOverPercent.setLayoutParams(lp);

        } else if (pcompare > 100) {
            // Over budget, for example percent "130": the label still shows "130%", but the bar is
            // drawn full red with weights 100 and 0 instead of from the number itself.
            holder.usedPercent.setBackgroundColor(red);
            holder.percent.setText(percent + "%");
            LinearLayout.LayoutParams up = (LinearLayout.LayoutParams) holder.usedPercent.getLayoutParams();
            up.weight = 100;
            holder.usedPercent.setLayoutParams(up);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.leftOverPercent.getLayoutParams();
            lp.weight = 0;
            holder.leftOverPercent.setLayoutParams(lp);
        } else {
            // Within budget the two weights sum to 100, so the used part gets percent of the space
            // the weights share. For example, "40" gives weights 40 and 60 and a green bar
            // labelled "40%".
            holder.usedPercent.setBackgroundColor(green);
            holder.percent.setText(percent + "%");
            LinearLayout.LayoutParams up = (LinearLayout.LayoutParams) holder.usedPercent.getLayoutParams();
            up.weight = Float.parseFloat(percent);
            holder.usedPercent.setLayoutParams(up);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.leftOverPercent.getLayoutParams();
            lp.weight = 100 - Float.parseFloat(percent);
            holder.leftOverPercent.setLayoutParams(lp);
        }
        return convertView;
    }

    void itemSelected(int position) {
        crewBVAReport = visibleList.get(position);
        // Any source other than "company" casts the context to CrewBudgetVsActual.
        if (source.equals("company")) {
            CompanyBudgetVsActual parentActivity = (CompanyBudgetVsActual) context;
            parentActivity.itemSelected(crewBVAReport);
        } else {
            CrewBudgetVsActual parentActivity = (CrewBudgetVsActual) context;
            parentActivity.itemSelected(crewBVAReport);
        }
    }

    class ViewHolder {

        public TextView bvaName;
        public TextView bva;
        public LinearLayout usedPercent;
        public TextView percent;
        public View leftOverPercent;

    }
}
