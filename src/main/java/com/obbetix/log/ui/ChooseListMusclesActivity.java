package com.obbetix.log.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obbetix.log.FitnessDatabaseHelper;
import com.obbetix.log.R;
import com.obbetix.log.adapter.ListMusclesAdapter;
import com.obbetix.log.model.MuscleGroup;

import java.util.ArrayList;

/**
 * Single choice of a muscle group from MusclesTable; the row whose id came in as "group_muscle"
 * starts checked. Groups can be renamed or deleted here. The choice goes back as "muscle" (id -1
 * for none).
 */
public class ChooseListMusclesActivity extends AppCompatActivity {

    private SQLiteDatabase database;
    private LinearLayout linEmptyView;
    private RecyclerView mRecyclerView;
    private ArrayList<MuscleGroup> arrayListMuscles = new ArrayList<>();
    private ListMusclesAdapter mAdapter;
    private int idMuscle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_list_muscles);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(getString(R.string.muscles_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        database = FitnessDatabaseHelper.getInstance(this).getWritableDatabase();
        idMuscle = getIntent().getIntExtra("group_muscle", -1);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        linEmptyView = (LinearLayout) findViewById(R.id.linEmptyView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ListMusclesAdapter(this, arrayListMuscles, this);
        mRecyclerView.setAdapter(mAdapter);

        Cursor cursor = database.rawQuery("SELECT _id, title FROM MusclesTable ORDER BY position_index", null);
        while (cursor.moveToNext()) {
            MuscleGroup muscleGroup = new MuscleGroup();
            muscleGroup.setId(cursor.getInt(0));
            muscleGroup.setTitle(cursor.getString(1));
            muscleGroup.setChecked(muscleGroup.getId() == idMuscle);
            arrayListMuscles.add(muscleGroup);
        }
        cursor.close();
        mAdapter.notifyDataSetChanged();
        showEmptyView();
    }

    private void showEmptyView() {
        mRecyclerView.setVisibility(arrayListMuscles.isEmpty() ? View.GONE : View.VISIBLE);
        linEmptyView.setVisibility(arrayListMuscles.isEmpty() ? View.VISIBLE : View.GONE);
    }

    // Delete a muscle group that no exercise uses
    public void deleteMuscle(final MuscleGroup muscle, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.muscle_delete_title) + " " + muscle.getTitle() + " ?");
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.delete, null);

        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        dialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] args = {String.valueOf(muscle.getId())};
                Cursor cursor = database.rawQuery("SELECT _id FROM ExercisesListTable WHERE id_group_muscles=?", args);
                if (cursor.getCount() == 0) {
                    database.delete("MusclesTable", "_id=?", args);
                    arrayListMuscles.remove(position);
                    // The adapter remembers the checked row by position: forget it when that row
                    // goes, and rebind so the rows below get their new positions.
                    if (mAdapter.getCheckedPosition() == position) {
                        mAdapter.setCheckedPosition(-1);
                    }
                    mAdapter.notifyDataSetChanged();
                    showEmptyView();
                } else {
                    Toast.makeText(ChooseListMusclesActivity.this, getString(R.string.delete_muscle_unavailable), Toast.LENGTH_LONG).show();
                }
                cursor.close();
                dialog.dismiss();
            }
        });
    }

    // Rename a muscle group
    public void changeMuscleItemParameter(final MuscleGroup muscle, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout linInput = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_muscle_item_change, null);
        builder.setView(linInput);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, null);

        final EditText editTitle = (EditText) linInput.findViewById(R.id.editTitle);
        editTitle.setText(muscle.getTitle());
        editTitle.setSelection(editTitle.getText().length());
        final TextInputLayout titleLayout = (TextInputLayout) linInput.findViewById(R.id.textInputLayout);

        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        dialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = editTitle.getText().toString();
                if (TextUtils.isEmpty(title)) {
                    titleLayout.setError(getString(R.string.empty_field));
                    return;
                }
                try {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("title", title);
                    database.update("MusclesTable", contentValues, "_id=?", new String[]{String.valueOf(muscle.getId())});
                    arrayListMuscles.get(position).setTitle(title);
                    mAdapter.notifyItemChanged(position);
                    dialog.dismiss();
                } catch (SQLiteConstraintException sce) {
                    titleLayout.setError(getString(R.string.muscle_same_name));
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_body_value, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Done returns the checked group; Home the one that came in, if it still exists.
            case R.id.itemDone:
            case android.R.id.home:
                MuscleGroup result = new MuscleGroup();
                for (MuscleGroup muscleGroup : arrayListMuscles) {
                    if (item.getItemId() == R.id.itemDone ? muscleGroup.isChecked() : muscleGroup.getId() == idMuscle) {
                        result = muscleGroup;
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("muscle", result);
                setResult(RESULT_OK, intent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
