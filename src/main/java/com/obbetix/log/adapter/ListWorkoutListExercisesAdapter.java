/*
 * Shows the exercises of one workout template as rows with an image, a title and a muscle-group
 * line. The rows are built from a list that the caller owns and shares with this adapter. Binding
 * reads each Workout's image type to choose a drawable resource, a decoded stored picture or no
 * image. The delete button passes the exercise and its current position to
 * ItemWorkoutListExercisesActivity.deleteExerciseFromWorkout; the adapter never changes the list
 * itself.
 */
package com.obbetix.log.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetix.log.ImageUtils;
import com.obbetix.log.R;
import com.obbetix.log.model.Workout;
import com.obbetix.log.ui.ItemWorkoutListExercisesActivity;

import java.util.ArrayList;

/**
 * The exercises of a template: image, title and muscle group; the button removes one.
 */
public class ListWorkoutListExercisesAdapter extends RecyclerView.Adapter<ListWorkoutListExercisesAdapter.MyViewHolder> {
    private Context context;
    /**
     * Held by reference, not copied, so changes the activity makes to this list appear once the
     * adapter is notified.
     */
    private ArrayList<Workout> mListData;
    private ItemWorkoutListExercisesActivity activity;

    public ListWorkoutListExercisesAdapter(Context context, ArrayList<Workout> listData,
                                           ItemWorkoutListExercisesActivity activity) {
        this.context = context;
        mListData = listData;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_workout_list_exercise, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Workout exercise = mListData.get(position);
        holder.textTitle.setText(exercise.getTitle());
        // The line reads as the localized label, a colon and the group title; every exercise must
        // carry a MuscleGroup, because its title is read without a null check.
        holder.textMuscle.setText(context.getString(R.string.group_muscle_item) + ": " + exercise.getMuscleGroup().getTitle());

        // image type 1 is a drawable named by the exercise, 2 its stored picture, 0 none
        if (exercise.getImageType() == 1) {
            // getIdentifier looks the image name up among the app's drawables and returns 0 when
            // no drawable has that name.
            holder.imageView.setImageResource(context.getResources().getIdentifier(exercise.getImageName(),
                    "drawable", context.getPackageName()));
        } else if (exercise.getImageType() == 2) {
            // Type 2 rows need image bytes; BitmapFactory returns null for bytes it cannot decode,
            // which leaves the view empty.
            holder.imageView.setImageBitmap(ImageUtils.decodeBitmap(exercise.getImageBlob()));
        } else {
            // Holders are recycled, so this clearing is needed: without it a row with no image
            // would show the picture of the exercise it displayed last.
            holder.imageView.setImageDrawable(null);
        }

        holder.imageBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not captured at bind, so it stays correct
                // after earlier rows are removed; it is RecyclerView.NO_POSITION (-1) once the row
                // has left the data.
                activity.deleteExerciseFromWorkout(exercise, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mListData == null ? 0 : mListData.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textTitle, textMuscle;
        ImageView imageView;
        ImageButton imageBtnDelete;

        public MyViewHolder(View view) {
            super(view);
            textTitle = view.findViewById(R.id.textTitle);
            textMuscle = view.findViewById(R.id.textMuscle);
            imageView = view.findViewById(R.id.imageView);
            imageBtnDelete = view.findViewById(R.id.imageBtnDelete);
        }
    }
}
