/*
 * Stand-in for SmartRefreshLayout's load-more listener (SmartRefreshLayout 1.x is not served by
 * Maven Central): called when loading more starts.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
