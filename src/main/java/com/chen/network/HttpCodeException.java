/*
 * Checked IOException subclass that carries only a message string.
 */
package com.chen.network;

import java.io.IOException;

public class HttpCodeException extends IOException {
    public HttpCodeException(String message) {
        super(message);
    }
}
