/*
 * Base for the init steps: each step holds a link to the next and moves the flow on by calling
 * passToNext, while HandlerChain appends steps in order and returns the first one.
 */
package com.meta.android.mpg.mix.initflow;

import com.meta.android.mpg.initialize.InitCallback;

public abstract class InitHandler {

    protected InitHandler next;

    public void setNext(InitHandler next) {
        this.next = next;
    }

    public abstract void handle(InitContext context);

    protected void passToNext(InitContext context) {
        // The last step has no next, so passing on from it does nothing.
        if (next != null) {
            next.handle(context);
        }
    }

    protected void notifySuccess(InitCallback callback) {
        // Both notify helpers silently skip a null callback.
        if (callback != null) {
            callback.onInitializeSuccess();
        }
    }

    protected void notifyFail(InitCallback callback, int code, String msg) {
        if (callback != null) {
            callback.onInitializeFail(code, msg);
        }
    }

    public static class HandlerChain {

        private InitHandler head;
        private InitHandler tail;

        public HandlerChain add(InitHandler handler) {
            if (head == null) {
                head = handler;
                tail = handler;
            } else {
                tail.setNext(handler);
                tail = handler;
            }
            return this;
        }

        public InitHandler build() {
            // Returns null when nothing was added.
            return head;
        }
    }
}
