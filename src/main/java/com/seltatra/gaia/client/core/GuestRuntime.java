/*
 * Turns a stub process into a guest app's process: bind looks the package up for the user, then
 * bindApplication rewrites the ActivityThread's bound data, package manager binder,
 * instrumentation and handler callback before it creates the guest Application. Everything else
 * needs bind to have run, since get() is null until then and the guest context, class loader and
 * Application it fills in are what activities, receivers and services run with. Stub intents carry
 * the guest intent in an extra, which newActivity and callActivityOnCreate swap in. handleMessage
 * patches each stub launch's activity info and takes over service messages for the guest package,
 * keeping live services in a map keyed by the server's token.
 */
package com.seltatra.gaia.client.core;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.filter.PackageFilter;
import com.seltatra.gaia.client.fixer.ActivityFixer;
import com.seltatra.gaia.client.fixer.ContextFixer;
import com.seltatra.gaia.client.ipc.ActivityManagerProxy;
import com.seltatra.gaia.client.ipc.ActivityRecord;
import com.seltatra.gaia.client.ipc.GuestPackageManager;
import com.seltatra.gaia.client.stub.GuestActivityStub;
import com.seltatra.gaia.client.stub.GuestDialogStub;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.helper.utils.Reflector;
import com.seltatra.gaia.naked.victims.android.app.ActivityManagerNativeN;
import com.seltatra.gaia.naked.victims.android.app.ActivityN;
import com.seltatra.gaia.naked.victims.android.app.ActivityThreadN;
import com.seltatra.gaia.naked.victims.android.app.ContextImplN;
import com.seltatra.gaia.os.GaiaUserHandle;
import com.seltatra.gaia.remote.PendingResultData;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import dalvik.system.PathClassLoader;

/**
 * The runtime of a guest process: binds the guest package the server started the process for (its
 * LoadedApk and class loader, its Application and providers), stands as the process's
 * Instrumentation to turn stub activities into the guest's own, and on the main thread's handler
 * runs the guest's services. Guest code runs as far as its classes load.
 */
public class GuestRuntime extends Instrumentation implements Handler.Callback {
    private static final String TAG = GaiaConstants.getTagForClass(GuestRuntime.class);
    /**
     * Written only in bind, under the class lock; it stays null when the package is unknown or its
     * context cannot be made, but stays set, partly bound, when the application class fails to
     * load.
     */
    private static GuestRuntime sRuntime;

    /**
     * The process's ActivityThread, read once when the runtime is built; every reflective patch,
     * provider install and service attach below goes through it.
     */
    private final Object thread = ClientContext.get().getMainThread();
    /**
     * Keyed by ProviderInfo.name, so publishProvider installs a provider once and hands back the
     * same binder afterwards.
     */
    private final Map<String, IBinder> providers = new HashMap<>();
    /**
     * Keyed by the token of the server's CREATE_SERVICE message; later start, bind, unbind and
     * stop messages find their service by that token.
     */
    private final Map<IBinder, Service> services = new HashMap<>();
    private final ApplicationInfo info;
    private final int userId;
    /**
     * The instrumentation that was in place before this one; all real activity work is passed on
     * to it.
     */
    private Instrumentation base;
    private Context context;
    private Object loadedApk;
    private ClassLoader classLoader;
    private Application application;

    private GuestRuntime(ApplicationInfo info, int userId) {
        this.info = info;
        this.userId = userId;
    }

    /** The runtime of this process, or null where no guest is bound. */
    public static GuestRuntime get() {
        return sRuntime;
    }

    /** Binds the process to the guest package the server starts it for (PROCESS_INIT). */
    public static synchronized void bind(String packageName, String processName, int vuid) {
        // The user is derived from the vuid, so the same package can be bound for different
        // container users.
        int userId = GaiaUserHandle.getVuserId(vuid);
        // Null means the package is not installed in the container for that user; the process is
        // then left unbound and its vuid untouched.
        ApplicationInfo info = GuestPackageManager.get().getApplicationInfo(packageName, 0, userId);
        if (info == null) {
            Logger.warn(TAG, "bind: no guest package ", packageName);
            return;
        }
        GaiaUserHandle.setMyVuid(vuid);
        sRuntime = new GuestRuntime(info, userId);
        try {
            sRuntime.bindApplication(processName);
        } catch (PackageManager.NameNotFoundException e) {
            // no guest context, so nothing of the guest was installed
            sRuntime = null;
            Logger.error(TAG, "bind " + packageName, e);
        } catch (ReflectiveOperationException e) {
            // Whatever steps ran before the failure stay in place, including the replaced
            // instrumentation and handler callback.
            Logger.error(TAG, "bind " + packageName + ": its application does not load", e);
        }
    }

    /**
     * The order matters: the guest class loader is put into the LoadedApk before the bind data
     * points at it, and providers are published before Application.onCreate, as Android itself
     * does.
     */
    private void bindApplication(String processName) throws PackageManager.NameNotFoundException,
            ReflectiveOperationException {
        // CONTEXT_INCLUDE_CODE makes the system build a LoadedApk for the guest; a package the
        // device cannot resolve throws NameNotFoundException, which bind catches.
        context = ClientContext.get().getContext().createApplicationContext(info,
                Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        loadedApk = ContextImplN.G.mPackageInfo.get(context);
        // Reads the guest APK and its native libraries, with the container's own loader as parent,
        // so container classes resolve through the parent first.
        classLoader = new PathClassLoader(info.sourceDir, info.nativeLibraryDir, GuestRuntime.class.getClassLoader());
        // Code that asks the LoadedApk for its loader now gets the guest loader instead of the one
        // the system made.
        Reflector.on(loadedApk).set("mClassLoader", classLoader);
        // The bind data is what ActivityThread reports as the running app, so it now names the
        // guest's info, LoadedApk and process name.
        Object bindData = ActivityThreadN.G.mBoundApplication.get(thread);
        ActivityThreadN.G.AppBindData.appInfo.set(bindData, info);
        ActivityThreadN.G.AppBindData.info.set(bindData, loadedApk);
        ActivityThreadN.G.AppBindData.processName.set(bindData, processName);
        // A null static cache means no package manager was fetched yet, and then nothing is
        // proxied.
        final IInterface packageManager = ActivityThreadN.G.sPackageManager.get();
        if (packageManager != null) {
            // The proxy implements every interface of the cached binder class; answerForGuest goes
            // first and a null answer falls through to the device's package manager.
            ActivityThreadN.G.sPackageManager.set((IInterface) Proxy.newProxyInstance(GuestRuntime.class.getClassLoader(),
                    packageManager.getClass().getInterfaces(), new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            Object answer = answerForGuest(method.getName(), args);
                            try {
                                return answer != null ? answer : method.invoke(packageManager, args);
                            } catch (InvocationTargetException e) {
                                // Unwrapped so callers see the package manager's own exception,
                                // not the reflection wrapper.
                                throw e.getCause();
                            }
                        }
                    }));
        }
        Instrumentation current = ActivityThreadN.G.mInstrumentation.get(thread);
        // If a GuestRuntime already stands here, its base is taken, so a second bind never chains
        // one runtime behind another.
        base = current instanceof GuestRuntime ? ((GuestRuntime) current).base : current;
        ActivityThreadN.G.mInstrumentation.set(thread, this);
        // Handler.dispatchMessage asks mCallback first; when handleMessage returns false the
        // ActivityThread's handler still processes the message itself.
        Reflector.on(ActivityThreadN.G.mH.get(thread)).set("mCallback", this);

        // A guest manifest with no application class gets a plain Application.
        String className = info.className != null ? info.className : Application.class.getName();
        application = Instrumentation.newApplication(classLoader.loadClass(className), context);
        ActivityThreadN.G.mInitialApplication.set(thread, application);
        ContextFixer.fixContext(application);
        // Only providers declared for this process name are published, so a multi-process guest
        // gets each provider in its own process.
        PackageInfo packageInfo = GuestPackageManager.get().getPackageInfo(info.packageName, PackageManager.GET_PROVIDERS, userId);
        if (packageInfo != null && packageInfo.providers != null) {
            for (ProviderInfo provider : packageInfo.providers) {
                if (processName.equals(provider.processName)) {
                    publishProvider(provider);
                }
            }
        }
        application.onCreate();
    }

    /** The virtual package manager's answer for a guest package; system packages are the device's. */
    private Object answerForGuest(String method, Object[] args) {
        // Only these two lookups with a String package name that is not a system package are
        // answered by the container.
        boolean asked = method.equals("getApplicationInfo") || method.equals("getPackageInfo");
        if (!asked || !(args[0] instanceof String) || PackageFilter.isSystemPackage((String) args[0])) {
            return null;
        }
        // Read through Number so the flags argument works whether it arrives as an int or a long.
        int flags = ((Number) args[1]).intValue();
        // For example, getPackageInfo for a guest package goes to GuestPackageManager; if that
        // returns null, the proxy falls through to the device's answer.
        return method.equals("getApplicationInfo") ? GuestPackageManager.get().getApplicationInfo((String) args[0], flags, userId)
                : GuestPackageManager.get().getPackageInfo((String) args[0], flags, userId);
    }

    /** Installs the guest provider once; its binder, or null when its class does not load. */
    public synchronized IBinder publishProvider(ProviderInfo provider) {
        IBinder binder = providers.get(provider.name);
        if (binder == null) {
            try {
                // On a RuntimeException nothing is cached and null is returned, so a later call
                // tries the install again.
                Object holder = ActivityThreadN.Util.installProvider(thread, context, provider, null);
                binder = ((IInterface) Reflector.on(holder).get("provider")).asBinder();
                providers.put(provider.name, binder);
            } catch (RuntimeException e) {
                Logger.error(TAG, "publishProvider " + provider.name, e);
            }
        }
        return binder;
    }

    /**
     * Runs the guest's manifest receiver on the main thread with the guest intent in the guest's
     * context, then sends the pending result with the receiver's result.
     */
    public void scheduleReceiver(final ComponentName component, final Intent intent, final PendingResultData resultData) {
        // Posted to the main looper, so onReceive runs on the main thread as it would for an
        // ordinary app.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    BroadcastReceiver receiver = (BroadcastReceiver) classLoader.loadClass(component.getClassName()).newInstance();
                    // Built as ordered and not sticky from the server's result values, so the
                    // receiver can read and change the result; with no result data the receiver
                    // gets no pending result.
                    BroadcastReceiver.PendingResult result = resultData == null ? null : new BroadcastReceiver.PendingResult(
                            resultData.mResultCode, resultData.mResultData, resultData.mResultExtras,
                            BroadcastReceiver.PendingResult.TYPE_UNREGISTERED, true, false, null, userId, 0);
                    receiver.setPendingResult(result);
                    intent.setExtrasClassLoader(classLoader);
                    receiver.onReceive(context, intent);
                    // The receiver's result is copied back into the same object the server sent.
                    if (result != null) {
                        resultData.mResultCode = result.getResultCode();
                        resultData.mResultData = result.getResultData();
                        resultData.mResultExtras = result.getResultExtras(false);
                    }
                } catch (ReflectiveOperationException e) {
                    Logger.warn(TAG, "scheduleReceiver: no guest receiver loaded for ", component);
                }
                // Sent after a load failure too, then with the values unchanged, so the server is
                // answered in both cases.
                if (resultData != null) {
                    ActivityManagerProxy.getInstance().sendPendingResult(resultData);
                }
            }
        });
    }

    /** The guest's services, created, started, bound, unbound and stopped where the server schedules them. */
    @Override
    public boolean handleMessage(Message msg) {
        // Checked only where this handler message constant exists; the stub's activity info is
        // replaced by the guest's, and false lets the handler launch it as usual.
        if (ActivityThreadN.G.H.LAUNCH_ACTIVITY != null && msg.what == ActivityThreadN.G.H.LAUNCH_ACTIVITY.get()) {
            Intent guest = guestIntentOf(ActivityThreadN.G.ActivityClientRecord.intent.get(msg.obj));
            ActivityInfo target = guest != null ? ClientContext.get().resolveActivityInfo(guest, userId) : null;
            if (target != null) {
                ActivityThreadN.G.ActivityClientRecord.activityInfo.set(msg.obj, target);
            }
            return false;
        }
        Reflector data = msg.obj != null ? Reflector.on(msg.obj) : null;
        // Services of other packages are left to the handler; a guest service is created here, and
        // true is returned even when its class fails to load, so the handler never creates it.
        if (msg.what == ActivityThreadN.G.H.CREATE_SERVICE.get()) {
            ServiceInfo serviceInfo = (ServiceInfo) data.get("info");
            if (!info.packageName.equals(serviceInfo.packageName)) {
                return false;
            }
            IBinder token = (IBinder) data.get("token");
            try {
                Service service = (Service) classLoader.loadClass(serviceInfo.name).newInstance();
                Reflector.on(service).call("attach", context, thread, serviceInfo.name, token, application,
                        ActivityManagerNativeN.G.getDefault.call());
                service.onCreate();
                // Stored only after onCreate returns, so later messages for a service whose
                // creation failed find nothing and go to the handler.
                services.put(token, service);
            } catch (ReflectiveOperationException e) {
                Logger.warn(TAG, "no guest service loaded for ", serviceInfo.name);
            }
            return true;
        }
        if (msg.what == ActivityThreadN.G.H.STOP_SERVICE.get()) {
            // Here the message object is the token itself; false for an unknown token leaves the
            // message to the handler.
            Service stopped = services.remove(msg.obj);
            if (stopped != null) {
                stopped.onDestroy();
            }
            return stopped != null;
        }
        // A service is looked up only for the start, bind and unbind messages, and only one
        // created here is handled below.
        Service service = data != null && (msg.what == ActivityThreadN.G.H.SERVICE_ARGS.get()
                || msg.what == ActivityThreadN.G.H.BIND_SERVICE.get()
                || msg.what == ActivityThreadN.G.H.UNBIND_SERVICE.get()) ? services.get(data.get("token")) : null;
        if (service == null) {
            return false;
        }
        IBinder token = (IBinder) data.get("token");
        if (msg.what == ActivityThreadN.G.H.SERVICE_ARGS.get()) {
            Intent args = (Intent) data.get("args");
            if (args != null) {
                // Extras are given the guest loader so guest Parcelable classes can be read from
                // them.
                args.setExtrasClassLoader(classLoader);
            }
            int startId = (Integer) data.get("startId");
            int result = service.onStartCommand(args, (Integer) data.get("flags"), startId);
            ActivityManagerProxy.getInstance().serviceDoneExecuting(token, result, 1, startId);
        } else {
            Intent intent = (Intent) data.get("intent");
            intent.setExtrasClassLoader(classLoader);
            if (msg.what == ActivityThreadN.G.H.UNBIND_SERVICE.get()) {
                // onUnbind's answer, whether the service wants onRebind later, goes back to the
                // server.
                ActivityManagerProxy.getInstance().unbindFinished(token, intent, service.onUnbind(intent));
            } else if ((Boolean) data.get("rebind")) {
                service.onRebind(intent);
            } else {
                // The binder from onBind is published to the server for the client that asked.
                ActivityManagerProxy.getInstance().publishServiceBinding(token, intent, service.onBind(intent));
            }
        }
        return true;
    }

    /** The guest intent a stub activity's intent carries, or null for any other activity. */
    private static Intent guestIntentOf(Intent intent) {
        // An intent without a component yields an empty name, which matches neither prefix and
        // gives null.
        String className = intent != null && intent.getComponent() != null ? intent.getComponent().getClassName() : "";
        // The stubs are nested classes of GuestActivityStub or GuestDialogStub, hence the "$"
        // after the outer name.
        if (!className.startsWith(GuestActivityStub.class.getName() + "$")
                && !className.startsWith(GuestDialogStub.class.getName() + "$")) {
            return null;
        }
        Intent guest = intent.getParcelableExtra(GaiaConstants.ExtraKeys.INTENT_KEY);
        // The carried intent must name a component; one that does not is treated as no guest
        // intent.
        return guest != null && guest.getComponent() != null ? guest : null;
    }

    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        Intent guest = guestIntentOf(intent);
        if (guest != null) {
            try {
                // The guest class is loaded through the guest loader; only a missing class falls
                // back to the stub, other errors propagate.
                return base.newActivity(classLoader, guest.getComponent().getClassName(), guest);
            } catch (ClassNotFoundException e) {
                Logger.warn(TAG, "no guest activity loaded for ", guest.getComponent());
            }
        }
        return base.newActivity(cl, className, intent);
    }

    /** Ends as the instrumentation it stands in for. */
    @Override
    public void finish(int resultCode, Bundle results) {
        base.finish(resultCode, results);
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        // An instance of the stub class itself means newActivity fell back to the stub, so its
        // intent is left as it is.
        Intent guest = activity instanceof GuestActivityStub ? null : guestIntentOf(activity.getIntent());
        if (guest != null) {
            guest.setExtrasClassLoader(classLoader);
            // Swapped before onCreate, so the guest activity reads its own intent, not the stub's.
            activity.setIntent(guest);
            // The stub's context, answering as the guest's application
            Reflector.on(activity).set("mBase", new ContextWrapper(activity.getBaseContext()) {
                @Override
                public ApplicationInfo getApplicationInfo() {
                    return info;
                }

                @Override
                public String getPackageName() {
                    return info.packageName;
                }

                @Override
                public ClassLoader getClassLoader() {
                    return classLoader;
                }
            });
        }
        // onCreate runs inside this call, after the intent and context swap above.
        base.callActivityOnCreate(activity, icicle);
        if (guest != null) {
            AppLaunchMonitor.notifyAppOpened(ClientContext.get().getContext(), info.packageName, userId);
            ActivityFixer.fixActivity(activity);
            // The returned record is tied to this instance, which is what recordOf checks on pause
            // and destroy.
            ActivityManagerProxy.getInstance().recordActivity(info.packageName, null, guest.getComponent(),
                    ActivityN.G.mToken.get(activity), ClientContext.get().resolveActivityInfo(guest, userId), guest,
                    null, -1, guest.getFlags(), userId).activity = activity;
        }
    }

    /** The activity's record when it is a guest activity of this runtime. */
    private static ActivityRecord recordOf(Activity activity) {
        ActivityRecord record = ActivityManagerProxy.getInstance().getActivityRecord(ActivityN.G.mToken.get(activity));
        // A record whose activity is another instance is treated as not ours, so nothing is
        // reported for it.
        return record != null && record.activity == activity ? record : null;
    }

    @Override
    public void callActivityOnPause(Activity activity) {
        base.callActivityOnPause(activity);
        // Reported only after the activity's own onPause has run.
        if (recordOf(activity) != null) {
            ActivityManagerProxy.getInstance().activityPaused(ActivityN.G.mToken.get(activity));
        }
    }

    @Override
    public void callActivityOnDestroy(Activity activity) {
        base.callActivityOnDestroy(activity);
        if (recordOf(activity) != null) {
            // The server hears of the destroy first and is then asked to finish the activity's
            // token.
            ActivityManagerProxy.getInstance().activityDestroyed(activity);
            ActivityManagerProxy.getInstance().finishActivity(ActivityN.G.mToken.get(activity));
        }
    }
}
