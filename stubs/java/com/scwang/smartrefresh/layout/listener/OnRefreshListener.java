/*
 * Stand-in for SmartRefreshLayout's refresh listener (SmartRefreshLayout 1.x is not served by Maven
 * Central): called when a refresh starts.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
