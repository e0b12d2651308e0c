package com.briratia;

import android.content.Context;
import android.content.Intent;

/**
 * Intents for the SDK's own screens, started from the application context.
 */
public final class EtapActivity {

    public static Intent getIntent(Context context, Class<?> activity) {
        return new Intent(context, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
