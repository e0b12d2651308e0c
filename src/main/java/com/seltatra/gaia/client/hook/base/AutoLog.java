package com.seltatra.gaia.client.hook.base;

import com.seltatra.gaia.genum.AutoLogSetting;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** On an InterfaceHook: log the calls that go through its proxy. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AutoLog {
    AutoLogSetting setting();
}
