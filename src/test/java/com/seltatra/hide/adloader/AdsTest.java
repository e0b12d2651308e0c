/*
 * Robolectric tests of the ad code: the splash controller's chain of network loaders, the main
 * screen's ad cards and the brand interstitial screens. Networks deliver nothing unless a test
 * primes one with fillNextLoad before loading. A Recorder collects what each listener hears. setUp
 * resets the splash singleton by reflection and builds a host activity, and intents the ads start
 * are read back from that host. openBrandScreen stores its splash recorder in a field that
 * closeAndCheck and several tests read afterwards, so it must run first.
 */
package com.seltatra.hide.adloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.apktool.app.hider.VaultConfig;
import com.b.a.ad.b;
import com.briratia.Ad;
import com.briratia.EtapLib;
import com.briratia.EtapNative;
import com.duapps.ad.g;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.seltatra.ads.admob.activity.AdmobBrandInterstitialActivity;
import com.seltatra.ads.brand.BrandInterstitialActivity;
import com.seltatra.ads.cache.AdCache;
import com.seltatra.ads.dap.activity.DuNativeInterstitialAdActivity;
import com.seltatra.ads.etap.activity.EtapNativeInterstitialAdActivity;
import com.seltatra.ads.kika.activity.KikaNativeInterstitialAdActivity;
import com.seltatra.ads.loader.AdAdapter;
import com.seltatra.ads.loader.AdLoadListener;
import com.seltatra.ads.loader.R;
import com.seltatra.ads.loader.ShowableAd;
import com.seltatra.hider.feature.NativeAdsProvider;
import com.zalrara.pluto.controller.KoalaADAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ads against the no-fill stand-ins: the splash chain, the main screen's cards, and the
 * four brand interstitial screens once a test makes one network deliver.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** Records what a loader's listener hears, in order. */
    static class Recorder implements AdLoadListener<ShowableAd> {
        /**
         * Callbacks in arrival order, so a test can assert both which ones came and that no others
         * did, e.g. exactly [loaded, opened].
         */
        final List<String> events = new ArrayList<>();
        /**
         * Last ad passed to onAdLoaded; it stays null when loading failed, so a test calling show
         * on it must have primed a network first.
         */
        ShowableAd ad;
        /**
         * The failure value exactly as the loader passed it; the splash test compares it with the
         * boxed Integer 3.
         */
        Object error;

        public void onAdClosed() { events.add("closed"); }
        public void onAdLoaded(ShowableAd ad) { this.ad = ad; events.add("loaded"); }
        public void onAdLoadFailed(Object error) { this.error = error; events.add("failed"); }
        public void onAdLoadCanceled() { events.add("canceled"); }
        public void onAdOpened() { events.add("opened"); }
        public void onAdClicked() { events.add("clicked"); }
    }

    /**
     * Application context, used for the cache directory and for string lookups.
     */
    private Context context;
    /**
     * Plain activity from which splash ads load and show; the screens they open are read back from
     * its shadow.
     */
    private Activity host;
    private String imageUrl;

    /**
     * Also builds a new host and rewrites the 12x6 px PNG, so each test starts with a fresh image
     * file and a host that has started nothing yet.
     */
    @Before
    public void setUp() throws Exception {
        // The splash controller loads once per process; each test is a new process start.
        setStatic("instance", null);
        // Reset along with the instance, so the new singleton starts from the same process-wide
        // state in every test.
        setStatic("adShownInProcess", false);
        context = RuntimeEnvironment.getApplication();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        File image = new File(context.getCacheDir(), "ad.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(12, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        imageUrl = "file://" + image.getAbsolutePath();
    }

    /**
     * Writes a private static field of SplashAdController by its name through reflection; a
     * misspelt name throws NoSuchFieldException and fails setUp.
     */
    private static void setStatic(String name, Object value) throws Exception {
        Field field = SplashAdController.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs the tasks already queued on the main looper, so listener calls posted there have
     * reached the Recorder before a test asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * preLoad and then loadAd on the same singleton, then an idle; on return the recorder holds
     * everything the chain reported.
     */
    private Recorder loadSplash() {
        Recorder recorder = new Recorder();
        SplashAdController.getInstance().preLoad(host);
        SplashAdController.getInstance().loadAd(host, recorder);
        idle();
        return recorder;
    }

    /**
     * Reads the log lines tagged "a" from application start: none may be an error, and there must
     * be one "initial adnetwork:" line per configured splash entry, e.g. n entries need n such
     * lines.
     */
    @Test
    public void appStartInitialisesEachConfiguredNetwork() {
        int started = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("a")) {
            assertTrue(item.msg, item.type != Log.ERROR);
            started += item.msg.startsWith("initial adnetwork:") ? 1 : 0;
        }
        assertEquals(VaultConfig.splashAdList.size(), started);
    }

    @Test
    public void splashChainWithoutFillFailsOnceThenCancels() {
        Recorder recorder = loadSplash();
        // Every configured loader answered no fill; only the last one's failure (AdMob's
        // interstitial, error 3) reaches the splash.
        assertEquals(Collections.singletonList("failed"), recorder.events);
        // The boxed Integer 3 must equal the recorded error object; an error of another type would
        // fail even if its text read 3.
        assertEquals(3, recorder.error);

        // A second load on the same controller, with no reset in between, must report canceled and
        // nothing else.
        Recorder second = new Recorder();
        SplashAdController.getInstance().loadAd(host, second);
        idle();
        assertEquals(Collections.singletonList("canceled"), second.events);
    }

    @Test
    public void splashWithoutBuildableLoaderFailsAtOnce() {
        // Copied first because the list is static and shared by the later tests in this JVM.
        List<Pair<String, String>> configured = new ArrayList<>(VaultConfig.splashAdList);
        VaultConfig.splashAdList.clear();
        try {
            assertEquals(Collections.singletonList("failed"), loadSplash().events);
        } finally {
            // Restored in finally, so a failed assertion does not leave the following tests with
            // an empty list.
            VaultConfig.splashAdList.addAll(configured);
        }
    }

    @Test
    public void splashChainEndsWithAdmobInterstitial() {
        // Only the last loader of the chain, AdMob's plain interstitial, fills.
        InterstitialAd.fillNextLoad();
        Recorder recorder = loadSplash();
        // show needs the delivered ad; a null here would mean the primed fill never reached this
        // last loader.
        recorder.ad.show(host);
        idle();
        assertEquals(Arrays.asList("loaded", "opened"), recorder.events);
    }

    @Test
    public void cardLoaderWithoutFillLeavesAdapterEmpty() {
        // Adapter built the way the main screen builds it, then filled by the AdManager singleton.
        AdAdapter adapter = NativeAdsProvider.createNativeAdAdapter(host);
        Recorder recorder = new Recorder();
        AdManager.getInstance().loadAd(host, recorder, adapter);
        idle();
        assertEquals(Collections.singletonList("failed"), recorder.events);
        // On no fill the adapter holds zero items, so no card is shown.
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void cardLoaderShowsDeliveredAdAsCard() {
        Drawable image = new ColorDrawable(0xff336699);
        // Primes the next AdMob native load; the drawable is kept so the bound ImageView can be
        // compared by identity.
        AdLoader.fillNextLoad(unifiedAd("Card title", "Card body", "Get", image));
        AdAdapter adapter = NativeAdsProvider.createNativeAdAdapter(host);
        // A null listener: the ad must still reach the adapter with nobody to notify.
        AdManager.getInstance().loadAd(host, null, adapter);
        idle();
        assertEquals(1, adapter.getItemCount());

        FrameLayout parent = new FrameLayout(host);
        // Creates and binds the holder by hand, as RecyclerView would, for position 0 with that
        // position's view type.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        assertText("Card title", holder.itemView, com.seltatra.ads.admob.R.id.contentad_headline);
        assertText("Card body", holder.itemView, com.seltatra.ads.admob.R.id.contentad_body);
        assertText("Get", holder.itemView, com.seltatra.ads.admob.R.id.contentad_call_to_action);
        // assertSame, not equals: the card must show the very drawable the ad's image returned.
        assertSame(image, ((ImageView) holder.itemView.findViewById(
                com.seltatra.ads.admob.R.id.contentad_image)).getDrawable());
    }

    @Test
    public void cardBindsInLayoutWithoutMediaView() {
        AdLoader.fillNextLoad(unifiedAd("Card title", "Card body", "Get", new ColorDrawable(0xff336699)));
        AdAdapter adapter = NativeAdsProvider.createNativeAdAdapter(host);
        AdManager.getInstance().loadAd(host, null, adapter);
        idle();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(host), adapter.getItemViewType(0));
        // The media view is taken out of the layout before binding; the headline check then proves
        // binding got past its absence.
        View media = holder.itemView.findViewById(com.seltatra.ads.admob.R.id.contentad_media_view);
        ((ViewGroup) media.getParent()).removeView(media);
        adapter.onBindViewHolder(holder, 0);
        assertText("Card title", holder.itemView, com.seltatra.ads.admob.R.id.contentad_headline);
    }

    @Test
    public void admobBrandScreenBindsAndClosesOnSkip() {
        Drawable image = new ColorDrawable(0xff993366);
        AdLoader.fillNextLoad(unifiedAd("AdMob title", "AdMob body", "Install", image));
        // Only AdMob's native loader was primed, so among the chain's loaders it is the one whose
        // brand screen starts.
        Activity screen = openBrandScreen(AdmobBrandInterstitialActivity.class);
        assertBound(screen, "AdMob title", "AdMob body", "Install");
        assertSame(image, ((ImageView) screen.findViewById(R.id.nativeAdImg)).getDrawable());
        closeAndCheck(screen, true);
    }

    @Test
    public void dapBrandScreenBindsAndClosesOnBack() {
        // The same imageUrl fills both image arguments, so each of them reads the PNG written in
        // setUp.
        g.fillNextLoad("DAP title", "DAP body", imageUrl, imageUrl, "Play");
        Activity screen = openBrandScreen(DuNativeInterstitialAdActivity.class);
        assertBound(screen, "DAP title", "DAP body", "Play");
        // The image may not be set yet when setup returns, so it is polled for before closing.
        awaitImage(screen);
        closeAndCheck(screen, false);
    }

    @Test
    public void etapBrandScreenBindsAndClosesOnSkip() {
        Map<String, List<String>> creatives = new HashMap<>();
        // One creative image, under the 1200x627 size key, pointing at the PNG from setUp.
        creatives.put(Ad.AD_CREATIVE_SIZE_1200x627, Collections.singletonList(imageUrl));
        Ad ad = new Ad("1", "com.example.game", imageUrl, "desc", "Etap title", "100", "5M",
                "Etap body", 4f, 4f, creatives, Ad.APP_TYPE_GAME, "Try");
        // A one-ad list, so the loader has exactly this ad to deliver.
        EtapLib.fillNextLoad(new EtapNative(Collections.singletonList(ad)));
        Activity screen = openBrandScreen(EtapNativeInterstitialAdActivity.class);
        assertBound(screen, "Etap title", "Etap body", "Try");
        awaitImage(screen);
        // A click on the body counts as a click on the ad.
        screen.findViewById(R.id.nativeAdBody).performClick();
        // splash is the recorder openBrandScreen stored; the body click must reach it as clicked.
        assertTrue(splash.events.contains("clicked"));
        closeAndCheck(screen, true);
    }

    @Test
    public void kikaBrandScreenBindsAndClosesOnBack() {
        Map<String, String> images = new HashMap<>();
        // The image map is keyed by size string; the screen's image binding reads it, as the
        // null-map test below relies on.
        images.put("1200x628", imageUrl);
        KoalaADAgent.fillNextLoad(new b("Kika title", "Kika body", imageUrl, "Open now", images));
        Activity screen = openBrandScreen(KikaNativeInterstitialAdActivity.class);
        assertBound(screen, "Kika title", "Kika body", "Open now");
        awaitImage(screen);
        closeAndCheck(screen, false);
    }

    @Test
    public void brandScreenThatCannotBindReportsClosedOnly() {
        // No image map: binding the image throws.
        KoalaADAgent.fillNextLoad(new b("Kika title", "Kika body", imageUrl, "Open now", null));
        Activity screen = openBrandScreen(KikaNativeInterstitialAdActivity.class);
        // The screen finishes during its own setup; no opened or clicked event is recorded, only
        // loaded and then closed.
        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList("loaded", "closed"), splash.events);
    }

    /** The cache holds the ad but no listener for its token: a tap on the ad is taken, and skip and Back still close the screen. */
    @Test
    public void brandScreensWithoutListenerCloseOnSkipAndBack() throws Exception {
        Map<String, String> images = new HashMap<>();
        images.put("1200x628", imageUrl);
        // Each network is closed once by skip and once by Back; setUp is called by hand before
        // every pass because the splash singleton loads once per process.
        for (boolean bySkip : new boolean[]{true, false}) {
            setUp();
            KoalaADAgent.fillNextLoad(new b("Kika title", "Kika body", imageUrl, "Open now", images));
            closeWithoutListener(KikaNativeInterstitialAdActivity.class, bySkip);
            setUp();
            // A transparent ColorDrawable(0) is enough, since this pass checks closing, not the
            // image.
            AdLoader.fillNextLoad(unifiedAd("AdMob title", "AdMob body", "Install", new ColorDrawable(0)));
            closeWithoutListener(AdmobBrandInterstitialActivity.class, bySkip);
        }
    }

    /**
     * Shows the splash ad, takes the screen's intent and token from the host, and puts the cached
     * ad back under the same token before building the screen, so the screen can find the ad but
     * no listener for it.
     */
    private void closeWithoutListener(Class<? extends Activity> screenClass, boolean bySkip) {
        Recorder recorder = loadSplash();
        recorder.ad.show(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        String token = intent.getStringExtra(BrandInterstitialActivity.EXTRA_AD_TOKEN);
        // AdMob ads are kept in their own cache class with getObject and putObject; the other
        // networks use the shared AdCache.
        if (screenClass == AdmobBrandInterstitialActivity.class) {
            Object ad = com.seltatra.ads.admob.cache.AdCache.getObject(token);
            com.seltatra.ads.admob.cache.AdCache.remove(token);
            com.seltatra.ads.admob.cache.AdCache.putObject(token, ad);
        } else {
            Object ad = AdCache.get(token);
            AdCache.remove(token);
            AdCache.put(token, ad);
        }
        Activity screen = Robolectric.buildActivity(screenClass, intent).setup().get();
        if (screenClass == KikaNativeInterstitialAdActivity.class) {
            // A tap on the ad, whose container the agent listens on.
            View ad = screen.findViewById(R.id.nativeAdTitle);
            // Climbs from the title to the first ancestor that has a click listener; some ancestor
            // must have one for the loop to end.
            while (!ad.hasOnClickListeners()) {
                ad = (View) ad.getParent();
            }
            ad.performClick();
        }
        if (bySkip) {
            screen.findViewById(R.id.nativeAdSkip).performClick();
        } else {
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        assertTrue(screen.isFinishing());
        // Only loaded: neither the tap nor the close may reach the recorder, since no listener is
        // left for the token.
        assertEquals(Collections.singletonList("loaded"), recorder.events);
    }

    /**
     * Recorder of the splash load made by the latest openBrandScreen call; closeAndCheck and the
     * Etap and cannot-bind tests read it, so openBrandScreen must run before them.
     */
    private Recorder splash;

    /** Runs the splash chain, whose other loaders answer no fill, and opens the delivered ad. */
    private Activity openBrandScreen(Class<? extends Activity> screenClass) {
        splash = loadSplash();
        // Exactly one loaded event: the primed network delivered, and no earlier loader's no-fill
        // was reported.
        assertEquals(Collections.singletonList("loaded"), splash.events);
        splash.ad.show(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Checks that the delivered ad starts the expected screen class, then builds that class
        // from the very same intent, token extra included.
        assertEquals(screenClass.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screenClass, intent).setup().get();
    }

    private void assertBound(Activity screen, String title, String body, String button) {
        // Every brand screen must show the app's name, looked up from the app's string resource,
        // in brand_name.
        assertText(context.getString(com.app.calculator.vault.hider.R.string.app_name), screen, R.id.brand_name);
        assertText(title, screen.getWindow().getDecorView(), R.id.nativeAdTitle);
        assertText(body, screen.getWindow().getDecorView(), R.id.nativeAdBody);
        assertText(button, screen.getWindow().getDecorView(), R.id.nativeAdCallToAction);
    }

    /**
     * Looks the id up through Activity.findViewById or View.findViewById; a missing id gives null
     * and getText then throws.
     */
    private static void assertText(String expected, Object root, int id) {
        TextView view = root instanceof Activity ? ((Activity) root).findViewById(id)
                : ((android.view.View) root).findViewById(id);
        assertEquals(expected, view.getText().toString());
    }

    /** Images of the SDK networks come through Glide, off the main thread. */
    private static void awaitImage(Activity screen) {
        ImageView image = screen.findViewById(R.id.nativeAdImg);
        // Up to 200 rounds of a main-looper idle plus a 10 ms sleep, about 2 seconds, before the
        // not-null assertion fails.
        for (int i = 0; i < 200 && image.getDrawable() == null; i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes an AssertionError, so the test fails rather than waiting on
                // silently.
                throw new AssertionError(e);
            }
        }
        assertNotNull("ad image not loaded", image.getDrawable());
    }

    /**
     * Skip clicks nativeAdSkip; otherwise a Back key-down goes straight to onKeyDown. Either way
     * the screen must be finishing and closed must be the last event, whatever came before it.
     */
    private void closeAndCheck(Activity screen, boolean bySkip) {
        if (bySkip) {
            screen.findViewById(R.id.nativeAdSkip).performClick();
        } else {
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        assertTrue(screen.isFinishing());
        assertEquals("closed", splash.events.get(splash.events.size() - 1));
    }

    /**
     * Builds a UnifiedNativeAd whose single Image, returned both as the icon and as the only list
     * image, yields the given drawable; each getVideoController call makes a new VideoController
     * and destroy does nothing.
     */
    private static UnifiedNativeAd unifiedAd(final String headline, final String body, final String cta,
                                             final Drawable drawable) {
        final NativeAd.Image image = new NativeAd.Image() {
            @Override
            public Drawable getDrawable() {
                return drawable;
            }
        };
        return new UnifiedNativeAd() {
            public String getHeadline() { return headline; }
            public String getBody() { return body; }
            public String getCallToAction() { return cta; }
            public NativeAd.Image getIcon() { return image; }
            public List<NativeAd.Image> getImages() { return Collections.singletonList(image); }
            public VideoController getVideoController() { return new VideoController(); }
            public void destroy() { }
        };
    }
}
