/*
 * Contract for selecting a page by position and toggling two visibilities.
 */
package com.brisalio.glvo.contract;

import com.chen.common.base.BaseView;

public interface StepView extends BaseView {

	void selectPage(int position);

	void setOtcVisibility(int visibility);

	void setBarVisibility(int visibility);
}
