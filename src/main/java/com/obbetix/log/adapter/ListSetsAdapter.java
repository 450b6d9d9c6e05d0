/*
 * Shows each WorkoutSet as a numbered card whose badge background reflects its hardness level and
 * whose body lists one sub-row per SetValue, with the value and its measurement's title and unit.
 * Sub-rows are rebuilt at every bind because holders are reused for other sets. The overflow
 * button opens a popup whose six actions (date, time, hardness, note, edit, delete) hand the set
 * and the row's current position to ProcessExerciseActivity, which does the work.
 */
package com.obbetix.log.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetix.log.R;
import com.obbetix.log.model.SetValue;
import com.obbetix.log.model.WorkoutSet;
import com.obbetix.log.ui.ProcessExerciseActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

public class ListSetsAdapter extends RecyclerView.Adapter<ListSetsAdapter.MyViewHolder> {

    private Context context;
    private ProcessExerciseActivity activity;

    List<WorkoutSet> mListData;

    public ListSetsAdapter(Context context, List<WorkoutSet> imageModelArrayList, ProcessExerciseActivity activity) {
        this.context = context;
        this.mListData = imageModelArrayList;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_set, parent, false); //instantiate custom layout

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int listPosition) {
        Log.d("myLogs", "Adapter position: " + listPosition);

        final WorkoutSet itemSet = mListData.get(listPosition);
        // Levels 1 to 3 each pick a drawable; any other value sets no background here.
        int hardness = itemSet.getHardly();
        if (hardness == 1) {
            holder.linSetPosition.setBackgroundResource(R.drawable.ic_workout_hardly_easy);
        } else if (hardness == 2) {
            holder.linSetPosition.setBackgroundResource(R.drawable.ic_workout_hardly_medium);
        } else if (hardness == 3) {
            holder.linSetPosition.setBackgroundResource(R.drawable.ic_workout_hardly_hard);
        }

        // Shown 1-based: the set at position 0 is labelled "1".
        holder.textSetPosition.setText(String.valueOf(listPosition + 1));
        // Clears sub-rows left from the holder's previous bind before adding this set's.
        holder.linSets.removeAllViews();
        Log.d("myLogs", "Adapter array list size: " + itemSet.getValues().size());
        for (SetValue setValue : itemSet.getValues()) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            View view;

            // Inflated with no parent, so the sub-row's root layout params are not applied and
            // addView gives it the container's default params.
            view = inflater.inflate(R.layout.item_set_sub, null);
            TextView textValue = (TextView) view.findViewById(R.id.textValue);
            TextView textTitle = (TextView) view.findViewById(R.id.textTitle);

            float value = setValue.getValue();
            // Whole values drop decimals; others get three decimals below 100 and two from 100 up,
            // e.g. 2.5 shows "2.500" and 102.5 shows "102.50".
            if (value == (Math.round(value))) {
                textValue.setText(String.format(Locale.US, "%.0f", value));
            } else {
                if (value < 100) {
                    textValue.setText(String.format(Locale.US, "%.3f", value));
                } else {
                    textValue.setText(String.format(Locale.US, "%.2f", value));
                }
            }
            // Title and unit are both lowercased, e.g. title "Weight" with unit "KG" shows "weight
            // (kg)".
            textTitle.setText(setValue.getMeasurement().getTitle().toLowerCase() + " " + "(" + setValue.getMeasurement().getUnit().toLowerCase() + ")");
            holder.linSets.addView(view);
        }

        // Set once per bind, so a set with no values also gets this row's menu.
        holder.imageBtnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(context, view);

                //ниже реализована фича в поппапменю для возможности отображения иконок по бокам
                try {
                    // Same reflective lookup as in the muscle list: finds the mPopup field and
                    // calls setForceShowIcon(true) on it; on any exception the trace is printed
                    // and the menu still opens.
                    Field[] fields = popupMenu.getClass().getDeclaredFields();
                    for (Field field : fields) {
                        if ("mPopup".equals(field.getName())) {
                            field.setAccessible(true);
                            Object menuPopupHelper = field.get(popupMenu);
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

                popupMenu.getMenuInflater().inflate(R.menu.menu_set, popupMenu.getMenu());
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each action passes the WorkoutSet captured at bind time and the position
                        // read at tap time, which can differ from listPosition once rows move.
                        switch (item.getItemId()) {
                            case R.id.itemDate:
                                activity.openDateDialog(itemSet, holder.getAdapterPosition());
                                return true;
                            case R.id.itemTime:
                                activity.openTimeDialog(itemSet, holder.getAdapterPosition());
                                return true;
                            case R.id.itemHardly:
                                activity.showDialogChooseHardly(itemSet, holder.getAdapterPosition());
                                return true;
                            case R.id.itemNote:
                                activity.setNote(itemSet, holder.getAdapterPosition());
                                return true;
                            case R.id.itemEdit:
                                activity.changeSet(itemSet, holder.getAdapterPosition());
                                return true;
                            case R.id.itemDelete:
                                activity.deleteSet(itemSet, holder.getAdapterPosition());
                                return true;
                            default:
                                return false;
                        }
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return mListData == null ? 0 : mListData.size();
    }

    /**
     * Looks up the card, badge, number, sub-row container and overflow button once per inflated
     * row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        RelativeLayout linSetPosition;
        TextView textSetPosition;
        LinearLayout linSets;
        ImageButton imageBtnMore;

        public MyViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
            linSetPosition = (RelativeLayout) itemView.findViewById(R.id.linSetPosition);
            textSetPosition = (TextView) itemView.findViewById(R.id.textSetPosition);
            linSets = (LinearLayout) itemView.findViewById(R.id.linSets);
            imageBtnMore = (ImageButton) itemView.findViewById(R.id.imageBtnMore);
        }
    }

    /**
     * Redeclares textSetPosition, which hides the inherited field of the same name; both are
     * looked up from the same view id.
     */
    public class SubSetHolder extends MyViewHolder {
        TextView textSetPosition;

        public SubSetHolder(View itemView) {
            super(itemView);
            textSetPosition = (TextView) itemView.findViewById(R.id.textSetPosition);
        }
    }

}
