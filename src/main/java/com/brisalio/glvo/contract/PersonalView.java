package com.brisalio.glvo.contract;

import com.chen.common.base.BaseView;

/**
 * Mixes display setters, form actions such as submit, retry and cancel, and getters that read
 * values back.
 */
public interface PersonalView extends BaseView {

	void setTertiaryText(String tertiaryText);

	void setLabel(String label);

	void setSize(int size);

	void setKey(String authKey);

	void setMax(int max);

	void setValue(String value);

	void setHint2(String hint2);

	void setPadding(int padding);

	void setIndex(int index);

	void setFourthText(String fourthText);

	void setSecondaryText(String secondaryText);

	void setColor(int color);

	void setResId(int resId);

	void setPrimaryText(String primaryText);

	/**
	 * A View visibility constant for graphic code input 1.
	 */
	void setGraphicCodeInput1Visibility(int visibility);

	void setLoginEnabled(boolean enabled);

	void clearFields();

	void setLoading(boolean isLoading);

	void resetForm();

	String getText();

	String getValue();

	void retry();

	void cancel();

	String getStatus();

	String getKey();

	void submit();
}
