package com.meta.android.mpg.foundation.net;

public class StringFormatter {

    public static String format(String s){
        return String.format("", "", s);
    }

    public static String buildUrl(String s){
        return format(s);
    }

}
