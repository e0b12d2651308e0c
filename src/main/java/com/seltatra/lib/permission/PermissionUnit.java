package com.seltatra.lib.permission;

/**
 * One runtime permission, the text that explains why it is asked, and whether it is required.
 */
public class PermissionUnit {
    final String permission;
    final int explainRes;
    final boolean required;

    public PermissionUnit(String permission, int explainRes, boolean required) {
        this.permission = permission;
        this.explainRes = explainRes;
        this.required = required;
    }
}
