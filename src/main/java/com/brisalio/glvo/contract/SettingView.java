package com.brisalio.glvo.contract;

import com.chen.common.base.BaseView;

/**
 * Settings screen contract. getInputText and getSelectedText return the view's current state.
 */
public interface SettingView extends BaseView {

	void hideKeyboard();

	void setMaxLength(int maxLength);

	void setSubtitle(String subtitle);

	void setChecked(boolean checked);

	void setIconRes(int iconRes);

	void setSwitchEnabled(boolean enabled);

	void showEmpty();

	void setTextColor2(int color);

	String getInputText();

	void setContent(String content);

	String getSelectedText();

	/**
	 * Takes a resource id, unlike setSubtitle and setHint, which take text.
	 */
	void setTitle(int resId);

	void setCount(int count);

	void setHint(String hint);

	String getLabel();
}
