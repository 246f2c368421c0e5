package com.baidu.android.pushservice.f;

/**
 * Runs the send for b only when the reachability check passes; otherwise it just logs.
 */
class q implements Runnable {

    final p b;
    final boolean a_4;

    q(p p1, boolean z) {
        this.b = p1;
        this.a_4 = z;
    }

    @Override
    public void run() {
        if (!com.baidu.frontia.base.b.a.b(this.b.a_4)) {
            com.baidu.frontia.base.a.a.a.d("Statistics-BaseSender", "Network is not reachable!");
        } else {
            // c_3 is cleared only on this branch, after the call; a failed check leaves it
            // unchanged.
            p.access$6400(this.b, this.a_4);
            this.b.c_3 = false;
        }
    }
}
