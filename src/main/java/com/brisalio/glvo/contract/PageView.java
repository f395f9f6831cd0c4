package com.brisalio.glvo.contract;

import com.chen.common.base.BaseView;

/**
 * Shows or hides the login button, or opens the main screen.
 */
public interface PageView extends BaseView {

    void setLoginVisibility(int visibility);

    void openMain();
}
