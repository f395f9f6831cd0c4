package com.brisalio.glvo.contract;

import com.chen.common.base.BaseView;

/**
 * Pay password check screen contract. getName, getCode and getIdCard read the typed fields.
 */
public interface SettingView extends BaseView {

	void bindNextButton();

	void setIdCardVisibility(int visibility);

	void setPhone(String phone);

	void setCodeEnabled(boolean enabled);

	void setCodeTextRes(int resId);

	void setNextEnabled(boolean enabled);

	void openSetTraderPwd();

	void setNameVisibility(int visibility);

	String getName();

	void showMsg(String msg);

	String getCode();

	/**
	 * Takes a resource id, unlike setPhone and setCodeText, which take text.
	 */
	void setTitle(int resId);

	void setCodeTextColor(int color);

	void setCodeText(String text);

	String getIdCard();
}
