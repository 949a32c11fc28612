package com.meta.android.mpg.mix.event2;

import android.os.Message;
import android.support.annotation.Nullable;

/**
 * The message EventCenter is delivering: its id is {@link Message#what} and its data is
 * {@link Message#obj}.
 */
public class Event {
    @Nullable
    private Message message;

    public Event(@Nullable Message message) {
        this.message = message;
    }

    void setMessage(@Nullable Message message) {
        this.message = message;
    }

    public int getId() {
        return message != null ? message.what : 0;
    }

    @Nullable
    public Object getData() {
        return message != null ? message.obj : null;
    }

    @Override
    public String toString() {
        return String.valueOf(message);
    }
}
