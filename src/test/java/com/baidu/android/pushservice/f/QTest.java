package com.baidu.android.pushservice.f;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** q sends for p and clears its flag only when the network is reachable, else only logs. */
@RunWith(RobolectricTestRunner.class)
public class QTest {

    @Test
    public void sendsWhenReachableElseLogs() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        p sender = new p(context, Runnable::run);

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        sender.pending = true;
        new q(sender, true).run();
        assertEquals(Collections.emptyList(), sender.sent());
        assertTrue(sender.pending);
        assertEquals("Network is not reachable!", ShadowLog.getLogsForTag("Statistics-BaseSender").get(0).msg);

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        new q(sender, false).run();
        assertEquals(Arrays.asList(false), sender.sent());
        assertFalse(sender.pending);
    }
}
