/*
 * Robolectric tests of EtapBanner, EtapInterstitial, AdError and ExposureTracker. The ad objects
 * are built from a native-type EtapBuild for placement "301" and share one IAdListener. That
 * listener appends one word per callback to events, so each test compares the whole callback
 * sequence as a string after draining the main looper.
 */
package com.briratia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.briratia.impl.interstitial.InterstitialActivity;
import com.briratia.impl.view.exposure.ExposureTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The Etap SDK copies: banner and HTML interstitial loads reach the stand-in ad fetch and answer no
 * fill; the interstitial shows once; the exposure tracker reports the views on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class EtapSdkTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();

    private final IAdListener listener = new IAdListener() {
        @Override
        public void onAdLoadFinish(Object ad) {
            events.add("loaded");
        }

        @Override
        public void onAdError(AdError error) {
            events.add("error " + error.getErrorCode());
        }

        @Override
        public void onAdClosed() {
            events.add("closed");
        }

        @Override
        public void onAdShowed() {
            events.add("showed");
        }

        @Override
        public void onAdClicked() {
            events.add("clicked");
        }
    };

    private EtapBuild build() {
        return new EtapBuild.Builder(context, "301", EtapAdType.NATIVE.getType(), listener).build();
    }

    @Test
    public void bannerAndInterstitialLoadsAnswerNoFill() {
        EtapBanner banner = new EtapBanner(context, build());
        banner.setAdListener(listener);
        banner.load();
        new EtapInterstitial(context, build()).load();
        shadowOf(Looper.getMainLooper()).idle();

        // Each load fails once with 100002, giving two errors for the two loads, and the banner
        // then reports that it is not loaded.
        assertEquals("[error 100002, error 100002]", events.toString());
        assertEquals(false, banner.isAdLoaded());
        banner.clean();
        // The placement id is still readable after clean.
        assertEquals("301", banner.getPlacementId());
    }

    @Test
    public void allAdsConsumedCodeMapsToItsError() {
        assertEquals(AdError.ALL_ADS_COMSUMED, AdError.valueOf(100007));
    }

    @Test
    public void interstitialShowsOnceThenReportsAlreadyDisplayed() {
        EtapInterstitial interstitial = new EtapInterstitial(context, build());
        interstitial.setAdListener(listener);
        interstitial.load();
        shadowOf(Looper.getMainLooper()).idle();
        // show is called twice after a failed load. The first call still starts
        // InterstitialActivity and reports showed; the second reports 100010 and starts nothing
        // further.
        interstitial.show();
        interstitial.show();

        assertEquals("[error 100002, showed, error 100010]", events.toString());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("301", started.getStringExtra("etap_placement_id"));

        // Setting up and destroying the activity built from the started intent is what delivers
        // closed to the listener.
        Robolectric.buildActivity(InterstitialActivity.class, started).setup().destroy();
        assertEquals("closed", events.get(events.size() - 1));
        interstitial.onDestory();
    }

    @Test
    public void exposureTrackerReportsOnlyVisibleViews() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View shown = new View(activity);
        View hidden = new View(activity);
        // Both views get 100 by 100 in a LinearLayout, but hidden is GONE, so only shown takes up
        // space on screen.
        hidden.setVisibility(View.GONE);
        android.widget.LinearLayout layout = new android.widget.LinearLayout(activity);
        layout.addView(shown, 100, 100);
        layout.addView(hidden, 100, 100);
        activity.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idle();

        final List<Map<View, ExposureTracker.ViewInfo>> reports = new ArrayList<>();
        ExposureTracker tracker = new ExposureTracker(activity);
        // The listener is set directly on the field. Each report is copied, so later changes to
        // the tracker's map leave the recorded report unchanged.
        tracker.listener = new ExposureTracker.ExposureListener() {
            @Override
            public void onViewsChanged(Map<View, ExposureTracker.ViewInfo> map) {
                reports.add(new java.util.HashMap<>(map));
            }
        };
        tracker.track(shown);
        tracker.track(hidden);
        // Advancing the main looper by 300 ms runs whatever the tracker posted in that window.
        // Exactly one report is expected, holding only shown, and release must then empty
        // trackedViews.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertEquals(1, reports.size());
        assertTrue(reports.get(0).containsKey(shown));
        assertEquals(1, reports.get(0).size());
        tracker.release();
        assertTrue(tracker.trackedViews.isEmpty());
    }
}
