package com.brisalio.glvo.contract;

import com.chen.common.base.BaseView;

/**
 * Code-entry screen contract. The getters read the phone and typed code back from the view.
 */
public interface CodeInputView extends BaseView {

	String getCodePhone();

	String getInputCode();

	void setCode(String code);

	void setEnabled(boolean enable);

	void sendCode();
}
