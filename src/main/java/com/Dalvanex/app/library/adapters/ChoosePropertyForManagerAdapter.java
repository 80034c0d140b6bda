/*
 * Shows a searchable list of properties by name and hands the tapped one to whichever activity
 * opened the list, as named by the sourceActivity string. The constructor copies the given
 * properties into two lists. allPropertiesList keeps the full set, while visiblePropertiesList
 * holds what filter last matched and backs the count, the rows and the click positions. A tap runs
 * itemSelected with the row's position in the visible list. Except for the work order screen, the
 * property is passed to PropertyInfoDatabaseHandler.addProperty, and the context is then cast to
 * the activity type the string names.
 */
package com.Dalvanex.app.library.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Dalvanex.app.R;
import com.Dalvanex.app.library.database.handlers.PropertyInfoDatabaseHandler;
import com.Dalvanex.app.library.database.models.PropertyInRoute;
import com.Dalvanex.app.modules.property.PropertyListActivity;
import com.Dalvanex.app.modules.routing.ChoosePropertyActivity;
import com.Dalvanex.app.modules.workorder.WorkorderPropertyChoiceActivity;

import java.util.ArrayList;
import java.util.Locale;

public class ChoosePropertyForManagerAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context context;
    String sourceActivity;
    PropertyInRoute propertyItem;
    /**
     * Full set from the constructor. filter always rebuilds the visible list from this one, so an
     * earlier search never narrows a later one.
     */
    ArrayList<PropertyInRoute> allPropertiesList = new ArrayList<>();
    ArrayList<PropertyInRoute> visiblePropertiesList = new ArrayList<>();


    public ChoosePropertyForManagerAdapter(Context context, LayoutInflater inflater, ArrayList<PropertyInRoute> propertyArray, String sourceActivity) {
        this.context = context;
        this.inflater = inflater;
        visiblePropertiesList.addAll(propertyArray);
        allPropertiesList.addAll(propertyArray);
        this.sourceActivity = sourceActivity;
    }


    @Override
    public int getCount() {
        return visiblePropertiesList.size();
    }

    @Override
    public Object getItem(int position) {
        return visiblePropertiesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_property_mgr, parent, false);
            holder = new ViewHolder();
            holder.propertyName = (TextView) convertView.findViewById(R.id.property_name_mgr);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        final int index = position;
        // The listener is set on every call, not only when inflating, because a recycled row would
        // otherwise keep the index of the item it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                itemSelected(index);
            }
        });
        holder.propertyName.setText(visiblePropertiesList.get(position).propertyName);

        return convertView;
    }

    /**
     * The chosen property is stored through addProperty before the activity named by
     * sourceActivity is told.
     */
    void itemSelected(int position) {
        propertyItem = visiblePropertiesList.get(position);
        // A property picked for a work order does not replace the current property.
        if (sourceActivity.equals("WorkorderPropertyChoiceActivity")) {
            ((WorkorderPropertyChoiceActivity) context).itemSelected(propertyItem);
            return;
        }
        PropertyInfoDatabaseHandler db = new PropertyInfoDatabaseHandler(context);

        db.addProperty(propertyItem);

        // Any sourceActivity other than the two names checked here makes the context be cast to
        // PropertyListActivity.
        if (sourceActivity.equals("ChoosePropertyActivity")) {
            ((ChoosePropertyActivity) context).itemSelected(propertyItem);
        } else {
            PropertyListActivity parentActivity = (PropertyListActivity) context;
            parentActivity.itemSelected(propertyItem);
        }
    }


    public void filter(String charText) {
        // Both the query and each name are lower-cased with the default locale, so matching
        // ignores case. For example, "oak" keeps both "Oak Street" and "Big Oak", because contains
        // matches anywhere in the name. An empty query puts every property back.
        charText = charText.toLowerCase(Locale.getDefault());
        this.visiblePropertiesList.clear();
        if (charText.length() == 0) {
            this.visiblePropertiesList.addAll(allPropertiesList);
        } else {
            for (PropertyInRoute property : this.allPropertiesList) {
                if (property.propertyName.toLowerCase(Locale.getDefault()).contains(charText)) {
                    this.visiblePropertiesList.add(property);
                }
            }
        }
        notifyDataSetChanged();
    }

    class ViewHolder {

        public TextView propertyName;
    }
}
