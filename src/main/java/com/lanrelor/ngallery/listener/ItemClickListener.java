/*
 * Receives taps and long presses on a list item, with its position.
 */
package com.lanrelor.ngallery.listener;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
