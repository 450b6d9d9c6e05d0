/*
 * Lists workout sessions as cards showing the scheduled date and time, a difficulty icon, an
 * optional template title and a not-finished badge. All actions go back to
 * CalendarDayAndComplexWorkoutsActivity. Tapping the card calls startWorkout. The overflow button
 * opens a popup menu whose items are shown or hidden by the session's done state, then dispatches
 * the chosen item to the matching activity method. Positions are read from the holder at click
 * time, so they match the list after earlier changes; the list belongs to the caller and is never
 * changed here.
 */
package com.obbetix.log.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetix.log.R;
import com.obbetix.log.model.TrainingPlan;
import com.obbetix.log.ui.CalendarDayAndComplexWorkoutsActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Workouts of one calendar day or of one template: the same rows as ListHistoryWorkoutsProcessAdapter,
 * with the actions going to CalendarDayAndComplexWorkoutsActivity.
 */
public class ListWorkoutsProcessCalendarDayAdapter extends RecyclerView.Adapter<ListWorkoutsProcessCalendarDayAdapter.MyViewHolder> {
    private Context context;
    /**
     * Package-private and shared with the activity by reference; the adapter only reads it.
     */
    List<TrainingPlan> mListData;
    private CalendarDayAndComplexWorkoutsActivity activity;

    public ListWorkoutsProcessCalendarDayAdapter(Context context, List<TrainingPlan> listData,
                                                 CalendarDayAndComplexWorkoutsActivity activity) {
        this.context = context;
        mListData = listData;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_workout_process, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final TrainingPlan itemWorkout = mListData.get(position);
        // Difficulty 1, 2 and 3 select the easy, medium and hard icon below.
        int level = itemWorkout.getHardly();

        // A template id of 0 hides the template line; otherwise it shows the template title.
        if (itemWorkout.getIdWorkoutTemplate() == 0) {
            holder.textWorkoutTemplate.setVisibility(View.GONE);
        } else {
            holder.textWorkoutTemplate.setVisibility(View.VISIBLE);
            // The note field carries the title of the template the session came from, which is why
            // it is shown here instead of getTitle().
            holder.textWorkoutTemplate.setText(itemWorkout.getNote());
        }

        if (level == 1) {
            holder.imageViewHardly.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_workout_hardly_easy));
        } else if (level == 2) {
            holder.imageViewHardly.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_workout_hardly_medium));
        } else if (level == 3) {
            holder.imageViewHardly.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_workout_hardly_hard));
        }

        // State 2: started and not ended.
        holder.textWorkoutNotEnd.setVisibility(itemWorkout.getDone() == 2 ? View.VISIBLE : View.GONE);

        // The pattern gives the day, full month name, year, 24-hour time and short weekday in the
        // device's locale; a new formatter is built on each bind.
        SimpleDateFormat format = new SimpleDateFormat("d MMMM yyyy HH:mm, EEE", Locale.getDefault());
        // dateWorkout is in milliseconds since the epoch, the unit java.util.Date expects.
        holder.textTitle.setText(format.format(new Date(itemWorkout.getDateWorkout())));

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the card does the same as the menu's workout item, in every done state,
                // including done sessions where that menu item is hidden.
                activity.startWorkout(itemWorkout, holder.getAdapterPosition());
            }
        });

        holder.imageBtnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(context, v);
                popup.getMenuInflater().inflate(R.menu.actions_workouts_process_list, popup.getMenu());
                // The menu is shown first, and its item visibility is adjusted afterwards on the
                // same Menu object the popup displays.
                popup.show();

                // Planned (0): open and edit; in progress (2): open; done (1): info only.
                int done = itemWorkout.getDone();
                // Any other done value skips this block and leaves the three items as the menu
                // resource defines them. For example, done 0 sets edit true, workout true and info
                // false; done 1 sets false, false and true; done 2 sets false, true and false.
                if (done == 0 || done == 2 || done == 1) {
                    popup.getMenu().findItem(R.id.itemEdit).setVisible(done == 0);
                    popup.getMenu().findItem(R.id.itemWorkout).setVisible(done != 1);
                    popup.getMenu().findItem(R.id.itemInfo).setVisible(done == 1);
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each handled item returns true to mark the click consumed, and unknown
                        // ids fall through to false. The note and delete items are not touched
                        // above, so they keep the visibility the resource gives them.
                        switch (item.getItemId()) {
                            case R.id.itemNote:
                                activity.setNote(itemWorkout, holder.getAdapterPosition());
                                return true;
                            case R.id.itemWorkout:
                                activity.startWorkout(itemWorkout, holder.getAdapterPosition());
                                return true;
                            case R.id.itemEdit:
                                activity.updateWorkout(itemWorkout, holder.getAdapterPosition());
                                return true;
                            case R.id.itemDelete:
                                activity.deleteWorkout(itemWorkout, holder.getAdapterPosition());
                                return true;
                            case R.id.itemInfo:
                                activity.showWorkoutInfo(itemWorkout);
                                return true;
                        }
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
        TextView textTitle, textWorkoutTemplate, textWorkoutNotEnd;
        ImageButton imageBtnMore;
        ImageView imageViewHardly;

        public MyViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.cardView);
            textTitle = view.findViewById(R.id.textTitle);
            textWorkoutTemplate = view.findViewById(R.id.textWorkoutTemplate);
            textWorkoutNotEnd = view.findViewById(R.id.textWorkoutNotEnd);
            imageBtnMore = view.findViewById(R.id.imageBtnMore);
            imageViewHardly = view.findViewById(R.id.imageViewHardly);
        }
    }
}
