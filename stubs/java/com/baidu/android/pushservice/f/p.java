package com.baidu.android.pushservice.f;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Stand-in for the Baidu push SDK's statistics sender (com.baidu.android.pushservice.f.p, which q
 * belongs to). There is no Baidu server here: a send is recorded in this object instead of being
 * uploaded, and sent() lists the flags sent, in order.
 */
public class p {
    private static final String TAG = "Statistics-BaseSender";

    /** The context q's reachability check uses. */
    final Context context;
    /** Set when a send is asked for; q clears it after the send. */
    volatile boolean pending;
    private final Executor executor;
    private final List<Boolean> sent = new ArrayList<Boolean>();

    public p(Context context, Executor executor) {
        this.context = context;
        this.executor = executor;
    }

    /** Marks a send pending and runs it through q, which sends only when the network is reachable. */
    public void send(boolean flag) {
        pending = true;
        executor.execute(new q(this, flag));
    }

    /** The flags of the sends done so far, oldest first. */
    public List<Boolean> sent() {
        synchronized (sent) {
            return new ArrayList<Boolean>(sent);
        }
    }

    /** Performs the send for q. */
    static void sendNow(p sender, boolean flag) {
        synchronized (sender.sent) {
            sender.sent.add(flag);
        }
        com.baidu.frontia.base.a.a.a.d(TAG, "Statistics sent, flag " + flag);
    }
}
