/*
 * Binds each Measurement in a list to a row with a numeric field and minus and plus buttons, and
 * writes every change back into that same Measurement object. Typed text reaches the model through
 * a TextWatcher made at each bind. Single clicks step the value by one and set the field's text,
 * which runs that watcher again. A long press sets the Measurement's incrementing or decrementing
 * flag and starts a chain of RepetitiveUpdater runnables on a Handler, each posting the next after
 * REPEAT_DELAY; the buttons' touch listeners clear the flag on release or cancel, which ends the
 * chain. Callers read the edited values back through getArrayListMeasureValues.
 */
package com.obbetix.log.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obbetix.log.R;
import com.obbetix.log.RangeInputFilter;
import com.obbetix.log.model.Measurement;

import java.util.ArrayList;
import java.util.Locale;

public class ListMeasurementsAddSetAdapter extends RecyclerView.Adapter<ListMeasurementsAddSetAdapter.MyViewHolder> {

    /**
     * Milliseconds between repeated steps while a button is held; a one-second hold after the long
     * press gives about 33 steps (1000 / 30).
     */
    private final long REPEAT_DELAY = 30;
    private Context context;
    /**
     * Used as given, not copied; the rows change its Measurement objects in place.
     */
    ArrayList<Measurement> mListData;
    private AppEventsLogger logger;
    private FirebaseAnalytics mFirebaseAnalytics;

    public ListMeasurementsAddSetAdapter(Context context, ArrayList<Measurement> imageModelArrayList) {
        this.context = context;
        this.mListData = imageModelArrayList;
        logger = AppEventsLogger.newLogger(context);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.context);
    }

    /**
     * Returns the same list passed to the constructor, so it holds the values typed or stepped in
     * the rows.
     */
    public ArrayList<Measurement> getArrayListMeasureValues() {
        return mListData;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_add_set, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int listPosition) {

        //Set values
        final Measurement itemMeasure = mListData.get(listPosition);
        // A new Handler for each bind, tied to the looper of the thread running the bind (the UI
        // thread for RecyclerView), so the repeat runnables can change the row's views.
        final Handler repeatUpdateHandler = new Handler();
        // The watcher of the holder's last bind goes first, so neither the text set below nor a
        // later edit reaches the Measurement that the row showed before.
        holder.editMeasure.removeTextChangedListener(holder.textWatcher);

        holder.textInputLayout.setHint(itemMeasure.getTitle() + " (" + itemMeasure.getUnit() + ")");
        // A value of 0 empties the field, showing the hint; whole numbers drop the decimals, e.g.
        // 5.0 shows "5" and 5.5 shows "5.50".
        float value = itemMeasure.getValue();
        if (value != 0) {
            if (value == (Math.round(value))) {
                holder.editMeasure.setText(String.format(Locale.US, "%.0f", value));
            } else {
                holder.editMeasure.setText(String.format(Locale.US, "%.2f", value));
            }
        } else {
            holder.editMeasure.setText("");
        }

        // Replaces the filters from any earlier bind with a single RangeInputFilter built from "0"
        // and "500".
        holder.editMeasure.setFilters(new InputFilter[]{new RangeInputFilter("0", "500")});
        // The holder keeps this bind's watcher, to be removed at its next bind.
        holder.textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // Empty text stores 0, matching the bind above, which shows 0 as an empty field;
                // otherwise the text is parsed with Float.parseFloat, so "12.5" stores 12.5f.
                if (!TextUtils.isEmpty(cs)) {
                    itemMeasure.setValue(Float.parseFloat(cs.toString()));
                }else {
                    itemMeasure.setValue(0);
                }
            }

            @Override
            public void afterTextChanged(android.text.Editable arg0) {
            }
        };
        holder.editMeasure.addTextChangedListener(holder.textWatcher);

        //При единичном клике на кнопку "минус"
        holder.btnMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps down only while the result stays at or above 0: 1.5 becomes 0.5, but 0.5
                // stays 0.5 because 0.5 - 1 is below 0.
                float value = itemMeasure.getValue();

                if (value - 1 >= 0) {
                    value--;
                    // Stores the value before setting the text; the watcher then parses the shown
                    // text and stores it again, e.g. 2.5 is shown as "2.50" and parsed back to
                    // 2.5.
                    itemMeasure.setValue(value);
                    if (value == (Math.round(value))) {
                        holder.editMeasure.setText(String.format(Locale.US, "%.0f", value));
                    } else {
                        holder.editMeasure.setText(String.format(Locale.US, "%.2f", value));
                    }
                }
            }
        });

        //При длительном нажатии на кнопку "минус"
        holder.btnMinus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                itemMeasure.setDecrementing(true);
                // Posts the first step at once; each RepetitiveUpdater posts the next step itself
                // while the flag stays set.
                repeatUpdateHandler.post(new ListMeasurementsAddSetAdapter.RepetitiveUpdater(itemMeasure, holder, repeatUpdateHandler));
                // Returning true keeps the release from also counting as a click. ACTION_UP still
                // reaches the touch listener that ends the repeat, as it runs first.
                return true;
            }
        });

        //При единичном или длительном нажатии на кнопку "минус"
        holder.btnMinus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP
                        || (motionEvent.getAction() == MotionEvent.ACTION_CANCEL)) {
                    if (itemMeasure.isDecrementing()) {
                        itemMeasure.setDecrementing(false);
                    }
                }
                // Returns false so the touch is not consumed and the button still gets its click
                // and long-click handling.
                return false;
            }
        });

        //При единичном клике на кнопку "плюс"
        holder.btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                float value = itemMeasure.getValue();
                value++;
                itemMeasure.setValue(value);
                if (value == (Math.round(value))) {
                    holder.editMeasure.setText(String.format(Locale.US, "%.0f", value));
                } else {
                    holder.editMeasure.setText(String.format(Locale.US, "%.2f", value));
                }
            }
        });

        //При длительном нажатии на кнопку "плюс"
        holder.btnPlus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Plus uses the incrementing flag with the same updater; its touch listener below
                // clears only that flag.
                itemMeasure.setIncrementing(true);
                repeatUpdateHandler.post(new ListMeasurementsAddSetAdapter.RepetitiveUpdater(itemMeasure, holder, repeatUpdateHandler));
                return true;
            }
        });

        //При единичном или длительном нажатии на кнопку "плюс"
        holder.btnPlus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP
                        || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (itemMeasure.isIncrementing()) {
                        itemMeasure.setIncrementing(false);
                    }
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mListData == null ? 0 : mListData.size();
    }

    /**
     * Holds the row's views and the TextWatcher attached at the row's latest bind, so the next
     * bind can detach it.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        Button btnMinus, btnPlus;
        EditText editMeasure;
        TextInputLayout textInputLayout;
        TextWatcher textWatcher;

        public MyViewHolder(View itemView) {
            super(itemView);
            btnMinus = (Button) itemView.findViewById(R.id.btnMinus);
            btnPlus = (Button) itemView.findViewById(R.id.btnPlus);
            editMeasure = (EditText) itemView.findViewById(R.id.editMeasure);
            textInputLayout = (TextInputLayout) itemView.findViewById(R.id.textInputLayout);
        }
    }

    /**
     * One step of a held button: it runs on the bind's Handler, checks the Measurement's flags
     * and, when it makes a step, posts a new instance after REPEAT_DELAY, so the chain lasts until
     * a flag is cleared.
     */
    class RepetitiveUpdater implements Runnable {
        final Measurement itemMeasure;
        final MyViewHolder myViewHolder;
        final Handler repeatUpdateHandler;

        RepetitiveUpdater(Measurement myMeasure,
                          MyViewHolder myViewHolder,
                          Handler handler) {
            this.itemMeasure = myMeasure;
            this.myViewHolder = myViewHolder;
            this.repeatUpdateHandler = handler;
        }

        @Override
        public void run() {
            // Incrementing is checked first, so if both flags are set only the plus step runs.
            if (itemMeasure.isIncrementing()) {
                float value = itemMeasure.getValue();
                // The value is not stored here; setting the text runs the holder's current
                // TextWatcher, which parses the text and stores it into the Measurement of that
                // bind.
                value++;
                if (value == (Math.round(value))) {
                    myViewHolder.editMeasure.setText(String.format(Locale.US, "%.0f", value));
                } else {
                    myViewHolder.editMeasure.setText(String.format(Locale.US, "%.2f", value));
                }
                repeatUpdateHandler.postDelayed(
                        new ListMeasurementsAddSetAdapter.RepetitiveUpdater(itemMeasure, myViewHolder, repeatUpdateHandler), REPEAT_DELAY);
            } else if (itemMeasure.isDecrementing()) {
                float value = itemMeasure.getValue();
                // Below 1 no step is made and nothing is posted, so the chain ends by itself even
                // while the button stays pressed; e.g. 3 goes to 2, 1 and 0, then stops.
                if (value - 1 >= 0) {
                    value--;
                    if (value == (Math.round(value))) {
                        myViewHolder.editMeasure.setText(String.format(Locale.US, "%.0f", value));
                    } else {
                        myViewHolder.editMeasure.setText(String.format(Locale.US, "%.2f", value));
                    }
                    repeatUpdateHandler.postDelayed(
                            new ListMeasurementsAddSetAdapter.RepetitiveUpdater(itemMeasure, myViewHolder, repeatUpdateHandler), REPEAT_DELAY);
                }
            }
        }
    }
}
