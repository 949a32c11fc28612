/*
 * Holds one constant built by passing a fixed string literal through StringCodec.decode.
 */
package com.meta.android.mpg.account.internal.data.model;

public class ModelConstants {

    /**
     * Decoding runs once, when the class is first initialized. If decode throws, the exception
     * surfaces as a class initialization error at first use.
     */
    public static final String encodedKey = com.meta.android.mpg.mix.codec.StringCodec.decode("" +
            "TUlHZk1BMEdDU3FHU0liM0RRRUJBUVVBQTRHTkFEQ0JpUUtCZ1FDckwyTjVSTTVDL29T" +
            "T28zbG1kMm9Yd25QN01yNXYrcXpLbmZpSitkMUltYVdqU3luTVdlRmhXWnpMT0I4UzVx" +
            "azdocDVYY01uYWN0Z24rL2YwWWhNL2ttS3hveWpmMWtrWU1lT2FvdkFwaURNSlpLVzRN" +
            "alQwOGVkOVZ0bjd4Tlk2c1E4NGlidHJyajlFd3Z4Y0FLVFJVYlJMR0tCTzhueDlJVGhz" +
            "QU42NnF3SURBUUFC");

}
