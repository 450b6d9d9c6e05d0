/*
 * Lists one measurement's rows from BodyHistoryTable, newest date first, through
 * BodyHistoryValueAdapter. The adapter receives this fragment, so its rows can open the note and
 * delete dialogs. Both dialogs write straight to the database and then change the in-memory entry
 * or list, which keeps the shown list in step with the table without a reload. A deletion also
 * toggles the empty view and asks BodyHistoryActivity to refresh its chart.
 */
package com.obbetix.log.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obbetix.log.FitnessDatabaseHelper;
import com.obbetix.log.R;
import com.obbetix.log.adapter.BodyHistoryValueAdapter;
import com.obbetix.log.model.WeightEntry;

import java.util.ArrayList;

/**
 * The values of one body measurement, newest first, under a header with their average, minimum and
 * maximum. A value's note can be changed and a value deleted.
 */
public class BodyHistoryFragment extends Fragment {

    private int idBody;
    /**
     * Shared with the adapter, so changes made here show after a notify call.
     */
    private ArrayList<WeightEntry> entries = new ArrayList<>();
    private BodyHistoryValueAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayout linEmptyView;

    private SQLiteDatabase db;

    public static BodyHistoryFragment newInstance(int idBody, int measureType) {
        Bundle bundle = new Bundle();
        bundle.putInt("id_body", idBody);
        bundle.putInt("measure_type", measureType);
        BodyHistoryFragment fragment = new BodyHistoryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_body_history, container, false);

        idBody = getArguments().getInt("id_body");
        // The arguments come from newInstance and hold the id and the measure type.
        db = FitnessDatabaseHelper.getInstance(getContext()).getWritableDatabase();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        linEmptyView = (LinearLayout) rootView.findViewById(R.id.linEmptyView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new BodyHistoryValueAdapter(getContext(), entries, this,
                getArguments().getInt("measure_type"));
        recyclerView.setAdapter(adapter);

        loadHistory();

        return rootView;
    }

    private void loadHistory() {
        // The id is bound as a parameter, not concatenated into the SQL.
        Cursor cursor = db.rawQuery("SELECT * FROM BodyHistoryTable WHERE id_body = ? ORDER BY date_value DESC",
                new String[]{String.valueOf(idBody)});
        while (cursor.moveToNext()) {
            WeightEntry entry = new WeightEntry();
            // getColumnIndex finds each column by name, so the column order in the table does not
            // matter.
            entry.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            entry.setWeight(cursor.getFloat(cursor.getColumnIndex("value")));
            entry.setTimestamp(cursor.getLong(cursor.getColumnIndex("date_value")));
            entry.setLabel(cursor.getString(cursor.getColumnIndex("note")));
            entries.add(entry);
        }
        cursor.close();

        // The header and rows are redrawn once after the loop, and the empty view shows when no
        // row was read.
        adapter.notifyDataSetChanged();
        showEmptyView();
    }

    private void showEmptyView() {
        linEmptyView.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Edits the value's note. The position is the adapter's, which counts the header row.
     */
    public void showEditNoteDialog(final WeightEntry entry, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_set_note, null);
        final EditText editNote = (EditText) layout.findViewById(R.id.editNote);
        editNote.setText(entry.getLabel());

        builder.setTitle(R.string.body_edit_note);
        builder.setView(layout);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, null);

        // The positive button's listener is set after show instead of through setPositiveButton,
        // so the dialog closes only when onClick calls dismiss.
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                ContextCompat.getColor(getContext(), R.color.colorPrimary));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                ContextCompat.getColor(getContext(), R.color.colorPrimary));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String note = editNote.getText().toString();
                ContentValues cv = new ContentValues();
                cv.put("note", note);
                // The database row is updated first; the in-memory entry then gets the same text,
                // so the row redraws without a reload.
                db.update("BodyHistoryTable", cv, "_id = ?", new String[]{String.valueOf(entry.getId())});

                entry.setLabel(note);
                // The adapter position already counts the header, so it is passed on unchanged.
                adapter.notifyItemChanged(position);
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Deletes the value. The position is the adapter's, which counts the header row.
     */
    public void showDeleteDialog(final WeightEntry entry, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.body_value_delete_message);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.delete, null);

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                ContextCompat.getColor(getContext(), R.color.colorAccent));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                ContextCompat.getColor(getContext(), R.color.colorAccent));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is deleted by its _id, whatever its place in the list.
                db.delete("BodyHistoryTable", "_id = ?", new String[]{String.valueOf(entry.getId())});

                // The adapter position minus the header row gives the list index: deleting the
                // first value, at adapter position 1, removes entries index 0.
                entries.remove(position - 1);
                // The header's average, minimum and maximum change too
                adapter.notifyDataSetChanged();
                // The empty view appears once the last value is gone.
                showEmptyView();
                ((BodyHistoryActivity) getActivity()).refreshGraphic();
                alertDialog.dismiss();
            }
        });
    }
}
