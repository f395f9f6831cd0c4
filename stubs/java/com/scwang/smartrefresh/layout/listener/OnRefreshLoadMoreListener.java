/*
 * Stand-in for SmartRefreshLayout's combined listener (SmartRefreshLayout 1.x is not served by Maven
 * Central): one object for both refresh and load-more.
 */
package com.scwang.smartrefresh.layout.listener;

public interface OnRefreshLoadMoreListener extends OnRefreshListener, OnLoadMoreListener {
}
