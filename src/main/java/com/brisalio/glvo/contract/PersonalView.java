package com.brisalio.glvo.contract;

import com.chen.common.base.BaseView;

/**
 * Login screen contract. Mixes display setters, focus and navigation actions, and getters that
 * read the typed values back.
 */
public interface PersonalView extends BaseView {

	void setInviteTips(String tips);

	void setGraphicCodeInput3Text(String text);

	void setInviteVisibility(int visibility);

	void setGraphicCodeInput1Text(String text);

	void setGraphicCodeInput2Visibility(int visibility);

	void setGraphicCodeImage2(String url);

	void setGraphicCodeInput2Text(String text);

	void setGraphicCodeInput3Visibility(int visibility);

	void setInviteTipsVisibility(int visibility);

	void setGraphicCodeImage1(String url);

	void setMsg(String msg);

	void setCodeTextColor(int color);

	void setCodeTextRes(int resId);

	void setCodeText(String text);

	/**
	 * A View visibility constant for graphic code input 1.
	 */
	void setGraphicCodeInput1Visibility(int visibility);

	void setLoginEnabled(boolean enabled);

	void openMain();

	void setCodeEnabled(boolean enabled);

	void focusSmsCode();

	String getPhone();

	String getSmsCode();

	void focusGraphicCodeInput3();

	void focusGraphicCodeInput2();

	String getGraphicCode();

	String getInviteCode();

	void focusGraphicCodeInput1();
}
