/*
 * Animates ad views without keeping any state. pulse scales a view to 110% and back, shaped by
 * PulseInterpolator, and starts at once. bounce makes a view hop vertically and returns its
 * animator, so the caller can start it later or cancel it.
 */
package com.seltatra.ads.admob.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.seltatra.ads.admob.views.PulseInterpolator;

public class AdAnimations {
    public static void pulse(View view, boolean bringToFront) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.1f);

        // Despite its name, bringToFront only picks the repeat count: INFINITE pulses forever, and
        // 1 plays the 2000 ms cycle twice. The view's z-order is never changed.
        scaleX.setRepeatCount(bringToFront ? ObjectAnimator.INFINITE : 1);
        scaleY.setRepeatCount(bringToFront ? ObjectAnimator.INFINITE : 1);

        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.playTogether(scaleX, scaleY);
        scaleDown.setDuration(2000);
        scaleDown.setInterpolator(new PulseInterpolator());
        scaleDown.start();
    }

    public static ObjectAnimator bounce(View view, boolean start) {
        // The seven keyframes are spread evenly over 1500 ms, so with the linear interpolator each
        // of the six segments lasts 250 ms. That gives two 15-pixel upward hops between rests at
        // 0, repeated forever.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY",
                0, 0, -15, 0, -15, 0, 0);
        objectAnimator.setDuration(1500);
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.setInterpolator(new LinearInterpolator());
        if (start) {
            objectAnimator.start();
        }
        return objectAnimator;
    }
}
