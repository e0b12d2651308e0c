/*
 * Guest service that counts its lifecycle callbacks in static fields, keeps the last start intent,
 * and hands every binding client the same shared Binder, so a test can check which callbacks were
 * delivered and in what number.
 */
package com.seltatra.gaia.guest;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class Worker extends Service {
    public static final Binder BINDER = new Binder("guest.worker");
    public static int created;
    public static int unbound;
    public static int rebound;
    public static int destroyed;
    public static Intent started;

    @Override
    public void onCreate() {
        created++;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        started = intent;
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return BINDER;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        unbound++;
        // Returning true asks that a later bind by a client go to onRebind, which is what makes
        // rebound count up.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        rebound++;
    }

    @Override
    public void onDestroy() {
        destroyed++;
    }
}
