/*
 * Shows one checkbox per crew member, labelled with the name and checked when the member's marked
 * field is the string "true". Ticking or clearing a box writes "true" or "false" into that
 * ShopCrew object. crewArray is the same list object passed to the constructor, so the marks are
 * visible through the caller's list.
 */
package com.Dalvanex.app.library.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.Dalvanex.app.R;
import com.Dalvanex.app.library.database.models.ShopCrew;

import java.util.ArrayList;

public class CurrentShopCrewListAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context context;
    ArrayList<ShopCrew> crewArray;

    public CurrentShopCrewListAdapter(Context context, LayoutInflater inflater, ArrayList<ShopCrew> crewArray) {
        this.context = context;
        this.inflater = inflater;
        this.crewArray = crewArray;
    }


    @Override
    public int getCount() {
        return crewArray.size();
    }

    @Override
    public Object getItem(int position) {
        return crewArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;



        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_shop_crew, parent, false);
            holder = new ViewHolder();
            holder.markCrewMember = (CheckBox) convertView.findViewById(R.id.mark_crew_member);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        final int index = position;
        // The listener goes on the checkbox, not the row, and is replaced on every call so that it
        // updates the member at this row's current index. setChecked below does not fire it.
        holder.markCrewMember.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                    ShopCrew tCrew = crewArray.get(index);

                    if (((CheckBox) v).isChecked()) {
                        tCrew.marked = "true";
                    } else {
                        tCrew.marked = "false";
                    }
                crewArray.set(index, tCrew);
            }
        });

        holder.markCrewMember.setText(crewArray.get(position).name);
        // Using "true".equals leaves a null marked value unchecked instead of throwing.
        holder.markCrewMember.setChecked("true".equals(crewArray.get(position).marked));
        return convertView;
    }

    class ViewHolder {

        public CheckBox markCrewMember;
    }
}
