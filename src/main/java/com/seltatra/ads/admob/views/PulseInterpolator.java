package com.seltatra.ads.admob.views;

import android.animation.TimeInterpolator;

/**
 * Rises from 0 to 1 on a sine curve over the first third, then falls back to 0 along a squared
 * sine over the rest; input 0.5 gives about 0.73.
 */
public class PulseInterpolator implements TimeInterpolator {

    @Override
    public float getInterpolation(float input) {
        float f = input * 6;
        if (f >= 0 && f < 6 * (1 - SECOND_SECTION_RATIO)) {
            // Bounce up with acceleration and decceleration
            f = f - 0 - 6 * FIRST_SECTION_RATIO / 2;
            return (float) (Math.sin(Math.PI / (FIRST_SECTION_RATIO * 6) * f) * .5 + .5);
        } else if (f >= 6 * (1 - SECOND_SECTION_RATIO) && f < 6) {
            // Bounce down with acceleration and decceleration
            f = f - 2.6666667F * 6 / 2 - 0;
            return (float) Math.pow((Math.sin(Math.PI / (SECOND_SECTION_RATIO * 6) * f) * .5 + .5), 2);
        }
        // Inputs outside [0, 1), including 1 itself, map to 0.
        return 0;
    }

    private static final float FIRST_SECTION_RATIO = 1f / 3f;  // Last 2 thirds is down
    private static final float SECOND_SECTION_RATIO = 0.6666666F;  // Last 2 thirds is down

}
