package com.brisalio.glvo.contract;

import com.chen.common.base.BaseView;

import java.util.List;

public interface OptionView extends BaseView {

	void setTime(String time);

	void setTabIndex(int index);

	void setName(String name);

	void setTip(String tip);

	void setCode(String code);

	void setUrl(String url);

	/**
	 * Receives two string lists in one call. This contract does not tie them together.
	 */
	void showOptions(List<String> list, List<String> list2);
}
