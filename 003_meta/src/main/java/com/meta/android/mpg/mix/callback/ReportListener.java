/*
 * Interface for passing keyed event values and keyed log values to a receiver.
 */
package com.meta.android.mpg.mix.callback;

public interface ReportListener {

     void recordEvent(String key,Object value);

     void recordLog(String key,Object value);
}
