package com.brisalio.glvo.contract;

import com.chen.common.base.BaseView;

/**
 * One callback asking the screen to show its loading dialog.
 */
public interface LoadingView extends BaseView {

	void showLoadingDialog();
}
