/*
 * Lists workout templates by title and wires each row to two WorkoutTemplatesFragment callbacks.
 * Tapping the title calls openTemplate, and the history button calls openTemplateHistory; both
 * receive the row's TrainingPlan.
 */
package com.obbetix.log.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbetix.log.R;
import com.obbetix.log.model.TrainingPlan;
import com.obbetix.log.ui.WorkoutTemplatesFragment;

import java.util.List;

/**
 * The templates by title; a tap opens one, its button shows its workouts.
 */
public class ListWorkoutTemplatesAdapter extends RecyclerView.Adapter<ListWorkoutTemplatesAdapter.MyViewHolder> {
    /**
     * Shared with the caller and never null-checked, so it must be set before the RecyclerView
     * asks for the item count.
     */
    private List<TrainingPlan> mListData;
    private WorkoutTemplatesFragment fragment;

    public ListWorkoutTemplatesAdapter(List<TrainingPlan> listData, WorkoutTemplatesFragment fragment) {
        mListData = listData;
        this.fragment = fragment;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_workout_template, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Final so the click listeners below can capture it; they are replaced on every rebind, so
        // a recycled row always reports the plan it currently shows.
        final TrainingPlan template = mListData.get(position);
        holder.textTitle.setText(template.getTitle());
        holder.textTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.openTemplate(template);
            }
        });
        holder.btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.openTemplateHistory(template);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mListData.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textTitle;
        /**
         * Typed as a plain View, so the layout may use any clickable view for the history button.
         */
        View btnHistory;

        public MyViewHolder(View view) {
            super(view);
            textTitle = view.findViewById(R.id.textTitle);
            btnHistory = view.findViewById(R.id.btnHistory);
        }
    }
}
