package com.alipay.sdk.widget;

/**
 * A Runnable that, when run, calls finish() on the a4Dgsas_4 of the given j, viewed as a g.
 */
class sg4s4 implements Runnable {
    final j a4Dgsas;

    sg4s4(j remoteActivity) {
        this.a4Dgsas = remoteActivity;
    }

    public void run() {
        ((g) a4Dgsas).a4Dgsas_4.finish();
    }
}
