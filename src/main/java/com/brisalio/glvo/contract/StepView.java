package com.brisalio.glvo.contract;

import com.chen.common.base.BaseView;

/**
 * Three independent int callbacks. This contract enforces no order between them.
 */
public interface StepView extends BaseView {

	void showTotal(int total);

	void showCount(int count);

	void showStep(int step);
}
