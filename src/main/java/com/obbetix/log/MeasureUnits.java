/*
 * Turns the stored unit-system preference into display labels for length, weight, speed and
 * distance. Each getter reads the same preference, compares it with the metric and imperial values
 * and returns the matching label. When neither value matches, it falls back to a per-quantity
 * default label. getMeasureUnit picks one of two getters by a numeric group.
 */
package com.obbetix.log;

import android.content.Context;
import android.preference.PreferenceManager;

public class MeasureUnits {

    // 0 selects the length unit, 1 the weight unit
    public static String getMeasureUnit(Context context, int typeGroupMeasure) {
        // Any group other than 0 or 1 returns this empty string.
        String str = "";
        if(typeGroupMeasure == 0)
            str = getLengthUnit(context);
        else if(typeGroupMeasure == 1)
            str = getWeightUnit(context);

        return str;
    }
    /**
     * Metric maps to kg and imperial to lbs. The preference is read on every call, so a changed
     * setting shows up the next time a label is requested.
     */
    public static String getWeightUnit(Context context) {
        String weightUnit = context.getString(R.string.default_measure_weight);
        // Both the key and the fallback are resource strings, so a preference that was never set
        // takes the default_type_measurement value.
        String pref = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.pref_unit_of_measure),
                           context.getString(R.string.default_type_measurement));
        // The match is exact and case-sensitive, so a stored value that differs from both system
        // strings in any character returns the default weight label.
        if(pref.equals(context.getString(R.string.pref_unit_of_measure_metric))) {
            weightUnit = context.getString(R.string.pref_measure_kg);
        } else if(pref.equals(context.getString(R.string.pref_unit_of_measure_imperial))) {
            weightUnit = context.getString(R.string.pref_measure_lbs);
        }
        return weightUnit;
    }

    /**
     * Maps the unit-system preference to a length label, using the default length label when the
     * preference matches neither system.
     */
    public static String getLengthUnit(Context context) {
        String lengthUnit = context.getString(R.string.default_measure_length);
        String pref = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.pref_unit_of_measure),
                        context.getString(R.string.default_type_measurement));
        // Metric yields the cm label and imperial the ft label. A length in an imperial setting is
        // therefore labelled in feet, not inches.
        if(pref.equals(context.getString(R.string.pref_unit_of_measure_metric))) {
            lengthUnit = context.getString(R.string.pref_measure_cm);
        } else if(pref.equals(context.getString(R.string.pref_unit_of_measure_imperial))) {
            lengthUnit = context.getString(R.string.pref_measure_ft);
        }
        return lengthUnit;
    }

    /**
     * Same lookup as the other getters. Metric gives the km/h label, imperial the pref_measure_m_h
     * label, and anything else default_measure_speed.
     */
    public static String getSpeedUnit(Context context) {
        String speedUnit = context.getString(R.string.default_measure_speed);
        String pref = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.pref_unit_of_measure),
                        context.getString(R.string.default_type_measurement));
        if(pref.equals(context.getString(R.string.pref_unit_of_measure_metric))) {
            speedUnit = context.getString(R.string.pref_measure_km_h);
        } else if(pref.equals(context.getString(R.string.pref_unit_of_measure_imperial))) {
            speedUnit = context.getString(R.string.pref_measure_m_h);
        }
        return speedUnit;
    }

    /**
     * Metric gives the km label, imperial the pref_measure_distance_ml label, and an unmatched
     * preference the default distance label.
     */
    public static String getDistanceUnit(Context context) {
        String distanceUnit = context.getString(R.string.default_measure_distance);
        String pref = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.pref_unit_of_measure),
                        context.getString(R.string.default_type_measurement));
        if(pref.equals(context.getString(R.string.pref_unit_of_measure_metric))) {
            distanceUnit = context.getString(R.string.pref_measure_distance_km);
        } else if(pref.equals(context.getString(R.string.pref_unit_of_measure_imperial))) {
            distanceUnit = context.getString(R.string.pref_measure_distance_ml);
        }
        return distanceUnit;
    }
}
