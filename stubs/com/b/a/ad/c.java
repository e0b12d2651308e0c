// Stand-in for the Koala SDK's native view callback holder (com.b.a.ad.c): a is told a(clicked) and b(opened).
package com.b.a.ad;

public class c {

    public interface a {
        void a(String ad);

        void b(String ad);
    }
}
