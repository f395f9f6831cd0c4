package com.brisalio.glvo.contract;

import android.text.SpannableString;

import com.chen.common.base.BaseView;

/**
 * Product detail screen contract.
 */
public interface RuleView extends BaseView {

	void setProductImage(String url);

	/**
	 * The visibilities are plain ints, View.VISIBLE or View.GONE.
	 */
	void setRechargeVisibility(int visibility);

	void setMoneyVisibility(int visibility);

	void setExchangeEnabled(boolean enabled);

	void setExchangeText(String text);

	/**
	 * vobText, moneyText and totalVobText take SpannableString, so styling is built by the
	 * caller. The other text setters take plain strings.
	 */
	void setVobText(SpannableString vobText);

	void setDescription(String description);

	void setProductName(String name);

	void setExchangeBarVisibility(int visibility);

	void setMoneyText(SpannableString moneyText);

	void finishRefresh();

	void setCountdownText(String text);

	void setCountdownVisibility(int visibility);

	void setRechargeTipVisibility(int visibility);

	void setExchangeBackground(int resId);

	void setTotalVobText(SpannableString totalVobText);

	void setExchangeVisibility(int visibility);
}
