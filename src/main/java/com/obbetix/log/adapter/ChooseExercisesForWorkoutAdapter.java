/*
 * Lists exercises as check boxes, each labelled with its muscle group, so the user can pick
 * exercises for a workout. Ticking or unticking a box writes the favorite flag of the matching
 * Workout in the list held by reference, so getArrayList returns the list with the user's picks
 * applied. Every bind restores the box from that flag, which keeps recycled rows showing the right
 * state. getCheckedPosition and getCheckedItem return -1 and the MuscleGroup created when the
 * adapter was built, since nothing in the class reassigns them.
 */
package com.obbetix.log.adapter;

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
import com.obbetix.log.ui.ChooseExercisesForWorkoutActivity;

import java.util.ArrayList;

public class ChooseExercisesForWorkoutAdapter
        extends RecyclerView.Adapter<ChooseExercisesForWorkoutAdapter.MyViewHolder> {
    private Context context;

    private ChooseExercisesForWorkoutActivity activity;

    ArrayList<Workout> mListData;

    /**
     * -1 means no position is selected.
     */
    private int lastCheckedPos = -1;
    private RadioButton lastChecked = null;

    private MuscleGroup lastCheckedMuscle = new MuscleGroup();

    public ChooseExercisesForWorkoutAdapter(Context context, ArrayList<Workout> mListData,
                                         ChooseExercisesForWorkoutActivity activity) {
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
        // Restoring the state with setChecked does not fire the click listener, so binding never
        // writes back to the list.
        holder.checkBox.setChecked(exercise.isFavorite());

        // The position is stored as a tag and overwritten on each rebind, so a recycled box always
        // updates the entry it currently shows.
        holder.checkBox.setTag(Integer.valueOf(position));
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CheckBox cb = (CheckBox) view;
                int clickedPos = ((Integer) cb.getTag()).intValue();
                // By the time onClick runs, the box has already toggled, so isChecked() returns
                // the new state.
                mListData.get(clickedPos).setFavorite(cb.isChecked());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields 0 rows instead of throwing.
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
