/*
 * Spinner adapter that shows each Workout's title in black, both in the closed spinner and in its
 * drop-down list. The count and items come straight from the list passed in, and each item's id is
 * its position.
 */
package com.obbetix.log.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obbetix.log.model.Workout;

import java.util.List;

public class ExercisesSpinnerAdapter extends ArrayAdapter<Workout> {
    private List<Workout> items;
    private Context mContext;

    public ExercisesSpinnerAdapter(Context context, int resource, List<Workout> objects) {
        super(context, resource, objects);
        this.items = objects;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Workout getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout resource must have a TextView root or this cast fails. super fills the view
        // with the item's toString(), and the next lines overwrite that with the title.
        TextView view = (TextView) super.getView(position, convertView, parent);
        if (view == null) {
            view = new TextView(mContext);
        }
        view.setTextColor(Color.BLACK);
        view.setText(this.items.get(position).getTitle());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // This calls super.getView, not getDropDownView, so drop-down rows are inflated from the
        // same resource as the closed spinner.
        TextView view = (TextView) super.getView(position, convertView, parent);
        if (view == null) {
            view = new TextView(mContext);
        }
        view.setTextColor(Color.BLACK);
        view.setText(this.items.get(position).getTitle());
        return view;
    }
}
