// Stand-in for the Etap SDK's ad type enum (com.briratia.EtapAdType).
package com.briratia;

public enum EtapAdType {
    NATIVE(1);

    private final int type;

    EtapAdType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
