/*
 * Keeps what was recorded for one installed guest package (paths, ABIs, app id, install times and
 * flags) plus a map of per-user states. Each user state holds installed, hidden and launched flags
 * and the component enable overrides. Read paths use readUserState, which never adds entries;
 * write paths use getUserState, which creates and stores one, so querying an unknown user leaves
 * the map unchanged. The Parcelable form holds only the package record; user states go through
 * writeUserStates, and readVersioned reads them inline only for files older than version 6.
 */
package com.seltatra.gaia.server.pm;

import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.seltatra.gaia.remote.GuestAppInfo;

import java.util.HashSet;

/**
 * Persistent setting of one installed guest package, with its per-user states.
 */
public class PackageSettingG implements Parcelable {

    public static final Creator CREATOR = new Creator();

    public String packageName;
    public String apkPath;
    public String libPath;
    public String primaryAbi;
    public String[] supportedAbis;
    public boolean dependSystem;
    public boolean useSystemApk;
    public boolean useSystemOat;
    public boolean hasDexExt;
    public int appId;
    public long firstInstallTime;
    public long lastUpdateTime;
    /**
     * Keyed by user id; a user missing from the map reads as a blank state.
     */
    public SparseArray<PackageUserStateG> userStateMap = new SparseArray<>();

    public PackageSettingG() {
    }

    public GuestAppInfo getAppInfo() {
        // Split paths come from PackageCache's parsed package, and are null when it has no entry
        // for this name.
        PackageG pkg = PackageCache.getInstance().getPackage(packageName);
        return new GuestAppInfo(packageName, apkPath, libPath, primaryAbi, supportedAbis, appId,
                useSystemApk, useSystemOat, hasDexExt, pkg != null ? pkg.splitCodePaths : null);
    }

    public boolean isInstalled(int userId) {
        return readUserState(userId).installed;
    }

    public void setInstalled(int userId, boolean installed) {
        getUserState(userId).installed = installed;
    }

    public boolean isHidden(int userId) {
        return readUserState(userId).hidden;
    }

    public void setHidden(int userId, boolean hidden) {
        getUserState(userId).hidden = hidden;
    }

    public boolean isLaunched(int userId) {
        return readUserState(userId).launched;
    }

    public void setLaunched(int userId, boolean launched) {
        getUserState(userId).launched = launched;
    }

    public void setUserState(int userId, boolean launched, boolean hidden, boolean installed) {
        PackageUserStateG state = getUserState(userId);
        state.launched = launched;
        state.hidden = hidden;
        state.installed = installed;
    }

    /** The state of the user, or a blank one (not stored) when the user has none. */
    public PackageUserStateG readUserState(int userId) {
        PackageUserStateG state = userStateMap.get(userId);
        // The blank state is thrown away afterwards, so setting fields on it has no effect; use
        // getUserState to change a user's state.
        return state != null ? state : new PackageUserStateG();
    }

    public PackageUserStateG getUserState(int userId) {
        PackageUserStateG state = userStateMap.get(userId);
        if (state == null) {
            state = new PackageUserStateG();
            userStateMap.put(userId, state);
        }
        return state;
    }

    public void removeUser(int userId) {
        userStateMap.delete(userId);
    }

    /**
     * The two overloads differ only in where the ComponentInfo comes from.
     */
    public boolean isEnabledLPr(PackageParserG.Component<?> c, int flags, int userId) {
        return isEnabled(c.getInfo(), flags, userId);
    }

    public boolean isEnabledLPr(PackageG pkg, ComponentInfo ci, int flags, int userId) {
        return isEnabled(ci, flags, userId);
    }

    private boolean isEnabled(ComponentInfo ci, int flags, int userId) {
        // Precedence: MATCH_DISABLED_COMPONENTS wins outright, then a per-user enable override,
        // then a disable override, then the manifest's enabled value. For example, a component
        // with enabled=false that is listed in enabledComponents returns true.
        if ((flags & PackageManager.MATCH_DISABLED_COMPONENTS) != 0) {
            return true;
        }
        PackageUserStateG state = readUserState(userId);
        // Matches on ci.name, the component's class name, which is the same key the enable and
        // disable methods store.
        if (state.enabledComponents != null && state.enabledComponents.contains(ci.name)) {
            return true;
        }
        if (state.disabledComponents != null && state.disabledComponents.contains(ci.name)) {
            return false;
        }
        return ci.enabled;
    }

    public boolean enableComponentLPw(String className, int userId) {
        PackageUserStateG state = getUserState(userId);
        // Enabling first removes any disable override, so these methods never leave a name in both
        // sets; the result is true if either set changed, and false if the component was already
        // enabled.
        boolean changed = state.disabledComponents != null && state.disabledComponents.remove(className);
        if (state.enabledComponents == null) state.enabledComponents = new HashSet<>();
        return state.enabledComponents.add(className) || changed;
    }

    public boolean disableComponentLPw(String className, int userId) {
        PackageUserStateG state = getUserState(userId);
        boolean changed = state.enabledComponents != null && state.enabledComponents.remove(className);
        if (state.disabledComponents == null) state.disabledComponents = new HashSet<>();
        return state.disabledComponents.add(className) || changed;
    }

    public boolean restoreComponentLPw(String className, int userId) {
        PackageUserStateG state = getUserState(userId);
        // Clears both overrides so isEnabled falls back to the manifest value; the enable removal
        // is saved into changed first, so it runs even when the disable removal returns true.
        boolean changed = state.enabledComponents != null && state.enabledComponents.remove(className);
        return (state.disabledComponents != null && state.disabledComponents.remove(className)) || changed;
    }

    /**
     * Uses the same precedence as isEnabled but skips the flags check, and reports which override
     * applies, or DEFAULT when there is none.
     */
    public int getCurrentEnabledStateLPr(String className, int userId) {
        PackageUserStateG state = readUserState(userId);
        if (state.enabledComponents != null && state.enabledComponents.contains(className)) {
            return PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        }
        if (state.disabledComponents != null && state.disabledComponents.contains(className)) {
            return PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        }
        return PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Current layout (file version 6 and later): the user states live in their own file. */
    @Override
    public void writeToParcel(Parcel p, int flags) {
        // The field order must match readVersioned, which reads the same twelve fields before any
        // user states.
        p.writeString(packageName);
        p.writeString(apkPath);
        p.writeString(libPath);
        p.writeString(primaryAbi);
        p.writeStringArray(supportedAbis);
        p.writeInt(dependSystem ? 1 : 0);
        p.writeInt(useSystemApk ? 1 : 0);
        p.writeInt(useSystemOat ? 1 : 0);
        p.writeInt(hasDexExt ? 1 : 0);
        p.writeInt(appId);
        p.writeLong(firstInstallTime);
        p.writeLong(lastUpdateTime);
    }

    static void writeUserStates(Parcel p, SparseArray<PackageUserStateG> states) {
        // A null map is written as a count of 0, so readUserStates gives back an empty map for it.
        int n = states == null ? 0 : states.size();
        p.writeInt(n);
        for (int i = 0; i < n; i++) {
            p.writeInt(states.keyAt(i));
            // Each entry is the user id followed by the state's own parcel form, which the
            // PackageUserStateG(Parcel) constructor reads back.
            states.valueAt(i).writeToParcel(p);
        }
    }

    static SparseArray<PackageUserStateG> readUserStates(Parcel p) {
        int n = p.readInt();
        SparseArray<PackageUserStateG> states = new SparseArray<>();
        while (n-- > 0) {
            int userId = p.readInt();
            states.put(userId, new PackageUserStateG(p));
        }
        return states;
    }

    public static class Creator implements Parcelable.Creator<PackageSettingG> {

        /** Before file version 6 the user-state map follows the record. */
        public PackageSettingG readVersioned(Parcel p, int fileVersion) {
            PackageSettingG ps = new PackageSettingG();
            ps.packageName = p.readString();
            ps.apkPath = p.readString();
            ps.libPath = p.readString();
            ps.primaryAbi = p.readString();
            ps.supportedAbis = p.createStringArray();
            ps.dependSystem = p.readInt() != 0;
            ps.useSystemApk = p.readInt() != 0;
            ps.useSystemOat = p.readInt() != 0;
            ps.hasDexExt = p.readInt() != 0;
            ps.appId = p.readInt();
            ps.firstInstallTime = p.readLong();
            ps.lastUpdateTime = p.readLong();
            // Before version 6 the states follow the record, so they must be read here to leave
            // the parcel at the next record; from version 6 on, the map stays the empty one made
            // by the constructor.
            if (fileVersion < 6) {
                ps.userStateMap = readUserStates(p);
            }
            return ps;
        }

        @Override
        public PackageSettingG createFromParcel(Parcel p) {
            // 9 is not below 6, so a plain createFromParcel reads the current layout without user
            // states, matching writeToParcel.
            return readVersioned(p, 9);
        }

        @Override
        public PackageSettingG[] newArray(int size) {
            return new PackageSettingG[size];
        }
    }
}
