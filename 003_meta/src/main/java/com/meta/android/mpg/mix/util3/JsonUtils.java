/*
 * Wraps one shared Gson instance. Parse errors are logged and return null, and serialization
 * errors return an empty string. A null target class or type throws IllegalArgumentException
 * before any parsing.
 */
package com.meta.android.mpg.mix.util3;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.lang.reflect.Type;

/**
 * JSON工具类
 */
public final class JsonUtils {

    /**
     * LAZILY_PARSED_NUMBER keeps numbers read into Object or Map values as lazily parsed numbers
     * instead of Double, so 12345678901 does not become 1.2345678901E10. disableHtmlEscaping
     * writes characters such as < and = literally.
     */
    private static Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER).disableHtmlEscaping().create();

    /**
     * 把JSON解析为类型
     *
     * @param json Json字符串
     * @return Class<T> 对应的类型实例，解析失败返回null
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        if (classOfT == null) {
            throw new IllegalArgumentException("class is null");
        }

        try {
            return gson.fromJson(json, classOfT);
        } catch (Exception e) {
            AppLog.e("parseJson error = %s", e);
        }
        return null;
    }

    /**
     * 把JSON解析为类型，泛型类最好使用这种方式
     *
     * @param json Json字符串
     * @return T 对应的类型实例，解析失败返回null
     */
    public static <T> T fromJson(String json, Type typeOfT) {
        if (typeOfT == null) {
            throw new IllegalArgumentException("type is null");
        }
        try {
            return gson.fromJson(json, typeOfT);
        } catch (Exception e) {
            AppLog.e("parseJson type error = %s", e);
        }
        return null;
    }

    /**
     * 对象转JSON
     *
     * @param src 转换的对象
     * @return Json字符串，转换失败返回""
     */
    public static String toJson(Object src) {
        try {
            return gson.toJson(src);
        } catch (Exception e) {
            AppLog.e("toJson error = %s", e);
            return "";
        }
    }
}
