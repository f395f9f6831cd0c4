package com.chen.common.util;

import kotlin.h;

/**
 * 空安全
 */
public final class NullSafe {
    public static final NullSafe INSTANCE = new NullSafe();

    private NullSafe() {
    }

    /**
     * 字符串不为空时返回h.a，否则返回null
     */
    public static final h ifNotNull(String object) {
        // Only null is checked, so an empty string also yields h.a.
        return object != null ? h.a : null;
    }
}
