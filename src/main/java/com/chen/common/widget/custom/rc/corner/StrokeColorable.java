/*
 * Implemented by views that RoundCornerHelper.updateStrokeColor gives a state-resolved border
 * colour.
 */
package com.chen.common.widget.custom.rc.corner;

public interface StrokeColorable {
    void setStrokeColor(int color);
}
