/*
 * Backs a ListView of crew members shown by name, with a text filter and a tap handler that hands
 * the chosen member back to whichever of three picker screens built the adapter. The constructor
 * copies the given members into two lists. allMembersList stays the full set, while filter()
 * clears visibleMembersList and refills it from that set. Every count, item and row read goes
 * through visibleMembersList. A tap resolves its position against that visible list, so the member
 * passed on is always the one shown in the tapped row.
 */
package com.Dalvanex.app.library.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Dalvanex.app.R;
import com.Dalvanex.app.library.database.models.CrewMember;
import com.Dalvanex.app.modules.routing.AddShopCrewActivity;
import com.Dalvanex.app.modules.routing.AdjustCrewActivity;
import com.Dalvanex.app.modules.workorder.WorkorderStaffChoiceActivity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists crew members by name. allMembersList keeps every member, visibleMembersList the rows shown
 * after filtering. A tapped member goes to the screen named by source.
 */
public class AddCrewListAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context context;
    String source;
    /**
     * Both lists hold their own copies of the member references, so later changes to the list
     * given to the constructor do not show here.
     */
    ArrayList<CrewMember> allMembersList = new ArrayList<>();
    ArrayList<CrewMember> visibleMembersList = new ArrayList<>();

    public AddCrewListAdapter(Context context, LayoutInflater inflater, ArrayList<CrewMember> members, String source) {
        this.context = context;
        this.inflater = inflater;
        this.source = source;
        visibleMembersList.addAll(members);
        allMembersList.addAll(members);
    }

    @Override
    public int getCount() {
        return visibleMembersList.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleMembersList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_crew_member, parent, false);
            holder = new ViewHolder();
            holder.memberName = (TextView) convertView.findViewById(R.id.member_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The listener is set again on every call, not only when the row is inflated, because a
        // recycled row still holds the listener for the position it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                itemSelected(position);
            }
        });
        holder.memberName.setText(visibleMembersList.get(position).name);
        return convertView;
    }

    /**
     * source picks the callback. "WorkorderStaffChoiceActivity" and "AdjustCrewActivity" need an
     * exact match, and any other value falls to AddShopCrewActivity. The context must therefore be
     * an instance of the class its source names, or the cast fails.
     */
    void itemSelected(int position) {
        CrewMember member = visibleMembersList.get(position);
        if (source.equals("WorkorderStaffChoiceActivity")) {
            ((WorkorderStaffChoiceActivity) context).itemSelected(member.getId(), member.name);
        } else if (source.equals("AdjustCrewActivity")) {
            ((AdjustCrewActivity) context).itemSelected(member);
        } else {
            ((AddShopCrewActivity) context).itemSelected(member.getId(), member.name);
        }
    }

    /**
     * Matches case-insensitively as a substring of the name; empty text restores the full list.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        visibleMembersList.clear();
        // Each member's name must be non-null. Example: "An" becomes "an" and keeps both "Dan" and
        // "ANNA", whose lowercase forms contain it.
        for (CrewMember member : allMembersList) {
            if (member.name.toLowerCase(Locale.getDefault()).contains(charText)) {
                visibleMembersList.add(member);
            }
        }
        notifyDataSetChanged();
    }

    class ViewHolder {
        public TextView memberName;
    }
}
