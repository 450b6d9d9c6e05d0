/*
 * Feeds an ExpandableListView with workout history, where each header string in _listDataHeader is
 * the key to its list of WorkoutSet rows in _listDataChild. Both the group methods and the child
 * methods turn a group position into a header and then into a child list through that key. A child
 * row shows a set number whose background depends on the set's difficulty level, the set's time,
 * one inflated sub-row per SetValue, and a note button that passes the set back to the fragment.
 * Row views are reused by tagging each one with an inner ViewHolder that maps view ids to views.
 * Every header expands its own group when it is bound.
 */
package com.obbetix.log.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetix.log.R;
import com.obbetix.log.model.SetValue;
import com.obbetix.log.model.WorkoutSet;
import com.obbetix.log.ui.ExerciseHistoryFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ExpandableListExercisesHistoryAdapter extends BaseExpandableListAdapter {

	private Context _context;
	private List<String> _listDataHeader; // header titles
	// child data keyed by header title
	private HashMap<String, List<WorkoutSet>> _listDataChild;
	private ExerciseHistoryFragment fragment;

	public ExpandableListExercisesHistoryAdapter(Context context, List<String> listDataHeader,
												 HashMap<String, List<WorkoutSet>> listChildData, ExerciseHistoryFragment fragment)
	{
		this._context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
		this.fragment = fragment;
	}

	@Override
	public WorkoutSet getChild(int groupPosition, int childPosititon) {
		// Two lookups: the header at groupPosition gives the key, and childPosititon indexes the
		// list stored under that key.
		return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which matches hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		final WorkoutSet itemSet = getChild(groupPosition, childPosition);

		// Views are looked up with findViewById only when a row is first inflated; later binds of
		// a recycled row read them back from the tagged holder.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.item_exercise_history_child, parent, false);

			LinearLayout linSets = (LinearLayout) convertView.findViewById(R.id.linSets);
			RelativeLayout linSetPosition = (RelativeLayout) convertView.findViewById(R.id.linSetPosition);
			TextView textSetPosition = (TextView)convertView.findViewById(R.id.textSetPosition);
			TextView textTime = (TextView)convertView.findViewById(R.id.textTime);
			ImageButton imageButtonNote = (ImageButton) convertView.findViewById(R.id.imageButtonNote);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.addView(linSets);
			viewHolder.addView(linSetPosition);
			viewHolder.addView(textSetPosition);
			viewHolder.addView(imageButtonNote);
			viewHolder.addView(textTime);

			convertView.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		LinearLayout linSets = (LinearLayout) holder.getView(R.id.linSets);
		RelativeLayout linSetPosition = (RelativeLayout) holder.getView(R.id.linSetPosition);
		TextView textSetPosition = (TextView) holder.getView(R.id.textSetPosition);
		TextView textTime = (TextView)holder.getView(R.id.textTime);
		ImageButton imageButtonNote = (ImageButton) holder.getView(R.id.imageButtonNote);

		// Levels 1, 2 and 3 select the easy, medium and hard backgrounds; any other value sets no
		// background here, so the badge keeps whatever background it already had.
		int setLevels = itemSet.getHardly();
		if (setLevels == 1)
			linSetPosition.setBackgroundResource(R.drawable.ic_workout_hardly_easy); // Assigning appropriate colors to the view
		else if (setLevels == 2)
			linSetPosition.setBackgroundResource(R.drawable.ic_workout_hardly_medium); // Assigning appropriate colors to the view
		else if (setLevels == 3)
			linSetPosition.setBackgroundResource(R.drawable.ic_workout_hardly_hard); // Assigning appropriate colors to the view

		// childPosition starts at 0 but the badge starts at 1, so the third set in a group shows
		// "3".
		textSetPosition.setText(String.valueOf(childPosition + 1)); // setting the current set pos

		// getDateTime is taken as epoch milliseconds and shown as a 24-hour HH:mm time in the
		// default locale.
		String timeString = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(itemSet.getDateTime()));
		textTime.setText(timeString);

		// The container is reused with the row, so the previous binding's sub-rows are removed
		// first; without this, values would pile up across binds.
		linSets.removeAllViews();
		for (SetValue setValue : itemSet.getValues()) {
			LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The sub-row is inflated without a parent and then added to linSets below.
			View view = inflater.inflate(R.layout.item_set_sub, null);

			TextView textValue = (TextView)view.findViewById(R.id.textValue);
			TextView textTitle = (TextView)view.findViewById(R.id.textTitle);

			// beautiful set format
			float value = setValue.getValue();
			// Whole numbers drop decimals, for example 80.0 shows as "80". Other values below 100
			// keep three decimals, so 12.5 shows as "12.500", and values of 100 or more keep two,
			// so 102.75 shows as "102.75". Locale.US keeps the separator a dot.
			if ( value == Math.round(value)) // no float
				textValue.setText(String.format(Locale.US, "%.0f", value));
			else
			if (value < 100) // < 100
				textValue.setText(String.format(Locale.US, "%.3f", value));
			else
				textValue.setText(String.format(Locale.US, "%.2f", value));

			// The label is built as the measurement title and unit, both lowercased, in the form
			// "title (unit)".
			textTitle.setText(setValue.getMeasurement().getTitle().toLowerCase() + " (" + setValue.getMeasurement().getUnit().toLowerCase() + ")");
			linSets.addView(view);
		}

		// TextUtils.isEmpty treats both null and "" as having no note.
		if (TextUtils.isEmpty(itemSet.getNote())) // no note for set
			imageButtonNote.setVisibility(View.GONE);
		else
			imageButtonNote.setVisibility(View.VISIBLE);

		// The listener is replaced on every bind, so a recycled button always opens the note of
		// the set it currently shows.
		imageButtonNote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				fragment.showNoteDialog(itemSet);
			}
		});

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this._listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		String headerTitle = (String) getGroup(groupPosition);

		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.item_exercise_history_header, parent, false);

			TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.addView(lblListHeader);
			convertView.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		TextView lblListHeader = (TextView) holder.getView(R.id.lblListHeader);
		lblListHeader.setText(headerTitle);

		// The cast assumes the adapter is attached only to an ExpandableListView; expanding on
		// every header bind means groups show their sets without the user tapping them.
		ExpandableListView mExpandableListView = (ExpandableListView) parent;
		mExpandableListView.expandGroup(groupPosition);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Stores each view under its own id; a second view with the same id replaces the first, and
	 * getView returns null for an id that was never added.
	 */
	public class ViewHolder {

		private HashMap<Integer, View> storedViews;

		public ViewHolder() {

			storedViews = new HashMap<>();
		}

		/**
		 * Returns the holder itself, so calls can be chained.
		 */
		public ViewHolder addView(View view) {

			int viewId = view.getId();

			storedViews.put(viewId, view);
			return this;
		}

		public View getView(int viewId) {

			return storedViews.get(viewId);
		}
	}
}
