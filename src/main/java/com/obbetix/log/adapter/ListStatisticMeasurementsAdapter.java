/*
 * Shows one row per Measurement with its title and unit and, only when AppController reports
 * premium, its maximum, average and minimum values, each printed without decimals when whole and
 * with two otherwise. The premium check runs at every bind, so a change takes effect for rows
 * bound afterwards. The getters hand back the list as given and the selection fields, which this
 * class does not change after construction.
 */
package com.obbetix.log.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obbetix.log.R;
import com.obbetix.log.app.AppController;
import com.obbetix.log.model.Measurement;
import com.obbetix.log.model.MuscleGroup;

import java.util.ArrayList;
import java.util.Locale;

public class ListStatisticMeasurementsAdapter extends RecyclerView.Adapter<ListStatisticMeasurementsAdapter.MyViewHolder> {

    private Context context;
    ArrayList<Measurement> mListData;

    private RadioButton lastChecked = null;
    private int lastCheckedPos = -1;
    private MuscleGroup lastCheckedMuscle = new MuscleGroup();

    public ListStatisticMeasurementsAdapter(Context context, ArrayList<Measurement> mListData) {
        this.context = context;
        this.mListData = mListData;
    }

    /**
     * lastCheckedPos is private and nothing in this class assigns it after its initializer, so
     * this returns -1.
     */
    public int getCheckedPosition() {
        return lastCheckedPos;
    }

    /**
     * Returns the empty MuscleGroup created with the adapter.
     */
    public MuscleGroup getCheckedItem() {
        return lastCheckedMuscle;
    }

    /**
     * Returns the constructor's list itself, not a copy.
     */
    public ArrayList<Measurement> getArrayList() {
        return mListData;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_measurement_statistic, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int listPosition) {
        //Set values
        Measurement itemMeasurement = mListData.get(listPosition);
        final float measureMax = itemMeasurement.getMaxValue();
        final float measureAvg = itemMeasurement.getAvgValue();
        final float measureMin = itemMeasurement.getMinValue();

        holder.textTitle.setText(itemMeasurement.getTitle() + " (" + itemMeasurement.getUnit() + ")");

        // Without premium the three value views are not set here, so they show whatever the layout
        // or an earlier bind of the holder left in them.
        if (AppController.getInstance().isPremium()) {
            // e.g. a max of 80.0 shows "80" and an average of 72.5 shows "72.50".
            if (measureMax == (Math.round(measureMax))) {
                holder.textValueMax.setText(String.format(Locale.US, "%.0f", measureMax));
            } else {
                holder.textValueMax.setText(String.format(Locale.US, "%.2f", measureMax));
            }

            if (measureAvg == (Math.round(measureAvg))) {
                holder.textValueAvg.setText(String.format(Locale.US, "%.0f", measureAvg));
            } else {
                holder.textValueAvg.setText(String.format(Locale.US, "%.2f", measureAvg));
            }

            if (measureMin == (Math.round(measureMin))) {
                holder.textValueMin.setText(String.format(Locale.US, "%.0f", measureMin));
            } else {
                holder.textValueMin.setText(String.format(Locale.US, "%.2f", measureMin));
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mListData == null ? 0 : mListData.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * All four views are looked up once per inflated row in the constructor below.
         */
        TextView textTitle, textValueMax, textValueAvg, textValueMin;

        public MyViewHolder(final View itemView) {
            super(itemView);
            textTitle = (TextView) itemView.findViewById(R.id.textTitle);
            textValueMax = (TextView) itemView.findViewById(R.id.textValueMax);
            textValueAvg = (TextView) itemView.findViewById(R.id.textValueAvg);
            textValueMin = (TextView) itemView.findViewById(R.id.textValueMin);
        }
    }
}
