/*
 * Activity whose only work on creation is inflating the activity_empty layout; it keeps no state.
 */
package com.seltatra.gaia;

import android.app.Activity;
import android.os.Bundle;

public class EmptyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);

    }
}
