/*
 * Binds the exercises of a workout in progress to cards that show a done or not-done icon, the
 * title and a muscle-group line. onCreateViewHolder inflates the card, MyViewHolder caches its
 * views, and onBindViewHolder fills them and attaches listeners on each bind. A card tap and the
 * popup's run item both hand the Workout and its current adapter position to
 * ItemWorkoutProcessListExercisesActivity. That activity also receives delete and history
 * requests, while the info item starts ExerciseDescriptionActivity directly.
 */
package com.obbetix.log.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetix.log.R;
import com.obbetix.log.model.Workout;
import com.obbetix.log.ui.ExerciseDescriptionActivity;
import com.obbetix.log.ui.ItemWorkoutProcessListExercisesActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class ListExercisesInWorkoutProcessAdapter extends RecyclerView.Adapter<ListExercisesInWorkoutProcessAdapter.MyViewHolder> {
    private final String LOG_TAG = "myLogs";
    private Context context;
    /**
     * Read by position on each bind. A null list gives zero rows through getItemCount.
     */
    List<Workout> mListData;
    /**
     * Owner that runs, deletes and shows graphic or text history for exercises picked in this
     * list.
     */
    private ItemWorkoutProcessListExercisesActivity activity;

    public ListExercisesInWorkoutProcessAdapter(Context context, List<Workout> listData,
                                                ItemWorkoutProcessListExercisesActivity activity) {
        this.context = context;
        mListData = listData;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_exercise_in_workout_process, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Final so the listeners keep this row's Workout after the holder is recycled.
        final Workout itemExercise = mListData.get(position);
        String title = itemExercise.getTitle();

        // The done flag: 0 means not done, any other value means done.
        if (itemExercise.getDone() == 0) {
            // Both icons are set on every bind, so a recycled card never shows the previous row's
            // state.
            holder.imageViewDone.setVisibility(View.GONE);
            holder.imageViewNotDone.setVisibility(View.VISIBLE);
        } else {
            holder.imageViewDone.setVisibility(View.VISIBLE);
            holder.imageViewNotDone.setVisibility(View.GONE);
        }

        holder.textTitle.setText(title);
        // Joins the localized label, a colon and the muscle group title: a label "Muscle group"
        // and a title "Chest" give "Muscle group: Chest". getMuscleGroup() must not return null
        // here.
        holder.textMuscle.setText(context.getString(R.string.group_muscle_item) + ": " + itemExercise.getMuscleGroup().getTitle());

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it matches the row even after earlier
                // rows were removed.
                activity.openProcessExerciseActivity(itemExercise, holder.getAdapterPosition());
            }
        });

        holder.imageBtnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(context, v);
                // Reflection turns on icons in the popup by calling setForceShowIcon(true) on its
                // private mPopup helper. If any step fails, the stack trace is printed and the
                // menu opens without icons.
                try {
                    Field[] fields = popup.getClass().getDeclaredFields();
                    for (Field field : fields) {
                        if ("mPopup".equals(field.getName())) {
                            field.setAccessible(true);
                            Object menuPopupHelper = field.get(popup);
                            Class<?> classPopupHelper = Class.forName(menuPopupHelper
                                    .getClass().getName());
                            Method setForceIcons = classPopupHelper.getMethod(
                                    "setForceShowIcon", boolean.class);
                            setForceIcons.invoke(menuPopupHelper, true);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The inflated menu supplies the item ids handled in the switch below.
                popup.getMenuInflater().inflate(R.menu.actions_workouts_process_exercises_list, popup.getMenu());
                popup.show();

                // Unlike the exercise list, this test treats only image type 0 as "no image", so the
                // info item is hidden only for imageless rows with no description.
                if (itemExercise.getImageType() == 0) {
                    if (TextUtils.isEmpty(itemExercise.getDescription())) {
                        popup.getMenu().findItem(R.id.itemInfo).setVisible(false);
                    } else {
                        popup.getMenu().findItem(R.id.itemInfo).setVisible(true);
                    }
                } else {
                    popup.getMenu().findItem(R.id.itemInfo).setVisible(true);
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.itemRun:
                                activity.openProcessExerciseActivity(itemExercise, holder.getAdapterPosition());
                                return true;

                            // Returning true consumes the click, so nothing else handles edit.
                            case R.id.itemEdit:
                                // no action
                                return true;

                            case R.id.itemDelete:
                                // Passes the click-time position along with the Workout, so the
                                // activity knows which row was chosen.
                                activity.deleteExerciseFromWorkout(itemExercise, holder.getAdapterPosition());
                                return true;

                            case R.id.itemGraphic:
                                activity.openHistoryGraphic(itemExercise);
                                return true;

                            case R.id.itemHistory:
                                activity.openHistoryText(itemExercise);
                                return true;

                            case R.id.itemInfo:
                                Intent intent = new Intent(context, ExerciseDescriptionActivity.class);
                                intent.putExtra("exercise", itemExercise);
                                context.startActivity(intent);
                                return true;
                        }
                        // Ids not matched fall through to false, leaving the click unconsumed.
                        return false;
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mListData == null ? 0 : mListData.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView textTitle;
        TextView textMuscle;
        ImageButton imageBtnMore;
        ImageView imageViewDone;
        ImageView imageViewNotDone;

        /**
         * Caches the six child views of item_exercise_in_workout_process once per holder.
         */
        public MyViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.cardView);
            textTitle = view.findViewById(R.id.textTitle);
            textMuscle = view.findViewById(R.id.textMuscle);
            imageBtnMore = view.findViewById(R.id.imageBtnMore);
            imageViewDone = view.findViewById(R.id.imageViewDone);
            imageViewNotDone = view.findViewById(R.id.imageViewNotDone);
        }
    }
}
