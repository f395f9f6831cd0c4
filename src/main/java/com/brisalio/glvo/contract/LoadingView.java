package com.brisalio.glvo.contract;

import com.chen.common.base.BaseView;

/**
 * One callback asking the screen's web page to go back.
 */
public interface LoadingView extends BaseView {

	void goBackInPage();
}
