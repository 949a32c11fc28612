/*
 * Declares a message request that is built through overloaded load calls, each taking a location
 * (a File or a String) or one observer or callback type, and each returning a MessageRequest so
 * the calls can be chained; through MessageProvider it also hands out the message actions.
 */
package com.meta.android.mpg.mix.message;

import com.meta.android.mpg.foundation.view.Callback;
import com.meta.android.mpg.mix.callback.ChangeObserver;
import com.meta.android.mpg.mix.callback.ResultCallback;
import com.meta.android.mpg.mix.callback.UnreadObserver;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.NullException;

import java.io.File;

public interface MessageRequest extends MessageProvider {

    MessageRequest load(File place) throws NullException;

    MessageRequest load(String place);

    MessageRequest load(UnreadObserver unReadObserver);

    MessageRequest load(ChangeObserver changeObserver);

    MessageRequest load(Callback callback);

    MessageRequest load(ResultCallback callback);


}
