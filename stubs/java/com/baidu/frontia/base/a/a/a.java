package com.baidu.frontia.base.a.a;

import android.util.Log;

/**
 * Stand-in for the Baidu push SDK's log class (com.baidu.frontia.base.a.a.a, not available here).
 * d(tag, msg) writes a debug line through android.util.Log.
 */
public final class a {
    private a() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
