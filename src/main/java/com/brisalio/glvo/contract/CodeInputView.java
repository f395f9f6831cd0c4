package com.brisalio.glvo.contract;

import com.chen.common.base.BaseView;

/**
 * ID card certification screen contract. The getters read the typed name and ID card back from
 * the view.
 */
public interface CodeInputView extends BaseView {

	String getIdCard();

	String getName();

	void showMsg(String msg);

	void setSubmitEnabled(boolean enabled);

	void finishWithResult();
}
