/*
 * Mutable holder for a payment outcome: success flag, message, error code and two channel values.
 */
package com.meta.android.mpg.mix.pay2;

public class PayState {
    public boolean success;

    public int channelIcon;

    public String message;

    public int errorCode;

    public int channelType;
}
