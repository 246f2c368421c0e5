package com.baidu.frontia.base.b;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for the Baidu push SDK's network utility class (com.baidu.frontia.base.b.a, not
 * available here). b(Context) tells whether a network is connected, through ConnectivityManager.
 */
public final class a {
    private a() {
    }

    public static boolean b(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
