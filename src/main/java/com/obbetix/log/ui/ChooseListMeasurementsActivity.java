/*
 * Shows every row of the SQLite MeasurementsTable as a checkable list and lets the user add,
 * rename or delete measurements. The caller passes its current selection under
 * "array_list_measurements", and rows whose id matches one of those items start checked. One
 * writable database, one reused ContentValues and the list arrayListMeasurements are shared by the
 * loader, the dialogs and the adapter. deleteMeasure and changeMeasureItemParameter index that
 * list by the position they are given. The screen returns its choice as a "measurements" extra
 * with RESULT_OK: Done sends the checked items, and Up sends the incoming selection.
 */
package com.obbetix.log.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obbetix.log.FitnessDatabaseHelper;
import com.obbetix.log.R;
import com.obbetix.log.adapter.ListChooseMeasurementsAdapter;
import com.obbetix.log.model.Measurement;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Holds the database handle and both lists for the life of the screen, so the add, edit and delete
 * dialogs all change the same state.
 */
public class ChooseListMeasurementsActivity extends AppCompatActivity {

    private FitnessDatabaseHelper dbHelper;
    private SQLiteDatabase database;
    /**
     * Shared by the edit and add dialogs, and each of them clears it before filling it, so no
     * column left by an earlier write is carried into the next one.
     */
    private ContentValues contentValues;
    private final String LOG_TAG = "myLogs";
    private Toolbar mToolbar;
    private FloatingActionButton fab;
    private LinearLayout linEmptyView;
    private RecyclerView mRecyclerView;
    /**
     * Rows in the order the query returns them. A position in this list is the adapter position
     * that the edit and delete methods act on.
     */
    private ArrayList<Measurement> arrayListMeasurements = new ArrayList<>();
    /**
     * Replaced in onCreate by the caller's selection. It is used to pre-check rows and is returned
     * unchanged, apart from deletions, when the user presses Up.
     */
    private ArrayList<Measurement> arrayListSelectedMeasurements = new ArrayList<>();
    private ListChooseMeasurementsAdapter mAdapter;
    private LinearLayoutManager linearLayoutManager;
    private AppEventsLogger appEventsLogger;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved language, or the default from resources, is applied before setContentView, so
        // the layout inflated next uses the chosen locale.
        super.onCreate(savedInstanceState);
        // Set language for app
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this);
        String strLanguage = sPref.getString(getString(R.string.pref_language), getString(R.string.pref_default_language));
        Locale locale = new Locale(strLanguage);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        // The layout is set only after the locale update, since strings resolved earlier would
        // stay in the old language.
        setContentView(R.layout.activity_choose_list_measurements);

        // init Facebook Analytics
        appEventsLogger = AppEventsLogger.newLogger(this);
        // Init firebase Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // init toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // getSupportActionBar only returns the toolbar after setSupportActionBar on the line
        // above.
        getSupportActionBar().setTitle(getString(R.string.measure_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // init DB
        dbHelper = FitnessDatabaseHelper.getInstance(this);
        // Opened once here and used by every query and write in this class; it is not closed in
        // this class.
        database = dbHelper.getWritableDatabase();
        contentValues = new ContentValues();

        // Get data from an intent
        arrayListSelectedMeasurements = getIntent().getParcelableArrayListExtra("array_list_measurements");
        // A new empty list that is handed to the adapter below, so getMeasurementsList fills the
        // same object the adapter was built with.
        arrayListMeasurements = new ArrayList<>();

        fab = (FloatingActionButton) findViewById(R.id.fab);
        // Init RecyclerView
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        linEmptyView = (LinearLayout) findViewById(R.id.linEmptyView);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Turning this on tells RecyclerView its own size does not change with the adapter's
        // content.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter gets this activity as well as the list.
        mAdapter = new ListChooseMeasurementsAdapter(this, arrayListMeasurements, this);
        mRecyclerView.setAdapter(mAdapter);

        // Get entire measurements list from Database
        getMeasurementsList();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only opens the add dialog; nothing is written until that dialog's OK
                // passes validation.
                addMeasureItemParameter();
            }
        });
    }

    // Get full list of measurements from Database
    private void getMeasurementsList(){
        // There is no ORDER BY, so the list follows SQLite's row order. position_index is read
        // below but only logged, not used to sort.
        String sql = "SELECT * FROM MeasurementsTable";
        Cursor cursor = database.rawQuery(sql, null);
        // On an empty table moveToFirst is false, so only a log line is written, the list stays
        // empty and the empty view is shown.
        if (cursor.moveToFirst()) {
            do {
                int index = cursor.getColumnIndex("_id");
                int id = cursor.getInt(index);

                index = cursor.getColumnIndex("title");
                String title = cursor.getString(index);

                index = cursor.getColumnIndex("unit");
                String unit = cursor.getString(index);

                index = cursor.getColumnIndex("position_index");
                int positionIndex = cursor.getInt(index);

                Log.d(LOG_TAG, "Measure position: " + positionIndex);

                Measurement measurement = new Measurement();
                measurement.setId(id);
                measurement.setTitle(title);
                measurement.setUnit(unit);

                // Each row is compared by id with every preselected item. For example, with
                // preselected ids 2 and 5, the row with _id 5 is checked and the row with _id 3 is
                // not.
                for (Measurement measurement1 : arrayListSelectedMeasurements) {
                    if (measurement.getId() == measurement1.getId()) {
                        measurement.setChecked(true);
                    }
                }
                arrayListMeasurements.add(measurement);
            } while (cursor.moveToNext());
        } else
            Log.d(LOG_TAG, "No result data");
        cursor.close();

        // The adapter is notified once after the whole cursor is read, not once per row.
        mAdapter.notifyDataSetChanged();

        // Shows either the list or the empty placeholder, based on the adapter count after
        // loading.
        if (mAdapter.getItemCount() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            linEmptyView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            linEmptyView.setVisibility(View.GONE);
        }
    }

    // Delete measure item
    public void deleteMeasure(final Measurement measure, final int position) {
        // Asks for confirmation and deletes the measure only when no exercise links to it; the
        // position must be the measure's current index in arrayListMeasurements.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String deleteString = getResources().getString(R.string.measure_delete_title) + " "
                + measure.getTitle() + " ?";

        builder.setMessage(deleteString);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.delete, null);

        // Listeners are set through getButton after show(), because the buttons exist only once
        // the dialog is shown. Replacing the click handler also means the dialog closes only
        // through the explicit dismiss calls.
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        dialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At first need to check if Delete is Available(check relations)
                String sqlQuery = "SELECT * FROM MeasurementsExercisesTable WHERE id_measure=" + measure.getId();
                // Any row in MeasurementsExercisesTable whose id_measure equals this id blocks the
                // delete.
                Cursor cursor =  database.rawQuery(sqlQuery, null);

                // Zero linked rows means the measure is unused, so the table row, the list item
                // and any matching selected entry are removed together.
                if (cursor.getCount() == 0){
                    String where = "_id=" + measure.getId();
                    // Then delete measure from Measure database table
                    database.delete("MeasurementsTable", where, null);

                    // remove measurement item from the arrayList and notify adapter
                    arrayListMeasurements.remove(position);
                    // The removal uses the position passed in, which must still point to this
                    // measure for the list and the screen to stay in step.
                    mAdapter.notifyItemRemoved(position);

                    // The measure is also dropped from the incoming selection, so pressing Up does
                    // not return a measure that no longer exists.
                    for (int i = 0; i < arrayListSelectedMeasurements.size(); i++) {
                        if (arrayListSelectedMeasurements.get(i).getId() == measure.getId())
                            arrayListSelectedMeasurements.remove(i);
                    }


                    // After a delete the list may be empty, so the placeholder is checked again.
                    if (mAdapter.getItemCount() == 0) {
                        mRecyclerView.setVisibility(View.GONE);
                        linEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        linEmptyView.setVisibility(View.GONE);
                    }
                } else {
                    // The measure is still linked to exercises, so nothing is changed and the user
                    // is told why.
                    Toast.makeText(ChooseListMeasurementsActivity.this, getString(R.string.delete_measure_unavailable), Toast.LENGTH_LONG).show();
                }
                cursor.close();
                // The dialog closes in both branches, whether or not the delete happened.
                dialog.dismiss();
            }
        });
        dialog.getButton(Dialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    // Edit measure item name and/or unit
    public void changeMeasureItemParameter(final Measurement measure, final int position) {
        // Opens a dialog filled with the measure's current title and unit and saves changes to
        // both the database and the list item at the given position.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LinearLayout linInput = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_measure_item_change, null);
        builder.setView(linInput);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, null);

        final EditText editTitle = (EditText) linInput.findViewById(R.id.editTitle);
        editTitle.setText(measure.getTitle());
        // Puts the cursor at the end of the prefilled text.
        editTitle.setSelection(editTitle.getText().length());

        final EditText editUnit = (EditText) linInput.findViewById(R.id.editUnit);
        editUnit.setText(measure.getUnit());
        editUnit.setSelection(editUnit.getText().length());

        final TextInputLayout titleLayout = (TextInputLayout) linInput.findViewById(R.id.textInputLayout);
        // The text watchers below are attached after setText, so filling in the fields does not
        // trigger them; an error appears only once the user clears a field.
        final TextInputLayout unitLayout = (TextInputLayout) linInput.findViewById(R.id.textInputLayoutUnit);

        // Don't show Error on the First time when open Dialog and only if user make changes
        // Hidden Error when TextInputLayout make changes
        editTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (editTitle.getText().toString().trim().isEmpty()) {
                    titleLayout.setError(getString(R.string.body_text_history_value_empty_field));
                    requestFocus(editTitle);
                } else {
                    // Turning the error off removes both the message and the space the layout kept
                    // for it.
                    titleLayout.setErrorEnabled(false);
                }

            }
        });

        editUnit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (editUnit.getText().toString().trim().isEmpty()) {
                    unitLayout.setError(getString(R.string.body_text_history_value_empty_field));
                    requestFocus(editUnit);
                } else {
                    unitLayout.setErrorEnabled(false);
                }

            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();

        dialog.getButton(Dialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        dialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        // Replacing the OK handler keeps the dialog open when the input is invalid or the update
        // fails; it is dismissed only after a successful save.
        dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = editTitle.getText().toString();
                String unit = editUnit.getText().toString();

                // The title is checked before the unit, so when both are blank only the title
                // error is shown.
                if (TextUtils.isEmpty(title.trim())) {
                    titleLayout.setError(getString(R.string.empty_measure_title));
                    requestFocus(editTitle);
                } else if (TextUtils.isEmpty(unit.trim())) {
                    unitLayout.setError(getString(R.string.empty_measure_unit));
                    requestFocus(editUnit);
                } else {
                    try {
                        contentValues.clear();
                        contentValues.put("title", title);
                        contentValues.put("unit", unit);

                        String where = "_id=" + measure.getId();
                        // The row is matched by its integer _id. A constraint failure is caught
                        // below and shown on the title field as a same-name error.
                        database.update("MeasurementsTable", contentValues, where, null);
                        // The in-memory item changes only after the update returns, so a failed
                        // update leaves the list as it was.
                        arrayListMeasurements.get(position).setTitle(title);
                        arrayListMeasurements.get(position).setUnit(unit);
                        mAdapter.notifyItemChanged(position);
                        dialog.dismiss();
                    } catch (SQLiteConstraintException sce) {
                        titleLayout.setError(getString(R.string.measure_nav_same_name));
                        requestFocus(editTitle);
                    }
                }
            }
        });
    }

    // Add measure element to the list
    private void addMeasureItemParameter() {
        // Opens an empty dialog for a new title and unit and appends the saved measure to the end
        // of the list.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LinearLayout linInput = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_measure_item_add, null);
        builder.setView(linInput);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, null);

        final EditText editTitle = (EditText) linInput.findViewById(R.id.editTitle);
        final EditText editUnit = (EditText) linInput.findViewById(R.id.editUnit);

        final TextInputLayout titleLayout = (TextInputLayout) linInput.findViewById(R.id.textInputLayout);
        final TextInputLayout unitLayout = (TextInputLayout) linInput.findViewById(R.id.textInputLayoutUnit);

        // Don't show Error on the First time when open Dialog and only if user make changes
        // Hidden Error when TextInputLayout make changes
        editTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (editTitle.getText().toString().trim().isEmpty()) {
                    titleLayout.setError(getString(R.string.body_text_history_value_empty_field));
                    requestFocus(editTitle);
                } else {
                    titleLayout.setErrorEnabled(false);
                }

            }
        });

        editUnit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (editUnit.getText().toString().trim().isEmpty()) {
                    unitLayout.setError(getString(R.string.body_text_history_value_empty_field));
                    requestFocus(editUnit);
                } else {
                    unitLayout.setErrorEnabled(false);
                }

            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(Dialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        dialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = editTitle.getText().toString();
                String unit = editUnit.getText().toString();

                if (TextUtils.isEmpty(title.trim())) {
                    titleLayout.setError(getString(R.string.empty_measure_title));
                    requestFocus(editTitle);
                } else if (TextUtils.isEmpty(unit.trim())) {
                    unitLayout.setError(getString(R.string.empty_measure_unit));
                    requestFocus(editUnit);
                } else {
                    try {
                        // Get last Position Index from the database measure table
                        int positionIndex = getLastPositionIndex();
                        positionIndex++;

                        // Clear contentValues and then fill it
                        contentValues.clear();
                        contentValues.put("title", title);
                        contentValues.put("unit", unit);
                        contentValues.put("position_index", positionIndex);

                        // insert to database measure table and get back the inserted ID
                        long id = database.insertOrThrow("MeasurementsTable", null, contentValues);
                        Measurement measurement = new Measurement();
                        // The returned row id is a long and is narrowed to int to match
                        // Measurement's id.
                        measurement.setId((int) id);
                        measurement.setTitle(title);
                        measurement.setUnit(unit);

                        // Appending at the end matches the new row's position_index being the
                        // highest. The new item is then scrolled into view.
                        arrayListMeasurements.add(arrayListMeasurements.size(), measurement);
                        // The adapter is told about the single new item at its index, which is
                        // size minus one after the add.
                        mAdapter.notifyItemInserted(arrayListMeasurements.size() - 1);
                        linearLayoutManager.scrollToPosition(arrayListMeasurements.size() - 1);

                        // After an insert the count is at least one, so this always shows the list
                        // and hides the placeholder.
                        if (mAdapter.getItemCount() == 0) {
                            mRecyclerView.setVisibility(View.GONE);
                            linEmptyView.setVisibility(View.VISIBLE);
                        } else {
                            mRecyclerView.setVisibility(View.VISIBLE);
                            linEmptyView.setVisibility(View.GONE);
                        }
                        // The dialog closes only after the insert and the list update have both
                        // succeeded.
                        dialog.dismiss();
                    } catch (SQLiteConstraintException sce) {
                        titleLayout.setError(getString(R.string.measure_nav_same_name));
                        requestFocus(editTitle);
                    }
                }
            }
        });
    }

    //get the last Position Index from the database measure table
    private int getLastPositionIndex() {
        // Stays 0 when the query returns no row.
        int lastPosiitonIndex = 0;
        String query = "SELECT MAX(position_index)" +
                " FROM MeasurementsTable";
        // MAX returns one row. On an empty table its value is NULL, which getInt reads as 0 here,
        // so the first measure gets index 1.
        Cursor cursor = database.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                lastPosiitonIndex = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lastPosiitonIndex;
    }

    // method for requesting focus from any view
    private void requestFocus(View view) {
        // The keyboard is forced visible only when the view actually takes focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu resource provides the Done item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_add_body_value, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Done returns only when at least one item is checked. Up always returns the incoming
        // selection, without deleted measures, whatever the current check marks are.
        switch (item.getItemId()) {
            case R.id.itemDone:
                addListOfMeasurementsForExercise();
                break;
            case android.R.id.home:
                Intent intent = new Intent();
                // Up sets RESULT_OK as well, so the caller receives the list under the same
                // "measurements" key either way.
                intent.putExtra("measurements", arrayListSelectedMeasurements);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void addListOfMeasurementsForExercise() {
        // The check states are read from the adapter's list rather than from
        // arrayListSelectedMeasurements, so they reflect what the user ticked on this screen.
        ArrayList<Measurement> measurements = mAdapter.getArrayList();
        ArrayList<Measurement> selectedMeasurements = new ArrayList<>();
        for (Measurement measurement : measurements) {
            if (measurement.isChecked()) {
                selectedMeasurements.add(measurement);
            }
        }
        // With nothing checked the screen stays open and shows a message; otherwise the checked
        // items go back to the caller and the activity finishes.
        if (selectedMeasurements.size() > 0) {
            Intent intent = new Intent();
            intent.putExtra("measurements", selectedMeasurements);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Toast.makeText(this, getString(R.string.measure_error_at_least_once),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
