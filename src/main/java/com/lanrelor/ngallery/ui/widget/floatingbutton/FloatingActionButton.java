package com.lanrelor.ngallery.ui.widget.floatingbutton;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The getbase floating action button under the gallery's name.
 */
public class FloatingActionButton extends com.getbase.floatingactionbutton.FloatingActionButton {
    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
