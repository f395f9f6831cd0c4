/*
 * Loads the native encrypt library once when the class initializes, and exposes its native sign
 * function.
 */
package com.chen.cmake;

public class EncryptUtil {

    static {
        System.loadLibrary("encrypt");
    }

    public static native String sign(String input);

}
