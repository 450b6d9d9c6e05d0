/*
 * Shows each MuscleGroup's title in black text in a Spinner, with the dropdown rows built exactly
 * like the closed field.
 */
package com.obbetix.log.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obbetix.log.model.MuscleGroup;

import java.util.List;

/**
 * The Spinner shows each MuscleGroup's title in black, both in the closed view and in the dropdown.
 */
public class MusclesSpinnerAdapter extends ArrayAdapter<MuscleGroup> {

    public MusclesSpinnerAdapter(Context context, int resource, List<MuscleGroup> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires the constructor's layout resource to be a TextView; ArrayAdapter has
        // already filled it with toString(), and the setText below replaces that text.
        TextView view = (TextView) super.getView(position, convertView, parent);
        MuscleGroup item = getItem(position);
        view.setTextColor(Color.BLACK);
        view.setText(item.getTitle());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Delegating keeps the dropdown rows identical to the closed field.
        return getView(position, convertView, parent);
    }
}
