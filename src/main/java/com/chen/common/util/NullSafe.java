package com.chen.common.util;

import kotlin.Unit;

/**
 * 空安全
 */
public final class NullSafe {
    public static final NullSafe INSTANCE = new NullSafe();

    private NullSafe() {
    }

    /**
     * 字符串不为空时返回Unit.INSTANCE，否则返回null
     */
    public static final Unit ifNotNull(String value) {
        // Only null is checked, so an empty string also yields Unit.INSTANCE.
        return value != null ? Unit.INSTANCE : null;
    }
}
