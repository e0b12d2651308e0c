package com.lanrelor.ngallery.glide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

/**
 * Static entry points that delegate to {@link Glide}.
 */
public final class GlideHelper {

    /**
     * Never instantiated. Every entry point is static.
     */
    private GlideHelper() {
    }

    /**
     * Returns the cache directory provided by Glide.
     */
    @Nullable
    public static File getCacheDir(@NonNull Context context) {
        return Glide.getPhotoCacheDir(context);
    }

    /**
     * Returns the cache directory with the given name.
     */
    @Nullable
    public static File getNamedCacheDir(@NonNull Context context, @NonNull String cacheName) {
        return Glide.getPhotoCacheDir(context, cacheName);
    }

    /**
     * Get the singleton.
     */
    @NonNull
    public static Glide get(@NonNull Context context) {
        return Glide.get(context);
    }

    /**
     * Sets the given Glide instance.
     */
    @Deprecated
    @VisibleForTesting
    @SuppressLint("VisibleForTests")
    public static void setGlide(Glide glide) {
        // Test-only hook that swaps in a given Glide instance.
        Glide.init(glide);
    }

    /**
     * Initializes Glide with the given {@link GlideBuilder}.
     */
    @VisibleForTesting
    @SuppressLint("VisibleForTests")
    public static void setGlideOptions(@NonNull Context context, @NonNull GlideBuilder options) {
        // Test-only hook that sets up Glide from the given builder.
        Glide.init(context, options);
    }

    @VisibleForTesting
    @SuppressLint("VisibleForTests")
    public static void clearGlide() {
        Glide.tearDown();
    }

    /**
     * Begin a load attached to the given {@link Context}.
     *
     * @param context Any context.
     * @see #with(Activity)
     * @see #with(Fragment)
     */
    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        // These methods cast the request manager to GlideRequests. If Glide hands back any other
        // type, a ClassCastException is thrown here.
        return (GlideRequests) Glide.with(context);
    }

    /**
     * Begin a load attached to the given {@link Activity}.
     *
     * @param activity Any activity.
     * @see #with(Context)
     * @see #with(Fragment)
     */
    @NonNull
    public static GlideRequests with(@NonNull Activity activity) {
        // Glide ties requests made here to the activity's lifecycle, so they pause and stop along
        // with it.
        return (GlideRequests) Glide.with(activity);
    }

    /**
     * Begin a load attached to the given {@link FragmentActivity}.
     *
     * @param activity Any activity.
     * @see #with(Context)
     * @see #with(Fragment)
     */
    @NonNull
    public static GlideRequests with(@NonNull FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    /**
     * Begin a load attached to the given
     * {@link android.support.v4.app.Fragment}.
     *
     * @param fragment Any Fragment.
     * @see #with(Context)
     * @see #with(Activity)
     * @see #with(FragmentActivity)
     */
    @NonNull
    public static GlideRequests with(@NonNull Fragment fragment) {
        // Glide ties requests made here to the fragment's lifecycle, so they pause and stop along
        // with it.
        return (GlideRequests) Glide.with(fragment);
    }

    /**
     * Begin a load attached to the given {@link
     * android.app.Fragment}.
     *
     * @param fragment Any Fragment.
     * @see #with(Context)
     * @see #with(Activity)
     * @see #with(FragmentActivity)
     */
    @Deprecated
    @NonNull
    public static GlideRequests with(@NonNull android.app.Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    /**
     * Begin a load attached to the given {@link View}.
     *
     * @param view Any view.
     * @see #with(Context)
     * @see #with(Activity)
     * @see #with(Fragment)
     */
    @NonNull
    public static GlideRequests with(@NonNull View view) {
        // Glide binds the request to the lifecycle of the fragment or activity that holds the
        // view.
        return (GlideRequests) Glide.with(view);
    }
}
