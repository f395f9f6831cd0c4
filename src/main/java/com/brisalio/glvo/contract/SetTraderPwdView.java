/*
 * Declares what the set-password presenter can do to its screen and read from it. Title, phone and
 * next-button state go in. The two password fields and the values handed over come out.
 * finishWithResult closes the screen.
 */
package com.brisalio.glvo.contract;

import com.chen.common.base.BaseView;

/**
 * Set-password screen contract. getCode, getName and getIdCard return what the check screen
 * handed over; getPwd and getConfirmPwd read the two password fields.
 */
public interface SetTraderPwdView extends BaseView {

	void setTitle(int titleId);

	void setPhone(String phone);

	void setNextEnabled(boolean enabled);

	void showMsg(String msg);

	void finishWithResult();

	String getPwd();

	String getConfirmPwd();

	String getCode();

	String getName();

	String getIdCard();
}
