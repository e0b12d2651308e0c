// Stand-in for the DAP SDK's load error (com.duapps.ad.a): a() is the code, b() the message.
package com.duapps.ad;

public class a {
    private final int code;
    private final String message;

    public a(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }
}
