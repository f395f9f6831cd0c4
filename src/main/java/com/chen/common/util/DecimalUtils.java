/*
 * String arithmetic helpers. They parse with BigDecimal, format with toPlainString so no exponent
 * appears, and trim trailing fractional zeros and a dangling point. Each method handles empty
 * operands in its own way. When parsing fails, add, subtract and multiply return an empty string.
 */
package com.chen.common.util;

import android.text.TextUtils;

import java.math.BigDecimal;

/**
 * 数字字符串运算，结果移除尾部多余的0
 */
public class DecimalUtils {

    /**
     * 移除尾部多余的0
     *
     * @param number 数字，可以是int、float、double等
     * @return 返回String
     */
    public static String stripTrailingZeros(String number) {
        // No catch here: malformed input throws from the BigDecimal constructor.
        String num = new BigDecimal(number).toPlainString();
        if (num.isEmpty()) return "";
        // Trims only when a point appears after the first character; "12.500" becomes "12.5",
        // "3.000" becomes "3." and then "3", and "1200" stays as it is.
        return num.indexOf(".") > 0 ? num.replaceAll("0+?$", "").replaceAll("[.]$", "") : num;
    }

    public static String add(String number1, String number2) {
        if (TextUtils.isEmpty(number1)) {
            return number2;
        }
        // A lone point counts as no value, so add(".", "7") returns "7" without parsing it.
        if (".".equals(number1)) {
            return number2;
        }
        if (TextUtils.isEmpty(number2)) {
            return number1;
        }
        if (".".equals(number2)) {
            return number1;
        }
        String result;
        try {
            result = new BigDecimal(number1).add(new BigDecimal(number2)).toPlainString();
        } catch (Exception e) {
            return "";
        }
        return result.indexOf(".") > 0 ? result.replaceAll("0+?$", "").replaceAll("[.]$", "") : result;
    }

    public static String subtract(String number1, String number2) {
        String result;
        if (TextUtils.isEmpty(number1) && TextUtils.isEmpty(number2)) {
            return "0";
        }
        // An empty second operand returns the first one unchanged and unformatted.
        if (!TextUtils.isEmpty(number1) && TextUtils.isEmpty(number2)) {
            return number1;
        }
        // An empty first operand counts as 0, so "" minus "5" is "-5".
        if (TextUtils.isEmpty(number1) && !TextUtils.isEmpty(number2)) {
            number1 = "0";
        }
        try {
            result = new BigDecimal(number1).subtract(new BigDecimal(number2)).toPlainString();
        } catch (Exception e) {
            return "";
        }
        return result.indexOf(".") > 0 ? result.replaceAll("0+?$", "").replaceAll("[.]$", "") : result;
    }

    public static String multiply(String number1, String number2) {
        // An empty operand returns the other one as it is, so multiply("", "5") is "5", not 0.
        if (TextUtils.isEmpty(number1)) {
            return number2;
        }
        if (TextUtils.isEmpty(number2)) {
            return number1;
        }
        String result;
        try {
            // For example, "1.50" times "2" gives 3.00 in BigDecimal, which is trimmed below to
            // "3".
            result = new BigDecimal(number1).multiply(new BigDecimal(number2)).toPlainString();
        } catch (Exception e) {
            return "";
        }
        return result.indexOf(".") > 0 ? result.replaceAll("0+?$", "").replaceAll("[.]$", "") : result;
    }
}
