/*
 * Reports which tracked views are on screen each time the window's view tree lays out or is about
 * to draw. attach hooks a pre-draw and a global-layout listener onto the content view's
 * ViewTreeObserver, and both listeners call scheduleCheck. scheduleCheck posts CheckTask to the
 * main-looper handler 250 ms later and ignores further calls until that task runs. CheckTask sorts
 * trackedViews with CreativeJoiner.isVisible and passes the visible ones to listener. track adds
 * views with a rising sequence number and prunes stale ones every 50 calls, while release removes
 * the listeners, the pending check and all tracked views.
 */
package com.briratia.impl.view.exposure;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import com.briratia.Ad;
import com.briratia.common.CreativeJoiner;
import com.briratia.impl.AdConstants;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ExposureTracker {

    public interface ExposureListener {

        void onViewsChanged(Map<View, ViewInfo> map);
    }

    private final Handler handler;
    private final CheckTask checkTask;
    /**
     * Scratch list reused by evictOlderThan and emptied at the end of each call.
     */
    private final ArrayList<View> pendingRemovals;

    /**
     * True from scheduleCheck until CheckTask starts or release runs, so a burst of draw and
     * layout callbacks collapses into one check.
     */
    private boolean scheduled;
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Held weakly, so the tracker does not keep the view tree reachable; once the observer is gone
     * or dead, the next attach hooks the listeners onto a new one.
     */
    private WeakReference<ViewTreeObserver> observerRef;

    public ExposureListener listener;
    public Map<View, ViewInfo> trackedViews;
    public boolean stopped;
    /**
     * Sequence number given to the next track call; track only ever increases it.
     */
    public long counter = 0;

    private ExposureTracker(Context context, Handler handler) {
        this.trackedViews = new HashMap<>(6);
        this.handler = handler;
        checkTask = new CheckTask();
        pendingRemovals = new ArrayList<>(50);
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                scheduleCheck();
                return true;
            }
        };
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scheduleCheck();
            }
        };
        observerRef = new WeakReference<>(null);
        // With a non-Activity context and no view, no root is found and nothing is attached; the
        // first track call then attaches through that view.
        this.attach(context, null);
    }

    public ExposureTracker(Context context) {
        this(context, new Handler(Looper.getMainLooper()));
    }

    final class CheckTask implements Runnable {
        private ExposureTracker owner = ExposureTracker.this;
        public final Map<View, ViewInfo> invisibleViews = new HashMap<>();
        /**
         * The visible map is cleared and refilled on every run and handed to the listener as is,
         * so a listener that keeps it past the callback sees it change on the next check.
         */
        private Map<View, ViewInfo> visibleViews = new HashMap<>();

        @Override
        public final void run() {
            // Cleared first so that draws during or after this pass can schedule the next check.
            owner.scheduled = false;
            visibleViews.clear();
            invisibleViews.clear();
            for (Map.Entry<View, ViewInfo> entry : this.owner.trackedViews.entrySet()) {
                View view = entry.getKey();
                if (CreativeJoiner.isVisible(view)) {
                    visibleViews.put(view, entry.getValue());
                } else {
                    invisibleViews.put(view, entry.getValue());
                }

            }
            if (owner.listener != null) {
                owner.listener.onViewsChanged(visibleViews);
            }
        }
    }

    public final void attach(Context context, View targetView) {
        ViewTreeObserver observer = observerRef.get();
        // Already bound to a live observer, so returning here keeps the listeners from being added
        // twice.
        if (observer != null && observer.isAlive()) {
            return;
        }

        View v1 = null;
        if (context instanceof Activity) {
            v1 = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        }

        View v2 = null;
        if (targetView != null) {
            View r = targetView.getRootView();
            if (r != null) {
                v2 = r.findViewById(android.R.id.content);
                if (v2 == null) {
                    v2 = r;
                }
            }
        }

        // The Activity's content view wins over the view's root; a root with no
        // android.R.id.content child is observed itself.
        View target = v1 != null ? v1 : v2;
        if (target == null) {
            return;
        }

        observer = target.getViewTreeObserver();
        if (!observer.isAlive()) {
            return;
        }
        observerRef = new WeakReference<>(observer);
        observer.addOnPreDrawListener(preDrawListener);
        observer.addOnGlobalLayoutListener(layoutListener);
    }

    public final void track(View view) {
        this.attach(view.getContext(), view);

        ViewInfo viewInfo = trackedViews.get(view);
        // Only a newly added view triggers a check; tracking a known view again just refreshes its
        // sequence.
        if (viewInfo == null) {
            viewInfo = new ViewInfo();
            trackedViews.put(view, viewInfo);
            scheduleCheck();
        }
        viewInfo.sequence = counter;
        counter++;
        // Every 50th call prunes views not tracked within the last 50 calls: the call that takes
        // counter from 99 to 100 evicts sequences below 50, that is, views last tracked in calls 0
        // to 49.
        if (counter % 50 == 0) {
            evictOlderThan(counter - 50);
        }
    }

    public final void evictOlderThan(long idx) {
        try {
            for (Map.Entry<View, ViewInfo> entry : trackedViews.entrySet()) {
                if (entry.getValue().sequence < idx) {
                    pendingRemovals.add(entry.getKey());
                }
            }

            // Keys are removed only after the scan, because removing from a HashMap while
            // iterating its entry set throws ConcurrentModificationException.
            for (View view : pendingRemovals) {
                if (null != trackedViews)
                    trackedViews.remove(view);
            }

            pendingRemovals.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void release() {
        try {
            trackedViews.clear();
            handler.removeMessages(0);
            // Reset so that a later scheduleCheck posts again instead of waiting on the check
            // cancelled below.
            scheduled = false;
            stopped = true;
            ViewTreeObserver observer = observerRef.get();
            // Each removal is guarded by isAlive, because ViewTreeObserver throws
            // IllegalStateException when listeners are removed from a dead observer.
            if (observer != null && observer.isAlive()) {
                observer.removeOnPreDrawListener(preDrawListener);
            }
            if (observer != null && observer.isAlive()) {

                observer.removeGlobalOnLayoutListener(layoutListener);
            }
            observerRef.clear();
            listener = null;
            checkTask.invisibleViews.clear();
            checkTask.visibleViews.clear();
            handler.removeCallbacks(checkTask);
        } catch (Exception e) {
            // Any failure is printed and swallowed, so release never throws, but the steps after
            // the failing one are skipped.
            e.printStackTrace();
        }
    }

    public final void scheduleCheck() {
        if (scheduled) {
            return;
        }
        scheduled = true;
        // The 250 ms delay folds the per-frame pre-draw callbacks of a scroll or animation into
        // one visibility pass.
        handler.postDelayed(checkTask, 250);
    }

    public final class ViewInfo {
        /**
         * Value of counter at this view's last track call; evictOlderThan compares against it.
         */
        public long sequence;
        public Ad ad;
    }

    public static Map<Integer, Integer> flagCache = new HashMap<>();

    static {
        String str = AdConstants.mQ;
    }
}
