/*
 * Backs a ListView of chemicals shown by name and passes a tapped chemical to itemSelected on the
 * context, which must therefore be a ChooseChemicalActivity. The constructor copies the given
 * list. Each row's position indexes that copy, both for its text and for its tap.
 */
package com.Dalvanex.app.library.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Dalvanex.app.R;
import com.Dalvanex.app.library.database.models.Chemical;
import com.Dalvanex.app.modules.property.ChooseChemicalActivity;

import java.util.ArrayList;

/**
 * Lists chemicals by name; a tapped one goes back to the ChooseChemicalActivity that made it.
 */
public class ChemicalAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context context;
    String sourceActivity;
    ArrayList<Chemical> chemicalList = new ArrayList<>();

    public ChemicalAdapter(Context context, LayoutInflater inflater, ArrayList<Chemical> chemicals, String sourceActivity) {
        this.context = context;
        this.inflater = inflater;
        this.sourceActivity = sourceActivity;
        chemicalList.addAll(chemicals);
    }

    @Override
    public int getCount() {
        return chemicalList.size();
    }

    @Override
    public Object getItem(int position) {
        return chemicalList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled without a holder, so the name view is looked up again on every call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_chemical, parent, false);
        }
        // Set on every call so that a recycled row reports its current position rather than the
        // one it showed first.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((ChooseChemicalActivity) context).itemSelected(chemicalList.get(position));
            }
        });
        ((TextView) convertView.findViewById(R.id.chemical_name)).setText(chemicalList.get(position).name);
        return convertView;
    }
}
