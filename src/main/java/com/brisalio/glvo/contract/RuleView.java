package com.brisalio.glvo.contract;

import android.text.SpannableString;

import com.chen.common.base.BaseView;

/**
 * Rule screen contract.
 */
public interface RuleView extends BaseView {

	void setLinkText(String linkText);

	/**
	 * Radius, alpha and other sizes are plain ints with no range given here.
	 */
	void setRadius(int radius);

	void setColorRes(int colorRes);

	void setAgreed(boolean agreed);

	void setFooterText(String footerText);

	/**
	 * ruleText, spannedTitle and highlightText take SpannableString, so styling is built by the
	 * caller. The other text setters take plain strings.
	 */
	void setRuleText(SpannableString ruleText);

	void setSummary(String summary);

	void setSubject(String subject);

	void setIconSize(int iconSize);

	void setSpannedTitle(SpannableString spannedTitle);

	void clearInput();

	void setWarning(String warning);

	void setMarginTop(int marginTop);

	void setDuration(int duration);

	void setAlpha(int alpha);

	void setHighlightText(SpannableString highlightText);

	void setMaxLines(int maxLines);
}
