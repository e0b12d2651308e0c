/*
 * Guest launcher activity that keeps, in a static field, the intent it was started with so a test
 * can read it.
 */
package com.seltatra.gaia.guest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Main extends Activity {
    public static Intent created;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = getIntent();
    }
}
