/*
 * Collects the virtual engine's shared constants: package names taken from BuildConfig, limits,
 * extra keys, intent actions and fake wifi values. It also builds provider authorities and stub
 * component names. An authority request goes from getProviderAuthority or getAuthorityWithId
 * through buildProviderAuthority, which picks the 64-bit or 32-bit form. For the 64-bit form it
 * asks PackageManager, through ClientContext, for the helper's version code. The name builders
 * only format strings and hold no state, while FakeWifi keeps public mutable static fields.
 */
package com.seltatra.gaia;

import android.content.pm.PackageInfo;

import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.stub.GuestActivityStub;
import com.seltatra.gaia.client.stub.GuestDialogStub;
import com.seltatra.gaia.client.stub.GuestJobProxy;
import com.seltatra.gaia.client.stub.GuestShortcutProxyActivity;
import com.seltatra.gaia.client.stub.ResolverActivity;
import com.seltatra.gaia.download.DownloadTags;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.naked.victims.dalvik.system.VMRuntimeN;

import java.util.Locale;

/**
 * Virtual Engine 环境全局参数
 */
public class GaiaConstants {
    public static final String VAULT_PACKAGE = BuildConfig.VAULT_PACKAGE;
    public static final String HELPER_PACKAGE = BuildConfig.HELPER_PACKAGE;
    public static final int WAIT_TIMEOUT_MS = 300;
    public static final String USER_HANDLE_EXTRA = "android.intent.extra.user_handle";
    public static final String DOWNLOAD_PROVIDER_SUFFIX = ".DownloadProviderProxy";
    /**
     * Also the vuid boundary in buildProviderAuthority: a vuid of 200 or more counts as a 64-bit
     * process, so vuid 205 gets a helper authority and vuid 5 gets the vault one.
     */
    public static final int MAX_PROCESSES = 200;
    public static final int MAX_RETRIES = 8;
    public static final String INSIDE_OUTSIDE_TAG = "INSIDE_OUTSIDE_TAG";
    public static final boolean ENABLE_LOGGING = true;
    public static final String BADGER_CHANGE_ACTION = "com.seltatra.gaia.BADGER_CHANGE";
    public static final int DEFAULT_STATUS = 0;
    public static final int MAX_BADGE_COUNT = 63;
    public static final int MAX_QUEUE_SIZE = 200;
    public static final int MAX_DELAY_MS = 250;
    public static final String EMPTY_DIGEST = "00000000000000";

    public static final String EMPTY_VERSION_PATTERN = "1-1-1-1-1-1-1-1-1-1-1-1";

    // 1MB
    public static final Long MAX_CACHE_BYTES = 1024 * 1024L;

    /**
     * Outer class names used by getActivityStubName and getDialogStubName to form nested class
     * names.
     */
    private static final String ACTIVITY_STUB_NAME = GuestActivityStub.class.getName();
    private static final String DIALOG_STUB_NAME = GuestDialogStub.class.getName();
    /**
     * Public static and not final, so any code can reassign these three names at runtime.
     */
    public static String JOB_PROXY_NAME = GuestJobProxy.class.getName();
    public static String SHORTCUT_PROXY_NAME = GuestShortcutProxyActivity.class.getName();
    public static String RESOLVER_ACTIVITY_NAME = ResolverActivity.class.getName();

    /**
     * A helper version code below this value selects the bare 64-bit suffix with no package
     * prefix.
     */
    private static final int VM_VERSION_THRESHOLD = 2;

    /**
     * Joined to a package name with "." in buildProviderAuthority; the 64-bit suffix can also be
     * used on its own.
     */
    private static final String AGENT_PROVIDER_STUB_SUFFIX = "_gaia_guest_provider_stub_";
    private static final String AGENT_64_PROVIDER_STUB_SUFFIX = "_gaia_64agent_guest_provider_stub_";

    /**
     * Uses equals on the constants, so a null pkg returns false rather than throwing.
     */
    public static boolean isVaultPackage(String pkg) {
        return VAULT_PACKAGE.equals(pkg) || HELPER_PACKAGE.equals(pkg);
    }

    /**
     * Passes -1 so buildProviderAuthority asks the running VM whether it is 64-bit instead of
     * judging by vuid.
     */
    public static String getProviderAuthority() {
        return buildProviderAuthority(-1);
    }

    /**
     * A negative vuid defers to VMRuntimeN; otherwise vuid >= MAX_PROCESSES means 64-bit. For
     * example, vuid 210 with helper version 1 gives the bare 64-bit suffix, with version 2 it
     * gives HELPER_PACKAGE + "." + suffix, and vuid 10 gives VAULT_PACKAGE + "." + the 32-bit
     * suffix.
     */
    private static String buildProviderAuthority(int vuid) {
        boolean is64BitProcess = vuid < 0 ? VMRuntimeN.Util.isRunning64BitVM() : vuid >= GaiaConstants.MAX_PROCESSES;

        final String authority;
        if (is64BitProcess) {
            if (getHelperVersionCode() < VM_VERSION_THRESHOLD) {
                authority = GaiaConstants.AGENT_64_PROVIDER_STUB_SUFFIX;
            } else {
                authority = GaiaConstants.HELPER_PACKAGE + "." + GaiaConstants.AGENT_64_PROVIDER_STUB_SUFFIX;
            }
        } else {
            authority = GaiaConstants.VAULT_PACKAGE + "." + GaiaConstants.AGENT_PROVIDER_STUB_SUFFIX;
        }
        return authority;
    }

    public static String getProviderAuthority(int vuid) {
        return buildProviderAuthority(vuid);
    }

    /**
     * Queries PackageManager on every call with no caching. If the lookup throws, for example
     * because the helper is not installed, or yields null, it returns 1_000_000. That is above
     * VM_VERSION_THRESHOLD, so the helper-prefixed authority is chosen.
     */
    private static int getHelperVersionCode() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = ClientContext.get().getContext().getPackageManager().getPackageInfo(HELPER_PACKAGE, 0);
            if (packageInfo != null) {
                return packageInfo.versionCode;
            }
        } catch (Exception e) {
            Logger.error(DownloadTags.TAG, "systemReady", e);
        }
        return 1_000_000;
    }

    public static String getAuthorityWithId(int vuid) {
        // Appends the decimal vuid directly to the authority, so vuid 3 gives the 32-bit authority
        // followed by "3". Locale.ENGLISH keeps the digits ASCII whatever the device locale.
        return String.format(Locale.ENGLISH, "%s%d", getProviderAuthority(vuid), vuid);
    }

    public static String getActivityStubName(int index) {
        // Index 2 gives ACTIVITY_STUB_NAME + "$Guest2", the binary-name form of a nested class
        // Guest2.
        return String.format(Locale.ENGLISH, "%s$Guest%d", ACTIVITY_STUB_NAME, index);
    }

    public static String getDialogStubName(int index) {
        return String.format(Locale.ENGLISH, "%s$Guest%d", DIALOG_STUB_NAME, index);
    }

    /**
     * Prefixes "asdf-" to the simple name, so GaiaConstants.class gives "asdf-GaiaConstants".
     */
    public static String getTagForClass(Class clazz) {
        return "asdf-" + clazz.getSimpleName();
    }

    public static String getProcessTaskProvider() {
        // Literal authorities that begin with the text of VAULT_PACKAGE and HELPER_PACKAGE but are
        // not built from them, so editing those constants leaves these unchanged.
        return "com.app.calculator.vault.hider.gaia.service.GuestProcessTaskManagerProvider";
    }

    public static String getHelperProcessTaskProvider() {
        return "com.calculator.vault.hider.hider64helper.gaia.service.GuestProcessTaskManagerProvider";
    }

    /**
     * Static final booleans are compile-time constants, so branches on them are fixed when callers
     * are compiled.
     */
    public static class FeatureFlags {
        public final static boolean ALLOW_ROOT = false;
        public final static boolean ALLOW_NETWORK = false;
        public final static boolean ALLOW_CAMERA = false;
        public final static boolean ALLOW_LOCATION = false;
        public final static boolean ALLOW_STORAGE = false;
        public final static boolean IS_RELEASE = true;
    }

    public static class ExtraKeys {
        public static final String BINDER_KEY = "_GAIA|_binder_";
        public static final String SUPERVISOR_PID_KEY = "@gaia_supervisor_pid";
        public static final String SUPERVISOR_UID_KEY = "@gaia_supervisor_uid";
        public static final String GUEST_PROCESS_RECORD_KEY = "@gaia_guest_processrecord";
        public static final String VUID_KEY = "_GAIA|_vuid_";
        public static final String PROCESS_KEY = "_GAIA|_process_";
        public static final String PKG_KEY = "_GAIA|_pkg_";
        public static final String PID_KEY = "_GAIA|_pid_";
        public static final String CLIENT_KEY = "_GAIA|_client_";
        public static final String INTENT_KEY = "_GAIA|_intent_";
        public static final String USER_ID_KEY = "_GAIA|_user_id_";
        public static final String UUID_KEY = "_GAIA|_uuid_";
        public static final String OP_START_ACT_RESULT_TO_KEY = "_GAIA|_op_start_act_result_to";
        public static final String UI_CALLBACK_KEY = "_GAIA|_ui_callback_";
        public static final String SENDER_KEY = "_GAIA|_sender_";
        public static final String URI_KEY = "_GAIA|_uri_";
        public static final String FROM_INNER_KEY = "_GAIA|_from_inner_";
        public static final String TARGET_PKG_KEY = "_GAIA|_target_pkg_";
        public static final String CREATOR_KEY = "_GAIA|_creator_";
        public static final String PRIVILEGE_PKG_KEY = "_GAIA|_privilege_pkg_";
        public static final String SPLASH_KEY = "_GAIA|_splash_";
        public static final String UID_KEY = "_GAIA|_uid_";
        public static final String COMPONENT_KEY = "_GAIA|_component_";
        public static final String PENDING_PROXY_KEY = "_GAIA|_pending_proxy_";
        public static final String GUEST_PKG_EXTRA = "gaiaguestpkg";
    }

    public static class ProcessInitNames {
        public static final String PROCESS_INIT_TAG = "_GAIA|_init_process_";
        public static final String ROOT_THREAD_GROUP_NAME = "GaiaRootThreadGroup";
    }

    /**
     * States are 0, 1 and 2; any other int matches none of them.
     */
    public static class LaunchMode {
        public static final int MODE_IDLE = 0;
        public static final int MODE_RUNNING = 1;
        public static final int MODE_STOPPED = 2;
    }

    /**
     * Enabled is 1 and disabled is 0, so the default int value of 0 reads as disabled.
     */
    public static class ProcessStatus {
        public static final int STATE_ENABLED = 1;
        public static final int STATE_DISABLED = 0;
    }

    /**
     * 我们使用的一些自定义隐式广播
     */
    public static class VirtualIntentActions {
        /**
         * The "virtual." prefix keeps these actions apart from the real android.intent.action
         * broadcasts they mirror.
         */
        public static final String PACKAGE_ADDED = "virtual.android.intent.action.PACKAGE_ADDED";
        public static final String PACKAGE_REMOVED = "virtual.android.intent.action.PACKAGE_REMOVED";
        public static final String PACKAGE_CHANGED = "virtual.android.intent.action.PACKAGE_CHANGED";
        public static final String USER_ADDED = "virtual.android.intent.action.USER_ADDED";
        public static final String USER_REMOVED = "virtual.android.intent.action.USER_REMOVED";
        public static final String USER_CHANGED = "virtual.android.intent.action.USER_CHANGED";
        public static final String USER_STARTED = "virtual.android.intent.action.USER_STARTED";
        public static final String USER_STARTING = "virtual.android.intent.action.USER_STARTING";
        public static final String USER_STOPPING = "virtual.android.intent.action.USER_STOPPING";
        public static final String LOGIN_ACCOUNTS_CHANGED = "virtual.android.accounts.LOGIN_ACCOUNTS_CHANGED";
    }

    public static class FakeWifi {

        public static String FAKE_MAC = "66:55:44:33:22:11";
        public static String FAKE_BSSID = "11:22:33:44:55:66";
        public static String FAKE_SSID = "GAIAWIFI";

        /**
         * Copied from the FAKE_* fields once at class initialization; later changes to FAKE_* do
         * not reach these fields, and both groups stay writable.
         */
        public static String MAC_ADDRESS = FAKE_MAC;
        public static String BSSID = FAKE_BSSID;
        public static String SSID = FAKE_SSID;

        /**
         * Not initialized, so it starts false until some code sets it.
         */
        public static boolean wifiEnabled;
    }



}
