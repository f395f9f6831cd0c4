package com.brisalio.glvo.contract;

import com.chen.common.base.BaseView;

/**
 * Settings screen contract. setTraderPwdTitle and setTraderPwdStateRes take resource ids.
 */
public interface TabView extends BaseView {

	void setTraderPwdState(String state);

	void setPhone(String phone);

	void setTraderPwdStateRes(int resId);

	void setVersion(String version);

	void setUpdateVisibility(int visibility);

	void setTraderPwdTitle(int resId);
}
