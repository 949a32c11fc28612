/*
 * Gives callers access to a MessageActions object for acting on messages.
 */
package com.meta.android.mpg.mix.message;

public interface MessageProvider {

    MessageActions getMessageActions();
}
