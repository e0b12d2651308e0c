/*
 * Checks three things about CacheManager. It returns the same AdLoader for a slot id whatever the
 * second argument. That loader's start yields exactly one onAdError once the main looper drains.
 * And removeLoader makes the next getLoader for the slot build a new loader.
 */
package com.duapps.ad.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.duapps.ad.AdError;
import com.duapps.ad.loader.AdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The DAP cache: one loader per slot, whose load reaches the stand-in and answers no fill. */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    @Test
    public void slotLoaderIsKeptAndItsLoadAnswersNoFillOnce() {
        CacheManager manager = CacheManager.getInstance(RuntimeEnvironment.getApplication());
        AdLoader loader = manager.getLoader(11, 3);
        // Asking again for slot 11 with a different second argument still returns the first
        // loader.
        assertSame(loader, manager.getLoader(11, 2));

        final List<Integer> errors = new ArrayList<>();
        loader.setListener(new AdListener() {
            @Override
            public void onAdError(AdError error) {
                errors.add(error.getErrorCode());
            }
        });
        loader.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, errors.size());

        manager.removeLoader(11);
        // After the removal, asking for slot 11 gives a loader other than the first.
        assertNotSame(loader, manager.getLoader(11, 3));
        manager.clearAll();
    }
}
