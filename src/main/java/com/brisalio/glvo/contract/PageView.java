package com.brisalio.glvo.contract;

import com.chen.common.base.BaseView;

/**
 * Shows a page by int, or clears it.
 */
public interface PageView extends BaseView {

    void showPage(int page);

    void clearPage();
}
