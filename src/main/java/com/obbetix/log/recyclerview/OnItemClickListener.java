/*
 * Callback that receives the clicked view and its adapter position.
 */
package com.obbetix.log.recyclerview;

import android.view.View;

public interface OnItemClickListener {

    void onItemClick(View view, int position);

}
