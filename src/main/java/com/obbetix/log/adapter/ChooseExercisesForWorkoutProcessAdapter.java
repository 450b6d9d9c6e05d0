/*
 * Shows a checkable list of exercises, each with its title and muscle group, and records the
 * user's choices directly on the Workout objects. The adapter keeps the caller's list, not a copy.
 * A tap sets the tapped entry's favorite flag, and getArrayList hands back that same list
 * afterwards. Each bind reapplies the stored flag to the box, so recycled views never carry over
 * another row's state. The checked-position and checked-item getters report the initial -1 and the
 * MuscleGroup allocated with the adapter.
 */
package com.obbetix.log.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obbetix.log.R;
import com.obbetix.log.model.MuscleGroup;
import com.obbetix.log.model.Workout;

import java.util.ArrayList;

public class ChooseExercisesForWorkoutProcessAdapter
        extends RecyclerView.Adapter<ChooseExercisesForWorkoutProcessAdapter.MyViewHolder> {
    private Context context;

    private Activity activity;

    ArrayList<Workout> mListData;

    /**
     * A value of -1 stands for no selection.
     */
    private int lastCheckedPos = -1;
    private RadioButton lastChecked = null;

    private MuscleGroup lastCheckedMuscle = new MuscleGroup();

    public ChooseExercisesForWorkoutProcessAdapter(Context context, ArrayList<Workout> mListData,
                                         Activity activity) {
        this.context = context;
        this.mListData = mListData;
        this.activity = activity;
    }

    public int getCheckedPosition() {
        return lastCheckedPos;
    }

    public MuscleGroup getCheckedItem(){
        return this.lastCheckedMuscle;
    }

    public ArrayList<Workout> getArrayList(){
        return this.mListData;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // utilise um inflader par criar a View
        // Le um ficheiro de XML e até cria propriedades
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_choose_exercises_for_workout, parent, false);
        // Вестав и view на шаблон, а view прикрепляется к ViewHolder
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Workout exercise = mListData.get(position);

        holder.checkBox.setText(exercise.getTitle());
        holder.textMuscle.setText(context.getString(R.string.group_muscle_item) + ": " + exercise.getMuscleGroup().getTitle());
        // setChecked triggers no OnClickListener, so rebinding leaves the favorite flags
        // untouched.
        holder.checkBox.setChecked(exercise.isFavorite());

        // The tag carries the bound position and is replaced at each bind, so the shared listener
        // writes to the right index after recycling.
        holder.checkBox.setTag(Integer.valueOf(position));
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CheckBox cb = (CheckBox) view;
                int clickedPos = ((Integer) cb.getTag()).intValue();
                // The box has toggled before onClick, so this stores the state the user just
                // chose.
                mListData.get(clickedPos).setFavorite(cb.isChecked());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Guards a null list by reporting zero items.
        return mListData == null ? 0 : mListData.size();
    }

    // Класс view holder, который представляет собой каждый элемент в нашем recyclerview
    public class MyViewHolder extends RecyclerView.ViewHolder {
        // поле, которое представлет одну строку
        TextView textMuscle;
        CheckBox checkBox;
        CardView cardView;

        public MyViewHolder(View itemView) {
            super(itemView);

            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
            textMuscle = (TextView) itemView.findViewById(R.id.textMuscle);
        }
    }
}
