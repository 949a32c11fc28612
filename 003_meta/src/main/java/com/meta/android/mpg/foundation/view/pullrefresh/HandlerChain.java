/*
 * Keeps pull-to-refresh UI handlers in a singly linked list whose root is created by newChain with
 * no handler. addHandler fills the root first and then appends new nodes at the tail, skipping a
 * handler that is already present by identity. Each callback walks from this node to the end and
 * forwards to every node that holds a handler.
 */
package com.meta.android.mpg.foundation.view.pullrefresh;

import com.meta.android.mpg.mix.ptr.PtrIndicator;

/**
 * Linked list of PtrUiHandlers; each callback is forwarded to every handler in the chain, in order.
 */
class HandlerChain implements PtrUiHandler {

    /**
     * Next node, or null at the tail.
     */
    private HandlerChain next;
    private PtrUiHandler handler;

    private HandlerChain() {

    }

    private PtrUiHandler getHandler() {
        return handler;
    }

    private boolean containsHandler(PtrUiHandler ptrUiHandler) {
        // Compares by reference, so two equal but distinct handler objects are both kept.
        return null != handler && handler == ptrUiHandler;
    }

    /**
     * Appends the handler to the end of the chain unless it is already in it.
     */
    public static void addHandler(HandlerChain root, PtrUiHandler ptrUiHandler) {
        if (ptrUiHandler == null) {
            return;
        }

        if (root == null) {
            return;
        }

        // An empty root takes the handler in place instead of gaining a second node.
        if (root.handler == null) {
            root.handler = ptrUiHandler;
            return;
        }

        // Walks until it either finds the same handler, which ends the call with no change, or
        // reaches the tail, where a new node is linked. For example, a root holding A gives A then
        // B after adding B, and adding A again stops at the root.
        HandlerChain node = root;
        while (true) {
            if (!node.containsHandler(ptrUiHandler)) {
                if (node.next == null) {
                    HandlerChain chain = new HandlerChain();
                    chain.handler = ptrUiHandler;
                    node.next = chain;
                    break;
                }
                node = node.next;
            } else {
                break;
            }
        }
    }

    public static HandlerChain newChain() {
        return new HandlerChain();
    }

    /**
     * Stays false for a fresh chain until the first addHandler.
     */
    public boolean hasHandler() {
        return null != handler;
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        HandlerChain node = this;
        // The do-while always visits this node, even with no handler, and skips any node whose
        // handler is null.
        do {
            PtrUiHandler handler = node.getHandler();
            if (null != handler) {
                handler.onUIReset(frame);
            }
            node = node.next;
        } while (null != node);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        HandlerChain node = this;
        // Unlike the other callbacks, nothing is forwarded at all when this node has no handler,
        // even if later nodes do.
        if (hasHandler()) {
            do {
                final PtrUiHandler handler = node.getHandler();
                if (null != handler) {
                    handler.onUIRefreshPrepare(frame);
                }
                node = node.next;
            } while (null != node);
        }
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        HandlerChain node = this;
        do {
            PtrUiHandler handler = node.getHandler();
            if (null != handler) {
                handler.onUIRefreshBegin(frame);
            }
            node = node.next;
        } while (null != node);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        HandlerChain node = this;
        do {
            PtrUiHandler handler = node.getHandler();
            if (null != handler) {
                handler.onUIRefreshComplete(frame);
            }
            node = node.next;
        } while (null != node);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        HandlerChain node = this;
        do {
            PtrUiHandler handler = node.getHandler();
            if (null != handler) {
                handler.onUIPositionChange(frame, isUnderTouch, status, ptrIndicator);
            }
            node = node.next;
        } while (null != node);
    }
}
