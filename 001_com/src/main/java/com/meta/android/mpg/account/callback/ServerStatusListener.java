/*
 * Listener with separate hooks for receiving and for confirming a server-stop notice.
 */
package com.meta.android.mpg.account.callback;

public interface ServerStatusListener {

    void onReceiveServerStop();

    void onConfirmServerStop();
}
