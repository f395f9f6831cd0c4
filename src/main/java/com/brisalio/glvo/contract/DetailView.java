package com.brisalio.glvo.contract;

import android.text.SpannableString;

import com.chen.common.base.BaseView;

/**
 * Detail and rule text come as spans. Sizes and paddings are ints.
 */
public interface DetailView extends BaseView {

	void setGravity(int gravity);

	void setSelected(boolean selected);

	void setPaddingBottom(int paddingBottom);

	void setDetailText(String detailText);

	void setDetailSpan(SpannableString detailSpan);

	void setPaddingTop(int paddingTop);

	void setRuleSpan(SpannableString ruleSpan);

	void clearDetail();

	void setLevel(int level);

	void setTextSize(int textSize);
}
