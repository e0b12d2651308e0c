/*
 * Robolectric tests of AdLoader that point the HTTP client at a local StandInAdServer through a
 * system property, then check the requests the server records and the outcomes the callbacks
 * collect. Each test starts a fresh server and clears the property afterwards. Fetches finish off
 * the test thread, so the tests poll with waitFor, draining the main looper, before they assert.
 */
package com.b.a.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.adsdk.core.util.DeviceInfo;
import com.adsdk.core.util.HttpClient;
import com.adsdk.server.StandInAdServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The Koala client (AdLoader, AdFetcher, AdServerRequest) against the stand-in ad server on 127.0.0.1,
 * which the setting "adsdk.server" points the placeholder backend host at.
 */
@RunWith(RobolectricTestRunner.class)
public class KoalaClientTest {
    private StandInAdServer server;
    private Context context;
    /**
     * Each callback appends "success" or the failure's code and message, so a test can compare the
     * order and text of all outcomes as one string.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new StandInAdServer();
        // Set before any request is made, so every request from the loader goes to this test's
        // server.
        System.setProperty(HttpClient.SERVER_PROPERTY, server.address());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(HttpClient.SERVER_PROPERTY);
        server.stop();
    }

    private AdListeners.AdCallback callback() {
        return new AdListeners.AdCallback() {
            @Override
            public void onSuccess(AdData ad) {
                results.add("success");
            }

            @Override
            public void onFailure(String msg, int code) {
                results.add(code + " " + msg);
            }
        };
    }

    /** Runs the main looper until the condition holds (the fetch runs on the client's own thread). */
    private void waitFor(int count, List<?> list) throws InterruptedException {
        // Polls at most 500 times at 20 ms each, about ten seconds in all. On timeout it returns
        // quietly, and the asserts that follow report the failure.
        for (int i = 0; i < 500 && list.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void requestAdSendsSignedRequestAndReportsNoFill() throws Exception {
        new AdLoader(context).requestAd(new AdRequest.AdRequestBuilder("2001").size("1200x628"), callback());
        waitFor(1, results);

        // The server's reply has no body, which the loader reports as code 1001. Exactly one
        // request reached the server.
        assertEquals("[1001 responseBody is empty]", results.toString());
        assertEquals(1, server.requests.size());
        Uri request = Uri.parse(server.requests.get(0));
        assertEquals("/api/getADResource", request.getPath());
        String req = request.getQueryParameter("req");
        JSONObject json = new JSONObject(req);
        assertEquals("2001", json.getString("obj_id"));
        assertEquals("1200x628", json.getString("size"));
        assertEquals(context.getPackageName(), json.getString("app_key"));
        // The query carries the JSON request along with start, limit and vs. The test only
        // requires start to equal limit, then recomputes vs with DeviceInfo.sign over the same
        // req, start and limit.
        int start = Integer.parseInt(request.getQueryParameter("start"));
        int limit = Integer.parseInt(request.getQueryParameter("limit"));
        assertEquals(start, limit);
        assertEquals(DeviceInfo.sign(context, req, start, limit), request.getQueryParameter("vs"));
    }

    @Test
    public void requestErrorsNeedNoServer() throws Exception {
        AdLoader loader = new AdLoader(context);
        // The null object id fails first, before the network is removed. Then, with no active
        // network, a valid id fails with 1005. Neither request reaches the server.
        loader.requestAd(new AdRequest.AdRequestBuilder(null), callback());
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        loader.requestAd(new AdRequest.AdRequestBuilder("2001"), callback());
        waitFor(2, results);

        assertTrue(results.contains("1004 oid is null"));
        assertTrue(results.contains("1005 network is not available"));
        assertEquals(0, server.requests.size());
    }

    @Test
    public void boundAdReportsShowAndOpensItsPageOnClick() throws Exception {
        AdData ad = new AdData();
        ad.setBody("2001");
        ad.setLandingUrl("https://example.com/app");
        ad.setSource("koala");
        ad.setQueryParams(new HashMap<String, String>());
        final List<String> events = new ArrayList<>();
        View view = new View(context);
        new AdLoader(context).bindView(ad, view, new AdListeners.ItemCallback() {
            @Override
            public void onItemAdded(String msg) {
                events.add("clicked");
            }

            @Override
            public void onItemRemoved(String msg) {
                events.add("opened");
            }
        });
        // Binding the view sends the show report, and the test waits for it to arrive at the
        // server before clicking.
        waitFor(1, server.requests);
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Uri report = Uri.parse(server.requests.get(0));
        assertEquals("/api/report", report.getPath());
        assertEquals("show", report.getQueryParameter("event"));
        assertEquals("2001", report.getQueryParameter("id"));
        // The click reaches onItemAdded and then onItemRemoved, in that order, and starts an
        // activity whose data is the landing URL.
        assertEquals("[clicked, opened]", events.toString());
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals("https://example.com/app", opened.getDataString());
    }

    @Test
    public void impressionsFromSeveralThreadsEachKeepOneSession() throws Exception {
        final AdLoader loader = new AdLoader(context);
        // The latch holds all four threads until every one has started, so their reportImpression
        // calls overlap.
        final CountDownLatch start = new CountDownLatch(1);
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            // Thread t reports bodies t*50000 to t*50000+49999. For example, thread 2 covers
            // 100000 to 149999, so all 200000 bodies are distinct.
            final int first = t * 50000;
            threads[t] = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        start.await();
                    } catch (InterruptedException e) {
                        return;
                    }
                    for (int i = first; i < first + 50000; i++) {
                        AdData ad = new AdData();
                        ad.setBody(String.valueOf(i));
                        loader.reportImpression(ad);
                    }
                }
            });
            threads[t].start();
        }
        start.countDown();
        for (Thread thread : threads) {
            thread.join();
        }
        // Expects one entry in sessions for each distinct body, so every concurrent report must be
        // kept exactly once.
        assertEquals(200000, loader.sessions.size());
    }
}
