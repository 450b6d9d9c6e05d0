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
import com.obbetix.log.model.TrainingPlan;
import com.obbetix.log.ui.CreateWorkoutProcessChooseWorkoutActivity;

import java.util.List;

/**
 * A single-choice list: at most one plan is meant to be active, and the adapter tracks both the
 * checked radio button and its position.
 */
public class ListChooseWorkoutAdapter extends RecyclerView.Adapter<ListChooseWorkoutAdapter.MyViewHolder> {


	private int lastCheckedPos = -1;
	private RadioButton lastChecked = null;
	private TrainingPlan lastCheckedWorkout;

	List<TrainingPlan> mListData;
	private Context context;
	private CreateWorkoutProcessChooseWorkoutActivity activity;

	public ListChooseWorkoutAdapter(Context context, List<TrainingPlan> mList, CreateWorkoutProcessChooseWorkoutActivity activity) {
		this.context = context;
		this.mListData = mList;
		this.activity = activity;
	}

	public int getCheckedPosition() {
		return lastCheckedPos;
	}

	/**
	 * Passing -1 clears the checked button as well, so a later click will not try to uncheck a
	 * stale view.
	 */
	public void setCheckedPosition(int pos) {
		this.lastCheckedPos = pos;

		if (pos == -1)
			this.lastChecked = null;
	}

	public TrainingPlan getCheckedItem() {
		return lastCheckedWorkout;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// define layout from xml
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_workout, parent, false);

		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, final int pos) {
		// The position parameter is the row being bound, even while adapter updates are pending.
		TrainingPlan workout = mListData.get(pos);

		// set values for each textview of item
		holder.textTitle.setText(workout.getTitle());
		holder.radioButton.setText(workout.getTitle());
		holder.radioButton.setChecked(mListData.get(pos).isActive());
		holder.radioButton.setTag(pos);

		// When binding an active row, that row is recorded as the last checked one and its plan as
		// the checked item, so the next click elsewhere can uncheck it.
		if (pos == 0 && mListData.get(0).isActive() && holder.radioButton.isChecked()) {
			lastChecked = holder.radioButton;
			lastCheckedPos = 0;
			lastCheckedWorkout = workout;
		}else
		if (mListData.get(pos).isActive()) {
			mListData.get(pos).setActive(true);
			lastChecked = holder.radioButton;
			lastCheckedPos = pos;
			lastCheckedWorkout = workout;
		}

		holder.radioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RadioButton rb = (RadioButton) view;
				int itemPos = (Integer) rb.getTag();
				if (rb.isChecked()) {
					// Checking a new row clears the previous model's active flag and rebinds its
					// row, whichever view shows it now, so only one plan stays active.
					if (lastChecked != null && lastCheckedPos != itemPos) { // only 1 can be checked
						notifyItemChanged(lastCheckedPos);
						mListData.get(lastCheckedPos).setActive(false);
					}
					lastChecked = rb;
					lastCheckedPos = itemPos;
					lastCheckedWorkout = mListData.get(itemPos);

				} else
					lastChecked = null;

				mListData.get(itemPos).setActive(rb.isChecked()); // set active model class
			}
		});

	}



	@Override
	public int getItemCount() {
		return (null == mListData ? 0 : mListData.size());
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {
		TextView textTitle;
		RadioButton radioButton;
		CheckBox checkBox;
		CardView cardView;

		public MyViewHolder(View view) {
			super(view);

			textTitle = (TextView)view.findViewById(R.id.textTitle);
			checkBox = (CheckBox)view.findViewById(R.id.checkBox);
			radioButton = (RadioButton)view.findViewById(R.id.radioButton);
		}
	}
}
