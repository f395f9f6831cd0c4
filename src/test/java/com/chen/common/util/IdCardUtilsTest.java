/*
 * Tests IdCardUtils.checkIdCard, which gives an empty string for a valid 18-character number and
 * otherwise a message naming the broken part: length, characters, area code, birth date or check
 * digit.
 */
package com.chen.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 16: the ID card rule the pay-password reset checks before asking the server. */
public class IdCardUtilsTest {

    @Test
    public void acceptsAnExisting18DigitNumberWithItsCheckDigit() {
        assertEquals("", IdCardUtils.checkIdCard("110101199003071233"));
        // A lowercase x is accepted as the check character.
        assertEquals("", IdCardUtils.checkIdCard("11010119900307002x"));
        // The 29th of February 1980 passes as a leap-year date, while 1981's is rejected below.
        assertEquals("", IdCardUtils.checkIdCard("510105198002290026"));
    }

    @Test
    public void rejectsEachBrokenPartWithItsMessage() {
        assertEquals("身份证号码长度应该为18位", IdCardUtils.checkIdCard("11010119900307123"));
        // A null number gets the length message.
        assertEquals("身份证号码长度应该为18位", IdCardUtils.checkIdCard(null));
        assertEquals("身份证号码除最后一位外都应为数字，最后一位可为数字或X", IdCardUtils.checkIdCard("11010119900307X233"));
        assertEquals("身份证号码地区编码错误", IdCardUtils.checkIdCard("990105198001010028"));
        assertEquals("身份证号码出生日期无效", IdCardUtils.checkIdCard("510105198102290023"));
        assertEquals("身份证号码出生日期无效", IdCardUtils.checkIdCard("110101300001010027"));
        assertEquals("身份证号码校验码错误", IdCardUtils.checkIdCard("110101199003071234"));
    }
}
