package com.baidu.android.pushservice.f;

/**
 * Runs the send for sender only when the reachability check passes; otherwise it just logs.
 */
class q implements Runnable {

    final p sender;
    final boolean flag;

    q(p sender, boolean flag) {
        this.sender = sender;
        this.flag = flag;
    }

    @Override
    public void run() {
        if (!com.baidu.frontia.base.b.a.b(this.sender.context)) {
            com.baidu.frontia.base.a.a.a.d("Statistics-BaseSender", "Network is not reachable!");
        } else {
            // pending is cleared only on this branch, after the call; a failed check leaves it
            // unchanged.
            p.sendNow(this.sender, this.flag);
            this.sender.pending = false;
        }
    }
}
