/*
 * Lists Measurement entries as checkboxes labeled "title (unit)". Each click is written straight
 * into the checked flag of the Measurement held in mListData, and getArrayList hands that same
 * list back to the caller. A popup menu on each row sends rename and delete to
 * ChooseListMeasurementsActivity, together with the row's adapter position at the moment of the
 * click.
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

import com.obbetix.log.R;
import com.obbetix.log.model.Measurement;
import com.obbetix.log.model.MuscleGroup;
import com.obbetix.log.ui.ChooseListMeasurementsActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class ListChooseMeasurementsAdapter extends RecyclerView.Adapter<ListChooseMeasurementsAdapter.MyViewHolder> {

	/**
	 * The caller's list is held by reference, so check changes made here are visible to anyone
	 * else holding it.
	 */
	ArrayList<Measurement> mListData;
	private Context context;
	private RadioButton lastChecked = null;
	private int lastCheckedPos = -1;
	private MuscleGroup lastCheckedMuscle = new MuscleGroup();
	private ChooseListMeasurementsActivity activity;

	public ListChooseMeasurementsAdapter(Context context, ArrayList<Measurement> mList, ChooseListMeasurementsActivity activity) {
		this.context = context;
		this.mListData = mList;
		this.activity = activity;
	}

	public int getCheckedPosition() {
		return lastCheckedPos;
	}

	public MuscleGroup getCheckedItem() {
		return lastCheckedMuscle;
	}

	/**
	 * Returns the live list, not a copy, including every checked flag set by clicks.
	 */
	public ArrayList<Measurement> getArrayList() {
		return mListData;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_measurement, parent, false);
		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final MyViewHolder myViewHolder, int position) {
		final Measurement itemMeasure = mListData.get(position);

		myViewHolder.checkBox.setText(itemMeasure.getTitle() + " (" + itemMeasure.getUnit() + ")");
		// The check state is restored from the model on every bind, so a recycled checkbox shows
		// its new row's state and not the previous row's.
		myViewHolder.checkBox.setChecked(itemMeasure.isChecked());
		// The bound position is stored on the view so the shared listener below can tell which
		// model to update.
		myViewHolder.checkBox.setTag(position);
		myViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CheckBox cb = (CheckBox) view;

				int itemPos = (Integer) cb.getTag();
				// When onClick runs, the CheckBox has already toggled, so isChecked gives the new
				// state, and that state is saved to the model.
				mListData.get(itemPos).setChecked(cb.isChecked());
			}
		});

		myViewHolder.imageBtnMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				PopupMenu popup = new PopupMenu(context, view);
				try {
					// Reflection forces PopupMenu's private mPopup helper to show menu icons; any
					// failure is caught and printed, and the menu then opens without icons.
					Field[] fields = popup.getClass().getDeclaredFields();
					for (Field field : fields) {
						if ("mPopup".equals(field.getName())) {
							field.setAccessible(true);
							Object menuPopupHelper = field.get(popup);
							Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
							Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
							setForceIcons.invoke(menuPopupHelper, true);
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Only rename and delete are handled; any other item id returns false, so that
				// click counts as unhandled.
				popup.getMenuInflater().inflate(R.menu.actions_item_muscle, popup.getMenu());
				popup.show();

				//registering popup with OnMenuItemClickListener
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
							case R.id.itemRename:
								activity.changeMeasureItemParameter(itemMeasure, myViewHolder.getAdapterPosition());
								return true;
							case R.id.itemDelete:
								activity.deleteMeasure(itemMeasure, myViewHolder.getAdapterPosition());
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
		// A null list counts as empty rather than throwing.
		return (null == mListData ? 0 : mListData.size());
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {

		CheckBox checkBox;
		ImageButton imageBtnMore;
		CardView cardView;

		public MyViewHolder(View view) {
			super(view);

			checkBox = (CheckBox) view.findViewById(R.id.checkBox);
			imageBtnMore = (ImageButton)view.findViewById(R.id.imageBtnMore);
		}
	}
}
