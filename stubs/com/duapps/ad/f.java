// Stand-in for the DAP SDK's cache callback type (com.duapps.ad.f); the stand-in never calls it.
package com.duapps.ad;

public interface f {
    void a();

    void b();
}
