/*
 * Shows the rows of BodyListTable in position_index order through ListBodyAdapter, each with its
 * two newest values from BodyHistoryTable, and inserts one ADS row after the third measurement. An
 * ItemTouchHelper lets rows be dragged up and down, and every move rewrites position_index for all
 * measurement rows from the list order. The adapter is given this fragment, whose public methods
 * add a value, open the history with or without an interstitial ad, rename or delete.
 * onActivityResult then reloads either one row or the whole list.
 */
package com.obbetix.log.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.obbetix.log.FitnessDatabaseHelper;
import com.obbetix.log.R;
import com.obbetix.log.adapter.ListBodyAdapter;
import com.obbetix.log.app.AppController;
import com.obbetix.log.model.Exercise;

import java.util.ArrayList;

/**
 * The body measurements (BodyListTable in position_index order), each with its current and
 * previous value. Rows are reordered by dragging them.
 */
public class BodyListFragment extends Fragment {

    /**
     * These request codes are told apart in onActivityResult.
     */
    static final int REQUEST_ADD_VALUE = 1;
    static final int REQUEST_HISTORY = 2;

    // One ad row follows the third measurement.
    private static final int AD_POSITION = 3;

    private RecyclerView recyclerView;
    private ListBodyAdapter adapter;
    private ArrayList<Exercise> bodyList = new ArrayList<>();

    ItemTouchHelper.Callback touchCallback;

    private SQLiteDatabase db;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_body_list, container, false);

        // This is the helper's writable database, used for every read and write in this fragment.
        db = FitnessDatabaseHelper.getInstance(getContext()).getWritableDatabase();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ListBodyAdapter(getContext(), bodyList, this);
        recyclerView.setAdapter(adapter);

        // Rows drag only vertically; the swipe directions are 0, so no swipe is enabled.
        touchCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public int getDragDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // The ad row stays where it is put
                int position = viewHolder.getAdapterPosition();
                // getAdapterPosition is negative while a row's position is unknown, hence the
                // check before indexing bodyList.
                if (position >= 0 && bodyList.get(position).getType().equals("ADS")) {
                    return 0;
                }
                return super.getDragDirs(recyclerView, viewHolder);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                  RecyclerView.ViewHolder target) {
                adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                // The order is saved on every single move step, not only at the end of the drag.
                savePositions();
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        };
        new ItemTouchHelper(touchCallback).attachToRecyclerView(recyclerView);

        loadBodyList();

        return rootView;
    }

    private void loadBodyList() {
        // The list is cleared first because this also runs to reload after the history screen
        // returns.
        bodyList.clear();

        Cursor cursor = db.rawQuery("SELECT * FROM BodyListTable ORDER BY position_index ASC", null);
        while (cursor.moveToNext()) {
            Exercise item = new Exercise();
            item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            item.setType("CONTENT");
            item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            item.setMeasureType(cursor.getInt(cursor.getColumnIndex("measure_type")));
            // One extra query runs per measurement to get its two newest values.
            item.setValues(loadValues(item.getId()));
            bodyList.add(item);
        }
        cursor.close();

        // With fewer than three measurements no ad row is added, and with exactly three it goes at
        // the end. For five measurements the list becomes three measurements, the ad at index 3,
        // then the other two: six rows in all.
        if (bodyList.size() >= AD_POSITION) {
            Exercise ad = new Exercise();
            ad.setType("ADS");
            // The ad row gets an empty value list, not null.
            ad.setValues(new ArrayList<Float>());
            bodyList.add(AD_POSITION, ad);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * The two newest values of a measurement: [current, previous].
     */
    private ArrayList<Float> loadValues(int idBody) {
        ArrayList<Float> values = new ArrayList<>();
        // LIMIT 2 yields zero, one or two values, newest first.
        Cursor cursor = db.rawQuery("SELECT value FROM BodyHistoryTable WHERE id_body = ? "
                + "ORDER BY date_value DESC LIMIT 2", new String[]{String.valueOf(idBody)});
        while (cursor.moveToNext()) {
            values.add(cursor.getFloat(0));
        }
        cursor.close();
        return values;
    }

    /**
     * Keeps the shown order of the measurements in position_index.
     */
    private void savePositions() {
        // Indices count only CONTENT rows, so the ad leaves no gap: [A, B, C, ad, D] stores A 0, B
        // 1, C 2, D 3.
        int index = 0;
        for (Exercise item : bodyList) {
            if (item.getType().equals("CONTENT")) {
                ContentValues cv = new ContentValues();
                cv.put("position_index", index++);
                db.update("BodyListTable", cv, "_id = ?", new String[]{String.valueOf(item.getId())});
            }
        }
    }

    public void openEditBody(Exercise item, int position) {
        Intent intent = new Intent(getActivity(), AddValueBodyActivity.class);
        intent.putExtra("id_body", item.getId());
        intent.putExtra("title", item.getTitle());
        // The position is sent along so the result can name the row to refresh.
        intent.putExtra("adapter_position", position);
        startActivityForResult(intent, REQUEST_ADD_VALUE);
    }

    public void openBodyHistory(Exercise item, int position) {
        // The position is not used; this always opens the values tab.
        startHistory(item, 0);
    }

    /**
     * Opens the chart tab after an interstitial ad; when no ad comes, straight away.
     */
    public void openBodyHistoryWithAd(final Exercise item, int position) {
        // Premium users skip the ad and go straight to the chart tab.
        if (AppController.getInstance().hasPaidPremium()) {
            startHistory(item, 1);
            return;
        }
        final InterstitialAd interstitialAd = new InterstitialAd(getContext());
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The ad shows as soon as it loads; closing it or a failed load both lead to the
                // chart.
                interstitialAd.show();
            }

            @Override
            public void onAdClosed() {
                startHistory(item, 1);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                startHistory(item, 1);
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void startHistory(Exercise item, int tab) {
        // The ad callbacks can arrive after the fragment has left its activity, and then nothing
        // is started.
        if (!isAdded()) {
            return;
        }
        Intent intent = new Intent(getActivity(), BodyHistoryActivity.class);
        intent.putExtra("id_body", item.getId());
        intent.putExtra("title", item.getTitle());
        intent.putExtra("measure_type", item.getMeasureType());
        intent.putExtra("position", tab);
        startActivityForResult(intent, REQUEST_HISTORY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed add refreshes its single row. Returning from the history screen reloads
        // the whole list for any result code, ad row included.
        if (requestCode == REQUEST_ADD_VALUE && resultCode == Activity.RESULT_OK) {
            // An absent position extra falls back to row 0.
            int position = data.getIntExtra("adapter_position", 0);
            // Read back from the table: the value may have been dated before the current one
            Exercise item = bodyList.get(position);
            item.setValues(loadValues(item.getId()));
            adapter.notifyItemChanged(position);
        } else if (requestCode == REQUEST_HISTORY) {
            // Values may have been deleted there
            loadBodyList();
        }
    }

    public void showRenameDialog(final Exercise item, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_rename_body, null);
        final EditText editTitle = (EditText) layout.findViewById(R.id.editTitle);
        editTitle.setText(item.getTitle());

        builder.setTitle(R.string.body_rename);
        builder.setView(layout);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, null);

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                ContextCompat.getColor(getContext(), R.color.colorPrimary));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                ContextCompat.getColor(getContext(), R.color.colorPrimary));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is trimmed before the check, so a title of only spaces counts as
                // empty; the early return keeps the dialog open, because dismiss is called only at
                // the end.
                String title = editTitle.getText().toString().trim();
                if (TextUtils.isEmpty(title)) {
                    editTitle.setError(getString(R.string.empty_field));
                    return;
                }

                ContentValues cv = new ContentValues();
                cv.put("title", title);
                // The title is unique: a taken one changes no row
                int rows = db.updateWithOnConflict("BodyListTable", cv, "_id = ?",
                        new String[]{String.valueOf(item.getId())}, SQLiteDatabase.CONFLICT_IGNORE);
                // Zero rows also results when no row has this _id.
                if (rows == 0) {
                    editTitle.setError(getString(R.string.body_title_exists));
                    return;
                }

                // The in-memory item changes only after the table has accepted the new title.
                item.setTitle(title);
                adapter.notifyItemChanged(position);
                alertDialog.dismiss();
            }
        });
    }

    public void showDeleteDialog(final Exercise item, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(R.string.body_delete_message, item.getTitle()));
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
                String[] args = new String[]{String.valueOf(item.getId())};
                // History rows go first, then the measurement itself, both keyed by the same id.
                db.delete("BodyHistoryTable", "id_body = ?", args);
                db.delete("BodyListTable", "_id = ?", args);

                // The position is the adapter's, which in this list includes the ad row, so it
                // indexes bodyList directly.
                bodyList.remove(position);
                adapter.notifyItemRemoved(position);
                alertDialog.dismiss();
            }
        });
    }
}
