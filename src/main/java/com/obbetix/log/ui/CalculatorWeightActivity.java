/*
 * Computes a working weight from a one-rep-max weight and a repeat count that the user enters,
 * using one of three linear formulas chosen in a radio group. onCreate applies the language saved
 * in preferences, sets up the toolbar and wires two listeners. The radio group writes formula code
 * 1, 2 or 3 into mFormula, and the button runs calculateValue, which reads mFormula at click time.
 * calculateValue parses both fields and shows the result with two decimals and the kg label. A
 * missing or unparsable value, or a negative result, gives a toast instead, and the keyboard is
 * hidden afterwards.
 */
package com.obbetix.log.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obbetix.log.R;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Расчет рабочего веса.
 */
public class CalculatorWeightActivity extends AppCompatActivity {
    private AppEventsLogger logger;
    private FirebaseAnalytics mFirebaseAnalytics;

    // Вес 1ПМ и количество повторений.
    private float m1RMWeight;
    private int mRepeats;
    // Виджеты.
    private EditText edit1RM, editRepeats;
    private Button btnCalculate;
    private TextView textResult;
    private RadioGroup radioGroupFormulas;
    private CardView cardViewCalculate;
    /**
     * Formula code read by calculateValue: 1, 2 or 3. It starts at 1, so a click before any radio
     * change uses the first formula.
     */
    private int mFormula = 1;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Устанавливаем язык локали.
        String lang = PreferenceManager.getDefaultSharedPreferences(this).
                getString(getString(R.string.pref_language), getString(R.string.pref_default_language));
        // Locale.setDefault also drives NumberFormat.getInstance in calculateValue, so decimal
        // separators follow the chosen language. Resources are updated before setContentView so
        // the inflated layout and later getString calls use that language.
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

        setContentView(R.layout.activity_calculator_weight);

        logger = AppEventsLogger.newLogger(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.calculator_work_weight_title));

        edit1RM = (EditText) findViewById(R.id.edit1RM);
        editRepeats = (EditText) findViewById(R.id.editRepeats);
        btnCalculate = (Button) findViewById(R.id.btnCalculate);
        textResult = (TextView) findViewById(R.id.textResult);
        radioGroupFormulas = (RadioGroup) findViewById(R.id.radioGroupFormulas);

        btnCalculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calculateValue();
            }
        });

        radioGroupFormulas.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Any checked id other than the three known radios falls back to code 1, so
                // mFormula only ever holds a code that calculateValue handles.
                switch (i) {
                    case R.id.radioBrzycki:
                        mFormula = 1;
                        break;
                    case R.id.radioEpley:
                        mFormula = 2;
                        break;
                    case R.id.radioLander:
                        mFormula = 3;
                        break;
                    default:
                        mFormula = 1;
                }
            }
        });
    }

    /**
     * Метод производит подсчет рабочего веса.
     */
    private void calculateValue() {
        // Exactly two fraction digits are shown, so 88.88 stays 88.88 and 100 becomes 100.00, with
        // the separators of the default locale.
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);

        String weight1RM = edit1RM.getText().toString();
        String repeats = editRepeats.getText().toString();

        // Each empty field gets its own toast and nothing is calculated. The 1RM field is checked
        // first, so with both fields empty only its message shows. The keyboard is still hidden at
        // the end.
        if (TextUtils.isEmpty(weight1RM)) {
            Toast.makeText(this, getString(R.string.enter_1rm), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(repeats)) {
            Toast.makeText(this, getString(R.string.enter_repeats), Toast.LENGTH_SHORT).show();
        } else {
            // Заполняем значения веса 1ПМ и количество повторений.
            float weight;
            int repeatsCount;
            try {
                // Float.parseFloat accepts only a dot, so input such as "12,5" also lands in the
                // catch. A leading minus is accepted and can lead to a negative result below.
                weight = Float.parseFloat(weight1RM);
                repeatsCount = Integer.parseInt(repeats);
            } catch (NumberFormatException e) {
                // "." or "," alone, or more repeats than an int holds, is no number to count with.
                Toast.makeText(this, getString(R.string.error_calculate), Toast.LENGTH_SHORT).show();
                textResult.setText("");
                hideKeyboard();
                // Returning here skips the hideKeyboard call at the end of the method, so it is
                // called just above.
                return;
            }

            // Each branch computes a double and treats a negative value as invalid, clearing the
            // previous result so a stale number is not left on screen.
            if (mFormula == 1) {
                // Формула Бржицки.
                double value = (1.0278 - (0.0278 * repeatsCount)) * weight;
                // Example: weight 100 and 5 repeats give (1.0278 − 0.139) × 100 = 88.88. The
                // factor turns negative from 37 repeats on (0.0278 × 37 = 1.0286), so those counts
                // end in the error toast.
                if (value < 0) {
                    Toast.makeText(this, getString(R.string.error_calculate), Toast.LENGTH_SHORT).show();
                    textResult.setText("");
                } else {
                    textResult.setText(numberFormat.format(value) + " " + getString(R.string.pref_measure_kg));
                }
            } else if (mFormula == 2) {
                // Формула Эпли.
                double value = weight / (1 + (0.033 * repeatsCount));
                // Example: 100 / (1 + 0.033 × 5) = 100 / 1.165 ≈ 85.84. With 0 repeats the entered
                // weight comes back unchanged.
                if (value < 0) {
                    Toast.makeText(this, getString(R.string.error_calculate), Toast.LENGTH_SHORT).show();
                    textResult.setText("");
                } else {
                    textResult.setText(numberFormat.format(value) + " " + getString(R.string.pref_measure_kg));
                }
            } else if (mFormula == 3) {
                // Формула Lander.
                double value = ((101.3 - (2.67123 * repeatsCount)) * weight) / 100;
                // Example: (101.3 − 2.67123 × 5) × 100 / 100 ≈ 87.94. From 38 repeats on (2.67123
                // × 38 ≈ 101.51) the factor is negative and the error toast shows.
                if (value < 0) {
                    Toast.makeText(this, getString(R.string.error_calculate), Toast.LENGTH_SHORT).show();
                    textResult.setText("");
                } else {
                    textResult.setText(numberFormat.format(value) + " " + getString(R.string.pref_measure_kg));
                }
            }
        }
        // Скрываем клавиатуру при нажатии на кнопку.
        hideKeyboard();
    }

    /**
     * Метод скрывает клавиатуру при нажатии на кнопку.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The decor view's token covers the whole window, so no particular field has to hold
        // focus. With HIDE_NOT_ALWAYS, a keyboard that was shown with SHOW_FORCED stays open.
        inputMethodManager.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The left pair of animations is set on each resume and the right pair on each pause, so
        // entering and leaving this screen slide in opposite directions.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button; every other item goes to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
