package com.brisalio.glvo.contract;

import com.chen.common.base.BaseView;

/**
 * Exchange address screen contract. Setters fill the form; getters read its fields back.
 */
public interface AccountView extends BaseView {

	void showPwdMsg(String msg);

	void setName(String name);

	void setPhone(String phone);

	void setAddress(String address);

	String getAddress();

	String getPhone();

	String getName();

	void openSuccess();
}
