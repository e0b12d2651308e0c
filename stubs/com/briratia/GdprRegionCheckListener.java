// Stand-in for the Etap SDK's GDPR region check callback (com.briratia.GdprRegionCheckListener).
package com.briratia;

public interface GdprRegionCheckListener {
    void onCheckSuccess(boolean isGdpr);

    void onCheckFailed();
}
