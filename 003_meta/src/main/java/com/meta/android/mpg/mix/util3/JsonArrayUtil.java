/*
 * Copies a JSONArray's elements into a plain Object array, giving an empty array for null input.
 */
package com.meta.android.mpg.mix.util3;

import org.json.JSONArray;

public class JsonArrayUtil {


    public static Object[] toArray(JSONArray jsonArray) {
        if (jsonArray == null) {
            return new Object[0];
        }
        Object[] array = new Object[jsonArray.length()];
        for (int i = 0, len = array.length; i < len; i++) {
            // opt returns stored values as they are, so nested objects and arrays are not
            // converted.
            array[i] = jsonArray.opt(i);
        }
        return array;
    }

}
