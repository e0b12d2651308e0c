/*
 * Wraps the device policy binder interface with three method hooks and is annotated AutoLog with
 * the AlWAYS_ON setting. getDeviceOwnerComponent and notifyPendingSystemUpdate are answered with
 * null and never reach the service. getStorageEncryptionStatus is forwarded to the wrapped
 * interface after its first argument is replaced with the host package name.
 */
package com.seltatra.gaia.client.hook.devicepolicy;

import android.os.IInterface;

import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.hook.base.AutoLog;
import com.seltatra.gaia.client.hook.base.InterfaceHook;
import com.seltatra.gaia.client.hook.base.MethodHook;
import com.seltatra.gaia.genum.AutoLogSetting;

import java.lang.reflect.Method;

import lombok.SneakyThrows;

@AutoLog(setting = AutoLogSetting.AlWAYS_ON)
public class DevicePolicyInterfaceHook extends InterfaceHook<IInterface> {

    public DevicePolicyInterfaceHook(IInterface hookTo) {
        super(hookTo);
    }

    @Override
    protected void addHooks() {
        addMethodHook(new StorageEncryptionStatusHook());
        addMethodHook(new NotifyPendingSystemUpdateHook());
        addMethodHook(new DeviceOwnerComponentHook());
    }


    /** Reports that there is no device owner component. */
    private static class DeviceOwnerComponentHook extends MethodHook {

        @Override
        public String getMethodName() {
            return "getDeviceOwnerComponent";
        }

        @Override
        public Object invoke(Object who, Method method, Object... args) {
            // The real method is not called, so the service is never asked and callers get null as
            // the owner component.
            return null;
        }

    }

    /**
     * Swallows pending system update notices: invoke returns null without calling the underlying
     * method.
     */
    private static class NotifyPendingSystemUpdateHook extends MethodHook {

        @Override
        public String getMethodName() {
            return "notifyPendingSystemUpdate";
        }

        @Override
        public Object invoke(Object who, Method method, Object... args) {
            return null;
        }
    }

    /** Return the current encryption status for the app's storage. */
    private static class StorageEncryptionStatusHook extends MethodHook {

        @Override
        public String getMethodName() {
            return "getStorageEncryptionStatus";
        }

        /**
         * SneakyThrows lets the checked IllegalAccessException and InvocationTargetException from
         * the reflective call escape without a throws clause.
         */
        @Override
        @SneakyThrows
        public Object invoke(Object who, Method method, Object... args) {
            // The caller package argument is replaced before forwarding the call.
            args[0] = ClientContext.get().getHostPackageName();
            // args is changed in place and then passed to the wrapped interface who, so it must
            // hold at least one element; an empty array throws ArrayIndexOutOfBoundsException
            // before anything is forwarded.
            return method.invoke(who, args);
        }
    }
}
