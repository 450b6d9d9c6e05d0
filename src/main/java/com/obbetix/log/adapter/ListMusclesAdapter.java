/*
 * Shows a list of MuscleGroup rows, each with a radio button, and lets the user pick one, keeping
 * each MuscleGroup's checked flag as the state that lasts across rebinds. Binding copies the flag
 * into the radio button and records a checked row as the current choice. A click clears the flag
 * of the previous choice, asks RecyclerView to redraw that row and records the new one. The choice
 * is read through getCheckedPosition and getCheckedItem and can be reset with setCheckedPosition.
 * Each row's overflow button opens a popup whose delete and rename items call back into
 * ChooseListMusclesActivity with the row's current position.
 */
package com.obbetix.log.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obbetix.log.R;
import com.obbetix.log.model.MuscleGroup;
import com.obbetix.log.ui.ChooseListMusclesActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class ListMusclesAdapter extends RecyclerView.Adapter<ListMusclesAdapter.MyViewHolder> {

    private Context context;
    private ChooseListMusclesActivity activity;

    List<MuscleGroup> mListData;

    /**
     * These three fields describe the latest choice: its radio button view, its position (-1 for
     * none) and its MuscleGroup.
     */
    private RadioButton lastChecked = null;
    private int lastCheckedPos = -1;
    /**
     * Starts as an empty MuscleGroup, so getCheckedItem gives a non-null object before any row is
     * chosen.
     */
    private MuscleGroup lastCheckedMuscle = new MuscleGroup();

    public ListMusclesAdapter(Context context, List<MuscleGroup> imageModelArrayList, ChooseListMusclesActivity activity) {
        this.context = context;
        this.mListData = imageModelArrayList;
        this.activity = activity;
    }

    public int getCheckedPosition() {
        return lastCheckedPos;
    }

    /**
     * Only -1 also forgets the view, which skips the uncheck step at the next click; any position
     * keeps the old MuscleGroup.
     */
    public void setCheckedPosition(int pos) {
        lastCheckedPos = pos;
        if (pos == -1) {
            lastChecked = null;
        }
    }

    public MuscleGroup getCheckedItem() {
        return lastCheckedMuscle;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_muscle, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int adapterPosition) {
        final MuscleGroup itemMuscle = mListData.get(adapterPosition);
        holder.textTitle.setText(mListData.get(adapterPosition).getTitle());
        holder.radioButton.setText(mListData.get(adapterPosition).getTitle());

        holder.radioButton.setChecked(mListData.get(adapterPosition).isChecked());
        // The click handler reads this tag back to find the row's index in mListData.
        holder.radioButton.setTag(adapterPosition);

        // Any row whose model flag is set becomes the recorded choice when it is bound; the
        // position-0 branch records the same values as the general one.
        if (adapterPosition == 0 && mListData.get(0).isChecked() && holder.radioButton.isChecked()) {
            lastChecked = holder.radioButton;
            lastCheckedPos = 0;
            lastCheckedMuscle = itemMuscle;
        } else if (mListData.get(adapterPosition).isChecked()) {
            mListData.get(adapterPosition).setChecked(true);
            lastChecked = holder.radioButton;
            lastCheckedPos = adapterPosition;
            lastCheckedMuscle = itemMuscle;
        }

        holder.radioButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RadioButton radioButton = (RadioButton) v;
                int positionOfItem = (int) (radioButton).getTag();
                if (radioButton.isChecked()) {
                    // Unchecks the row chosen before in the model and rebinds its row, whichever
                    // view shows it now, so only one MuscleGroup stays checked.
                    if (lastChecked != null && lastCheckedPos != positionOfItem) {
                        // notifyItemChanged only schedules the rebind, so the flag cleared on the
                        // next line is already false when the old row is redrawn.
                        notifyItemChanged(lastCheckedPos);
                        mListData.get(lastCheckedPos).setChecked(false);
                    }
                    lastChecked = radioButton;
                    lastCheckedPos = positionOfItem;
                    lastCheckedMuscle = mListData.get(positionOfItem);
                } else {
                    // An unchecking click forgets the view but leaves lastCheckedPos and
                    // lastCheckedMuscle as they were.
                    lastChecked = null;
                }
                // The model flag follows the button's state after the click, so the next bind of
                // this row shows the same state.
                mListData.get(positionOfItem).setChecked(radioButton.isChecked());
            }
        });

        holder.imageBtnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(context, view);

                //ниже реализована фича в поппапменю для возможности отображения иконок по бокам
                try {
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

                popupMenu.getMenuInflater().inflate(R.menu.actions_item_muscle, popupMenu.getMenu());
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // getAdapterPosition is read at tap time, so the activity gets the row's
                        // current index even after earlier rows were added or removed.
                        switch (item.getItemId()) {
                            case R.id.itemDelete:
                                activity.deleteMuscle(itemMuscle, holder.getAdapterPosition());
                                return true;
                            case R.id.itemRename:
                                activity.changeMuscleItemParameter(itemMuscle, holder.getAdapterPosition());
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

    public class MyViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView textTitle;
        CheckBox checkBox;
        RadioButton radioButton;
        ImageButton imageBtnMore;

        /**
         * Each view is looked up once per inflated row and reused on every bind of this holder.
         */
        public MyViewHolder(final View itemView) {
            super(itemView);
            textTitle = (TextView) itemView.findViewById(R.id.textTitle);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
            radioButton = (RadioButton) itemView.findViewById(R.id.radioButton);
            imageBtnMore = (ImageButton) itemView.findViewById(R.id.imageBtnMore);
        }
    }
}
