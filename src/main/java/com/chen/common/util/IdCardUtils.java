/*
 * Checks an ID number in a fixed order and returns the first failing rule's message, or an empty
 * string when all pass. The order is length, digit format, first-two-digit code, the birth date in
 * characters 7 to 14, then the weighted checksum of the first 17 digits.
 */
package com.chen.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 身份证号码校验（18位中国大陆居民身份证）
 */
public class IdCardUtils {

    /**
     * 省级行政区划代码（号码前两位）
     */
    private static final Set<String> PROVINCE_CODES = new HashSet<>(Arrays.asList(
            "11", "12", "13", "14", "15",
            "21", "22", "23",
            "31", "32", "33", "34", "35", "36", "37",
            "41", "42", "43", "44", "45", "46",
            "50", "51", "52", "53", "54",
            "61", "62", "63", "64", "65",
            "71", "81", "82", "91"));

    /**
     * ISO 7064 MOD 11-2 的加权因子，依次对应前17位
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /**
     * 加权和除以11的余数0~10对应的校验码
     */
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 校验身份证号码
     *
     * @param idCard 身份证号码，末位校验码可为小写x
     * @return 有效时返回空字符串，否则返回错误信息
     */
    public static String checkIdCard(String idCard) {
        if (idCard == null || idCard.length() != 18) {
            return "身份证号码长度应该为18位";
        }
        // Upper-casing first lets a lowercase x pass as the check character.
        String number = idCard.toUpperCase(Locale.ROOT);
        String body = number.substring(0, 17);
        // Only the last character may be X. The 17-digit body check also guarantees the later
        // parsing and digit arithmetic see only digits.
        if (!body.matches("\\d{17}") || !number.substring(17).matches("[0-9X]")) {
            return "身份证号码除最后一位外都应为数字，最后一位可为数字或X";
        }
        if (!PROVINCE_CODES.contains(number.substring(0, 2))) {
            return "身份证号码地区编码错误";
        }
        if (!isValidBirthday(number.substring(6, 14))) {
            return "身份证号码出生日期无效";
        }
        // Each of the first 17 digits is multiplied by its weight and summed. A sum of 167 leaves
        // 167 % 11 = 2, so the check character must be X.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * WEIGHTS[i];
        }
        if (CHECK_CODES[sum % 11] != number.charAt(17)) {
            return "身份证号码校验码错误";
        }
        return "";
    }

    /**
     * 出生日期为 yyyyMMdd，须是真实存在的日期，不早于1900年且不晚于今天
     */
    private static boolean isValidBirthday(String birthday) {
        // A new formatter per call, since SimpleDateFormat keeps parse state and cannot be shared
        // across threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        // Non-lenient parsing rejects a month of 13 or a 30th of February instead of rolling it
        // into the next month or year.
        format.setLenient(false);
        Date date;
        try {
            date = format.parse(birthday);
        } catch (ParseException e) {
            return false;
        }
        // The date parses to midnight, so a birthday of today passes and any later day fails;
        // years before 1900 fail.
        return Integer.parseInt(birthday.substring(0, 4)) >= 1900 && !date.after(new Date());
    }
}
