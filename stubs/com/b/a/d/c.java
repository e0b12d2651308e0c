// Stand-in for the Koala SDK's load callback holder (com.b.a.d.c); d is told the loaded ad or the failure.
package com.b.a.d;

public class c {

    public interface d {
        void onSuccess(com.b.a.ad.b ad);

        void onFailure(String description, int errorCode);
    }
}
