package com.obbetix.log;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * Spinner that can report a selection even when the same position is chosen again.
 */
public class MySpinner extends android.widget.Spinner {

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    AdapterView.OnItemSelectedListener listener;

    @Override
    public void setSelection(int position) {
        // The listener is called after super.setSelection, so the spinner already shows the new
        // position when it runs.
        super.setSelection(position);
        //what ever you do here it won't get launched when you set the same selection again, only if it's changed.

        if (listener != null) { // listener is null when spinner is first drawn
            // View arguments are null and id is 0, so the listener can use only the position.
            listener.onItemSelected(null, null, position, 0);
        }
    }

    // note that OnItemSelectedListener already taken ^_^
    public void setOnItemSelectedEvenIfUnchangedListener(AdapterView.OnItemSelectedListener listener) {
        // Kept apart from the standard listener, which the platform calls only when the selection
        // changes.
        this.listener = listener;
    }
}
