package com.seltatra.gaia.client.stub;

import android.app.Activity;
import android.os.Bundle;

/**
 * The container's resolver entry (PackageManagerService resolves it as the chooser); an intent
 * that matches several guest activities goes to the first match, so it only closes.
 */
public class ResolverActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
