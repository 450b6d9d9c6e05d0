/*
 * Shows past and in-progress workouts as cards. Each card holds the start time formatted as a
 * date, a difficulty icon, optional template and goal lines, and a label for workouts not ended.
 * onCreateViewHolder inflates item_workout_process, MyViewHolder caches its views, and
 * onBindViewHolder fills them for each position and attaches listeners. Card taps and the popup
 * items pass the TrainingPlan, and for most of them its click-time adapter position, to
 * WorkoutHistoryFragment. The fragment then opens, edits, annotates, deletes or describes the
 * workout.
 */
package com.obbetix.log.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetix.log.R;
import com.obbetix.log.model.TrainingPlan;
import com.obbetix.log.ui.WorkoutHistoryFragment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Binds TrainingPlan entries as workout history rows; getDone() acts as a state code that decides
 * the "not ended" label and which menu items appear.
 */
public class ListHistoryWorkoutsProcessAdapter extends RecyclerView.Adapter<ListHistoryWorkoutsProcessAdapter.MyViewHolder> {
    /**
     * Tag for the debug log written on each bind.
     */
    private final String LOG_TAG = "myLogs";
    private Context context;
    List<TrainingPlan> mListData;
    /**
     * Receives every action chosen from a card or its popup.
     */
    private WorkoutHistoryFragment fragment;

    public ListHistoryWorkoutsProcessAdapter(Context context, List<TrainingPlan> listData,
                                             WorkoutHistoryFragment fragment) {
        this.context = context;
        mListData = listData;
        this.fragment = fragment;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_workout_process, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final TrainingPlan itemWorkout = mListData.get(position);
        // Passed to new Date(long), so it is read as milliseconds since the epoch.
        final long timeStart = itemWorkout.getDateWorkout();
        // Difficulty level: 1, 2 and 3 map to the easy, medium and hard icons below.
        int level = itemWorkout.getHardly();
        int idWorkoutTemplate = itemWorkout.getIdWorkoutTemplate();
        String note = itemWorkout.getNote();

        // A template id of 0 hides the template line; any other value shows getNote() in it.
        if (idWorkoutTemplate == 0) {
            holder.textWorkoutTemplate.setVisibility(View.GONE);
        } else {
            holder.textWorkoutTemplate.setVisibility(View.VISIBLE);
            holder.textWorkoutTemplate.setText(note);
        }
        // The user's note (goal) under the template line; none hides the line.
        holder.textNote.setVisibility(TextUtils.isEmpty(itemWorkout.getGoal()) ? View.GONE : View.VISIBLE);
        holder.textNote.setText(itemWorkout.getGoal());

        // Logs the level at debug level on every bind.
        Log.d(LOG_TAG, "Hardly: " + level);

        // Levels other than 1, 2 or 3 leave the image view untouched.
        if (level == 1) {
            holder.imageViewHardly.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_workout_hardly_easy));
        } else if (level == 2) {
            holder.imageViewHardly.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_workout_hardly_medium));
        } else if (level == 3) {
            holder.imageViewHardly.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_workout_hardly_hard));
        }

        // Done code 2 shows the not-ended label; any other code hides it, which also resets
        // recycled cards.
        if (itemWorkout.getDone() == 2) {
            holder.textWorkoutNotEnd.setVisibility(View.VISIBLE);
        } else {
            holder.textWorkoutNotEnd.setVisibility(View.GONE);
        }

        // The pattern gives the day without padding, the full month name, a four-digit year,
        // 24-hour time and an abbreviated weekday, in the device's default locale. A new formatter
        // is created on each bind.
        SimpleDateFormat format = new SimpleDateFormat("d MMMM yyyy HH:mm, EEE", Locale.getDefault());
        String date = format.format(new Date(timeStart));
        holder.textTitle.setText(date);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same call as the popup's open item, so a tap and the menu lead to the same
                // details screen.
                fragment.openWorkoutDetails(itemWorkout, holder.getAdapterPosition());
            }
        });

        holder.imageBtnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(context, v);
                // Reflection calls setForceShowIcon(true) on the popup's private mPopup helper so
                // item icons appear. On any failure the trace is printed and the menu opens
                // without icons.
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
                popup.getMenuInflater().inflate(R.menu.actions_workouts_process_list, popup.getMenu());
                popup.show();

                // Done 0 shows edit and open and hides info. Done 2 hides edit but keeps open, and
                // done 1 hides both and shows info. Any other code keeps the menu resource's
                // defaults, and the note and delete items are never changed here.
                if (itemWorkout.getDone() == 0) {
                    popup.getMenu().findItem(R.id.itemEdit).setVisible(true);
                    popup.getMenu().findItem(R.id.itemWorkout).setVisible(true);
                    popup.getMenu().findItem(R.id.itemInfo).setVisible(false);
                } else if (itemWorkout.getDone() == 2) {
                    popup.getMenu().findItem(R.id.itemEdit).setVisible(false);
                    popup.getMenu().findItem(R.id.itemWorkout).setVisible(true);
                    popup.getMenu().findItem(R.id.itemInfo).setVisible(false);
                } else if (itemWorkout.getDone() == 1) {
                    popup.getMenu().findItem(R.id.itemWorkout).setVisible(false);
                    popup.getMenu().findItem(R.id.itemEdit).setVisible(false);
                    popup.getMenu().findItem(R.id.itemInfo).setVisible(true);
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.itemNote:
                                // Each call that takes a position reads it from getAdapterPosition
                                // at click time.
                                fragment.editWorkoutNote(itemWorkout, holder.getAdapterPosition());
                                return true;

                            case R.id.itemEdit:
                                fragment.updateWorkout(itemWorkout, holder.getAdapterPosition());
                                return true;

                            case R.id.itemWorkout:
                                fragment.openWorkoutDetails(itemWorkout, holder.getAdapterPosition());
                                return true;

                            case R.id.itemDelete:
                                fragment.confirmDeleteWorkout(itemWorkout, holder.getAdapterPosition());
                                return true;

                            case R.id.itemInfo:
                                fragment.showWorkoutInfo(itemWorkout);
                                return true;
                        }
                        // Ids not handled here return false and are left to other handlers.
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
        TextView textTitle, textWorkoutTemplate, textWorkoutNotEnd, textNote;
        ImageButton imageBtnMore;
        ImageView imageViewHardly;
        ImageView imageViewNotification;

        /**
         * Finds each child of item_workout_process once, so binds reuse the references.
         */
        public MyViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.cardView);
            textTitle = view.findViewById(R.id.textTitle);
            textWorkoutTemplate = view.findViewById(R.id.textWorkoutTemplate);
            textWorkoutNotEnd = view.findViewById(R.id.textWorkoutNotEnd);
            textNote = view.findViewById(R.id.textNote);
            imageBtnMore = view.findViewById(R.id.imageBtnMore);
            imageViewHardly = view.findViewById(R.id.imageViewHardly);
            imageViewNotification = view.findViewById(R.id.imageViewNotification);
        }
    }
}
