/*
 * Two-valued setting, AlWAYS_ON or OFF, with no behaviour of its own.
 */
package com.seltatra.gaia.genum;

public enum AutoLogSetting {
    AlWAYS_ON,
    OFF
}
