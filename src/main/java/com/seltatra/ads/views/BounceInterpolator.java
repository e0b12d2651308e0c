/*
 * Maps animation progress from 0 to 1 onto a value that climbs from 0 to 1 and falls back to 0.
 */
package com.seltatra.ads.views;

import android.animation.TimeInterpolator;

public class BounceInterpolator implements TimeInterpolator {

	// Rises along a sine over the first third, then fades out along a squared sine.
	@Override
	public float getInterpolation(float t) {
	    // Progress is scaled to 0..6. Then t=0 gives 0, t=1/6 gives 0.5, and t=1/3 (time 2)
	    // reaches the peak of 1.
	    float time = t * 6.0f;
	    float start = 0;
	    if (time >= start) {
	        float duration = 6;
	        if (time < (1 - 0.6666666f) * duration) {
	            float riseLength = duration * 0.33333334f;
	            return (float) (Math.sin(Math.PI / riseLength * (time - riseLength / 2.0f - start)) * .5 + .5);
	        }
	    }
	    float duration = 6;
	    // Time 2 gives 1 and time 4 gives 0.25. Time 6 is excluded, so t=1 and any t outside 0..1
	    // return 0.
	    if (time >= (1 - 0.6666666f) * duration && time < 6) {
	        return (float) Math.pow(Math.sin(Math.PI / (0.6666666f * duration)
	                * (time - 2.6666667f * duration / 2.0f - start)) * .5 + .5, 2.0);
	    }
	    return 0;
    }
}
