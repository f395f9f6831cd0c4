/*
 * Checks mainland mobile numbers against one anchored pattern; isValidPhone is the same check
 * under another name.
 */
package com.chen.common.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 手机号码校验（中国大陆）
 */
public class PhoneUtils {

    /**
     * 11位，以1开头，第二位为3-9
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 是否为手机号码，例如 "13800138000" 合法，"12800138000" 不合法
     */
    public static boolean isMobile(String phone) {
        // null and empty return false before the pattern runs; spaces or a +86 prefix fail the
        // match.
        if (TextUtils.isEmpty(phone)) return false;
        return MOBILE.matcher(phone).matches();
    }

    /**
     * 是否为合法的手机号码，规则同 {@link #isMobile(String)}
     */
    public static boolean isValidPhone(String phone) {
        return isMobile(phone);
    }
}
