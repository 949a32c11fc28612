/*
 * Computes a whole-year age from an ID number. Characters at indices 6 to 13 are read as a
 * yyyyMMdd birth date and compared with the current date. Null, empty, shorter than 14 or
 * unparseable input yields -1.
 */
package com.meta.android.mpg.mix.util3;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 身份证相关工具
 */
public class IdCardUtils {


    /**
     * 通过身份证号获取年龄
     *
     * @param idCard 身份证号（至少14位，第7到14位为出生日期）
     * @return 年龄 （无效） == -1
     */
    public static int getAge(String idCard) {

        if (TextUtils.isEmpty(idCard) || idCard.length() < 14) {
            return -1;
        }

        // Takes the eight characters at indices 6 to 13; anything after index 13 is ignored.
        return calculateAge(idCard.substring(6, 14));

    }


    /**
     * 通过出生日期计算(周岁)
     *
     * @param birthDateStr 出生日期 yyyyMMdd
     * @return 周岁年龄
     */
    private static int calculateAge(String birthDateStr) {

        int age = -1;


        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");


        try {
            // SimpleDateFormat is lenient by default, so an out-of-range month or day rolls into a
            // later date. Only text that cannot be parsed at all throws and leaves age at -1.
            Date birthDate = sdf.parse(birthDateStr);
            Calendar birthCalendar = Calendar.getInstance();
            birthCalendar.setTime(birthDate);

            int birthYear = birthCalendar.get(Calendar.YEAR);
            int birthMonth = birthCalendar.get(Calendar.MONTH) + 1;
            int birthDay = birthCalendar.get(Calendar.DAY_OF_MONTH);

            Calendar nowCalendar = Calendar.getInstance();
            int nowYear = nowCalendar.get(Calendar.YEAR);
            int nowMonth = nowCalendar.get(Calendar.MONTH) + 1;
            int nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);


            age = nowYear - birthYear;


            // Example: a year gap of 35, birthday in month 3 day 15, today month 3 day 10:
            // monthDiff is 0 and dayDiff is -5, so age becomes 34.
            int monthDiff = nowMonth - birthMonth;
            int dayDiff = nowDay - birthDay;
            age = Math.max(age, 0);

            // 今年生日未到则减一岁
            if (monthDiff < 0 || (monthDiff == 0 && dayDiff < 0)) {
                age--;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return age;
    }

}
