package com.brisalio.glvo.contract;

import com.chen.common.base.BaseView;

import java.util.List;

public interface OptionView extends BaseView {

	void setStatus(String status);

	void setExpressNumVisibility(int visibility);

	void setVob(String vob);

	void setProductImage(String url);

	void setExpressNum(String expressNum);

	void setProductName(String name);

	/**
	 * Receives the detail keys and their values, paired by index.
	 */
	void showDetails(List<String> keys, List<String> values);
}
