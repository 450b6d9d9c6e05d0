/*
 * Shows each Measurement in a Spinner as its title and unit, so a title "Weight" with unit "kg"
 * reads "Weight, kg", in black text in both the closed field and the dropdown.
 */
package com.obbetix.log.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obbetix.log.model.Measurement;

import java.util.List;

/**
 * The Spinner shows each Measurement's title in black, both in the closed view and in the dropdown.
 */
public class MeasurementsSpinnerAdapter extends ArrayAdapter<Measurement> {

    public MeasurementsSpinnerAdapter(Context context, int resource, List<Measurement> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires the layout resource passed to the constructor to be a TextView.
        TextView view = (TextView) super.getView(position, convertView, parent);
        Measurement item = getItem(position);
        view.setTextColor(Color.BLACK);
        view.setText(item.getTitle() + ", " + item.getUnit());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The dropdown reuses getView, so it uses the same layout resource and formatting as the
        // closed field.
        return getView(position, convertView, parent);
    }
}
