package com.obbetix.log;

import android.text.InputFilter;
import android.text.Spanned;

public class RangeInputFilter implements InputFilter {
    private float minValue,
            maxValue;

    public RangeInputFilter(String minValue, String maxValue) {
        this.minValue = Float.parseFloat(minValue);
        this.maxValue = Float.parseFloat(maxValue);
    }

    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // The candidate is the existing text with dstart..dend replaced by the new characters, so
            // a partial entry such as "1" must already parse and lie in range or the keystroke is
            // rejected.
            float input = Float.parseFloat(dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
            if (isInRange(minValue, maxValue, input))
                return null;
        } catch (NumberFormatException nfe) { }
        // Returning an empty string drops the typed characters; returning null above keeps them.
        return "";
    }

    private boolean isInRange(float a, float b, float c) {
        // Bounds may be given in either order, and both ends are inclusive.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
