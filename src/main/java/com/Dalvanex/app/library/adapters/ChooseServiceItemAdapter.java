/*
 * Lists service items with their id, name and order. On a tap it attaches the chosen service to
 * the property held by PropertyInfoDatabaseHandler, then calls startDriveTime on the hosting
 * ChooseServiceForOutOfRouteProperty activity. Rows and clicks are indexed into
 * visibleServicesList, which the constructor fills with the same items as allServicesList.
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
import com.Dalvanex.app.library.database.models.ServiceItem;
import com.Dalvanex.app.modules.routing.ChooseServiceForOutOfRouteProperty;

import java.util.ArrayList;

public class ChooseServiceItemAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context context;
    String sourceActivity;
    ServiceItem serviceItem;
    /**
     * Source of every row's text and of the item that a tap resolves to.
     */
    ArrayList<ServiceItem> visibleServicesList = new ArrayList<>();
    ArrayList<ServiceItem> allServicesList = new ArrayList<>();


    public ChooseServiceItemAdapter(Context context, LayoutInflater inflater, ArrayList<ServiceItem> serviceArray, String sourceActivity) {
        this.context = context;
        this.inflater = inflater;
        this.visibleServicesList.addAll(serviceArray);
        this.allServicesList.addAll(serviceArray);
        this.sourceActivity = sourceActivity;
    }


    @Override
    public int getCount() {
        return visibleServicesList.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleServicesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_service, parent, false);
            holder = new ViewHolder();
            holder.serviceName = (TextView) convertView.findViewById(R.id.service_name);
            holder.serviceId = (TextView) convertView.findViewById(R.id.service_id);
            holder.serviceOrder = (TextView) convertView.findViewById(R.id.service_order);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        final int index = position;
        // Reassigned on each call so that a recycled row reports the position it currently shows,
        // not the one it was inflated for.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startDriveTime(index);
            }
        });
        holder.serviceId.setText(visibleServicesList.get(position).id);
        holder.serviceName.setText(visibleServicesList.get(position).name);
        holder.serviceOrder.setText(String.valueOf(visibleServicesList.get(position).orderof));

        return convertView;
    }

    void startDriveTime(int position) {
        // Reads the property held by the database handler, overwrites only its service id and name
        // with the tapped item's values, and saves it back with addProperty, so the property's
        // other fields keep their stored values. The save comes before the activity's
        // startDriveTime call. The context must be that activity, or the cast below fails.
        serviceItem = visibleServicesList.get(position);
        PropertyInfoDatabaseHandler db = new PropertyInfoDatabaseHandler(context);
        PropertyInRoute thisProperty = db.getProperty();

        thisProperty.serviceId = serviceItem.id;
        thisProperty.serviceName = serviceItem.name;

        db.addProperty(thisProperty);

        ChooseServiceForOutOfRouteProperty parentActivity = (ChooseServiceForOutOfRouteProperty) context;
        parentActivity.startDriveTime();
    }

    class ViewHolder {

        public TextView serviceName;
        public TextView serviceId;
        public TextView serviceOrder;
    }
}
