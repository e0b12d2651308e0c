// Stand-in for the DAP SDK's native ad listener (com.duapps.ad.d): error, loaded, clicked.
package com.duapps.ad;

public interface d {
    void a(g ad, a error);

    void a(g ad);

    void b(g ad);
}
