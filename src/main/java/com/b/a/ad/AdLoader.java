/*
 * Implements AdController by fetching ads on a cached thread pool, building signed server
 * requests, and tracking display sessions and click bindings for each ad. requestAd and requestAds
 * both go through the synchronized fetchAsync, which flags the previous request's timestamp in
 * AdCache so that request's AdFetcher drops its result if it has not reported yet. sessions maps
 * each AdData to an AdDisplayer, and sessionFor cancels the displayer of the previously registered
 * ad when a different ad comes in. viewRefs holds weak references to bound views so reportClose
 * and destroyAd can remove click listeners without keeping the views alive.
 */
package com.b.a.ad;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.adsdk.core.flags.Level;
import com.adsdk.core.flags.Toggle;
import com.adsdk.core.thread.AppExecutors;
import com.adsdk.core.util.AppInfoUtils;
import com.adsdk.core.util.DeviceInfo;
import com.zalrara.pluto.util.AdLauncher;
import com.zalrara.pluto.util.CallbackDispatcher;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AdLoader implements AdController {
    private Context context;
    private String apiUrl;
    /**
     * Keyed by AdData equality and accessed through the synchronized sessionFor; only the Context
     * constructor creates it, and the no-arg constructor also leaves context and apiUrl null.
     */
    Map<AdData, AdDisplayer> sessions;

    private AdFetcher currentFetcher = null;
    private final Map<AdData, WeakReference<View>> viewRefs = Collections.synchronizedMap(new HashMap<AdData, WeakReference<View>>());

    private static AdLoader instance = null;


    public AdLoader() {
    }

    public AdLoader(final Context context) {
        this.context = context;
        this.apiUrl = "https://api.ads-backend.example/api/getADResource";
        // The test backend is chosen once at construction; later changes to Toggle.enabled do not
        // affect this instance.
        if (Toggle.enabled) {
            apiUrl = "https://test0.ads-backend.example/api/getADResource";
        }
        sessions = new HashMap<>();
    }

    private AdData lastKey = null;

    /**
     * Example: calling with A, then B, cancels A's displayer, creates B's and sets lastKey to B;
     * calling with A again cancels B's and returns A's existing (already cancelled) displayer,
     * while lastKey stays B because the early return skips the update.
     */
    final synchronized AdDisplayer sessionFor(final AdData ad) {
        if (lastKey != null && !lastKey.equals(ad) && sessions.get(lastKey) != null) {
            sessions.get(lastKey).cancel();
        }
        if (sessions.get(ad) != null) {
            return sessions.get(ad);
        }
        lastKey = ad;
        final AdDisplayer adDisplayer = new AdDisplayer();
        sessions.put(ad, adDisplayer);
        return adDisplayer;
    }

    /**********************************
     * Implementations of AdController.
     **********************************/
    @Override
    public final void requestAd(final AdRequest.AdRequestBuilder request, final AdListeners.AdCallback callback) {
        // A null placement fails with 1004 before any background work starts.
        String placement = request.getPlacement();
        if (placement == null) {
            CallbackDispatcher.notifyError(callback, "oid is null", 1004);
            return;
        }
        // Requests a single ad with loadOnly false and passes only the first element of the list
        // to the caller.
        fetchAsync(request, new AdListeners.ListLoadCallback() {
            @Override
            public void onLoaded(String msg, List<AdData> response) {
                if (response.size() > 0) {
                    CallbackDispatcher.notifySuccess(callback, response.get(0));
                    return;
                } else {
                    CallbackDispatcher.notifyError(callback, "ad list is empty", 1001);
                    return;
                }
            }

            @Override
            public void onError(String msg, int code) {
                CallbackDispatcher.notifyError(callback, msg, code);
            }
        }, 1, false);
    }

    @Override
    public final void requestAds(final AdRequest.AdRequestBuilder request, final AdListeners.ListCallback callback) {
        String placement = request.getPlacement();
        if (placement == null) {
            CallbackDispatcher.notifyError(callback, "oid is null", 1004);
            return;
        }
        // The caller's limit sets the requested count, and every delivered ad has its id
        // overwritten with "PRELOAD_CACHE".
        int loader = request.getLimit();
        fetchAsync(request, new AdListeners.ListLoadCallback() {
            @Override
            public void onLoaded(String msg, List<AdData> response) {
                for (AdData ad : response) {
                    ad.setAdId("PRELOAD_CACHE");
                }
                CallbackDispatcher.notifySuccess(callback, response);
            }

            @Override
            public void onError(String msg, int code) {
                CallbackDispatcher.notifyError(callback, msg, code);
            }
        }, loader, true);
    }

    /**
     * A cached pool, so concurrent fetches each run on their own worker thread instead of waiting
     * in a queue.
     */
    ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Zero means no request has been made yet, so the first call flags nothing.
     */
    private long lastTimestamp = 0;

    private synchronized void fetchAsync(final AdRequest.AdRequestBuilder request, final AdListeners.ListLoadCallback callback, final int limit, final boolean loadOnly) {
        // This timestamp is both the key under which a later call flags this request and the key
        // AdFetcher checks and removes.
        final long now = System.currentTimeMillis();

        if (lastTimestamp != 0) {
            // flag the previous request so its result is dropped
            AdCache.getShownFlags().put(lastTimestamp, true);
        }
        // use current as last in the next request
        lastTimestamp = now;

        executor.submit(new Runnable() {
            @Override
            public void run() {
                // hit the backend
                if (!DeviceInfo.isNetworkAvailable(context)) {
                    callback.onError("network is not available", 1005);
                    return;
                }
                AdServerRequest adRequest = buildRequest(context, request, limit);
                // Each run creates its own fetcher; the field only refers to it while
                // parseResponse is running.
                currentFetcher = new AdFetcher(context, callback, request.getPlacement());
                currentFetcher.parseResponse(adRequest, now, request.isPreload());
                // cleanup after a fetch is done.
                currentFetcher = null;
            }
        });
    }

    /**
     * Start and limit span requestCount positions from Level.value: with Level.value 1 and
     * requestCount 5, start is 1 and limit is 5, so limit - start + 1 always equals requestCount.
     */
    public AdServerRequest buildRequest(Context context, AdRequest.AdRequestBuilder builder, int requestCount) {
        AdServerRequest result = new AdServerRequest();
        result.setCategory(builder.getCategory());
        result.setAppVersion(DeviceInfo.getAppVersion(context));
        result.setAppKey(DeviceInfo.getAppKey(context));
        result.setDuid(DeviceInfo.getDuid(context));
        result.setRom(Build.VERSION.RELEASE);
        result.setLang(DeviceInfo.getLanguage());
        result.setAndroidId(DeviceInfo.getAndroidId(context));
        result.setCountry(DeviceInfo.getCountry(context));
        result.setNetOp(DeviceInfo.getNetworkOperator(context));
        result.setModel(DeviceInfo.getModel());
        result.setResolution(AppInfoUtils.getResolution(context));
        // Gaid, network type and manufacturer are set only when non-empty; otherwise they stay
        // null and toJson leaves them out.
        if (!TextUtils.isEmpty(DeviceInfo.getGaid(context))) {
            result.setGaid(DeviceInfo.getGaid(context));
        }
        if (!TextUtils.isEmpty(DeviceInfo.getNetworkType(context))) {
            result.setNetwork(DeviceInfo.getNetworkType(context));
        }
        if (!TextUtils.isEmpty(DeviceInfo.getManufacturer())) {
            result.setManufacturer(DeviceInfo.getManufacturer());
        }
        result.setStart(Level.value);
        result.setLimit(Level.value + requestCount - 1);
        result.setUrl(apiUrl);

        // passed from AdRequestBuilder
        result.setSize(builder.getSize());
        if (!TextUtils.isEmpty(builder.getIconSize())) {
            result.setIconSize(builder.getIconSize());
        }
        if (builder.getExtras() != null) {
            result.setExtras(builder.getExtras());
        }
        if (!TextUtils.isEmpty(builder.getGn())) {
            result.setGn(builder.getGn());
        }
        if (!TextUtils.isEmpty(builder.getGs())) {
            result.setGs(builder.getGs());
        }

        result.setPkgName(builder.getPkgName());
        result.setObjId(builder.getPlacement());

        String vsStr;
        // Signing must come after every other field is set because it covers the toJson output
        // plus start and limit; vs itself is not part of toJson, so setting it afterwards does not
        // change the signed input.
        vsStr = DeviceInfo.sign(context, result.toJson(), result.getStart(), result.getLimit());

        result.setVs(vsStr);
        return result;
    }

    @Override
    public final void reportClick(final AdData ad) {
        // Cancels the ad's session and creates one first if there is none, which may also cancel a
        // different ad's session.
        sessionFor(ad).cancel();
    }

    @Override
    public final void reportImpression(final AdData ad) {
        // Only registers or switches the current session; nothing else is recorded here.
        sessionFor(ad);
    }

    @Override
    public final synchronized void reportClose(final AdData ad) {
        // Only the view stored in viewRefs has its listener removed, and the entry is dropped so a
        // second call does nothing.
        if (ad != null && viewRefs != null && viewRefs.get(ad) != null) {
            View view = viewRefs.get(ad).get();
            if (view != null) {
                view.setOnClickListener(null);
            }
            viewRefs.remove(ad);
        }
    }

    @Override
    public final synchronized void destroyAd(final AdData ad) {
        if (ad != null && viewRefs != null && viewRefs.get(ad) != null) {
            View view = viewRefs.get(ad).get();
            if (view != null) {
                view.setOnClickListener(null);
            }
            viewRefs.remove(ad);
        }
    }

    @Override
    public final void preloadAd(final AdData adData) {
        // The preloader runs later on the handler's thread, while the "network" entry is added
        // synchronously to the ad's own query map before it is passed to AdLauncher together with
        // the placement id stored in body.
        final AdDisplayer adDisplayer = sessionFor(adData);
        AppExecutors.getHandler().post(new AdDisplayer.AdPreloader(adDisplayer, adData, context));
        adData.getQueryParams().put("network", DeviceInfo.getNetworkType(context));
        AdLauncher.loadAd(context, "ad_show", adData.getBody(), adData.getLandingUrl(), "show", adData.getQueryParams());
    }

    @Override
    public final void showAd(final AdData adData, final AdListeners.CompletionCallback callback) {
        final AdDisplayer adDisplayer = sessionFor(adData);
        adDisplayer.openAd(context, adData, callback);
    }

    @Override
    public final void bindView(final AdData ad, final View view, final AdListeners.ItemCallback callback) {
        // A null ad or view returns silently with no callback.
        if (ad == null || view == null) {
            return;
        }
        // preloadAd runs on every bind, so binding the same ad again repeats its side effects.
        preloadAd(ad);
        // add to view refs.
        viewRefs.put(ad, new WeakReference<>(view));

        // The listener is attached on the handler's thread; each click goes through sessionFor, so
        // it can cancel the session of a previously used ad.
        AppExecutors.getHandler().post(new Runnable() {
            @Override
            public void run() {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CallbackDispatcher.notifyPrimary(callback, "acme ad clicked > " + ad.getSource());
                        // onClosed is ignored; only opening is reported to the item callback.
                        sessionFor(ad).openAd(context, ad, new AdListeners.CompletionCallback() {
                            @Override
                            public void onComplete(String msg) {
                                CallbackDispatcher.notifyAlternate(callback, "acme ad opened > " + ad.getSource());
                            }

                            @Override
                            public void onClosed(String msg) {
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public final void bindViewWithClickables(
            final AdData ad,
            final View view,
            final AdListeners.ItemCallback callback,
            final List<View> clickables) {
        if (ad == null || view == null) {
            return;
        }
        preloadAd(ad);
        // add to view refs.
        viewRefs.put(ad, new WeakReference<>(view));

        AppExecutors.getHandler().post(new Runnable() {
            @Override
            public void run() {
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CallbackDispatcher.notifyPrimary(callback, "acme ad clicked > " + ad.getSource());
                        sessionFor(ad).openAd(context, ad, new AdListeners.CompletionCallback() {
                            @Override
                            public void onComplete(String msg) {
                                CallbackDispatcher.notifyAlternate(callback, "acme ad opened > " + ad.getSource());
                            }

                            @Override
                            public void onClosed(String msg) {
                            }
                        });
                    }
                };
                // The listener goes on the clickables only, not on the bound view, and clickables
                // must be non-null; reportClose and destroyAd later clear only the bound view's
                // listener.
                for (View clickable : clickables) {
                    clickable.setOnClickListener(listener);
                }
            }
        });
    }
}
