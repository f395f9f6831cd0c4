/*
 * Bean holding one int, the input position index, with a plain getter and setter.
 */
package com.chen.network.bean;

public final class GraphicModel {
    /**
     * : 倒数单个位置索引
     */
    private int inputPosition;

    public final int getInputPosition() {
        return this.inputPosition;
    }

    public final void setInputPosition(int inputPosition) {
        this.inputPosition = inputPosition;
    }
}
