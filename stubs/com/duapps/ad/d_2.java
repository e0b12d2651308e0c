// Stand-in for the DAP SDK's native ad listener (com.duapps.ad.d_2): error, loaded, clicked.
package com.duapps.ad;

public interface d_2 {
    void a(g ad, a_2 error);

    void a(g ad);

    void b(g ad);
}
