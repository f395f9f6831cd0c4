/*
 * Bean holding one flag that tells whether the exchange upper limit has been reached, with a
 * getter and a setter.
 */
package com.chen.network.bean;

public final class ExchangeEnableModel {
    /**
     * : 是否达到兑换上限
     */
    private boolean upperLimit;

    public final boolean getUpperLimit() {
        return this.upperLimit;
    }

    public final void setUpperLimit(boolean upperLimit) {
        this.upperLimit = upperLimit;
    }
}
