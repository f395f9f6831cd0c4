package com.brisalio.glvo.contract;

import android.text.SpannableString;

import com.chen.common.base.BaseView;

/**
 * User data screen contract. Name and ID card text come as spans; visibilities are ints.
 */
public interface DetailView extends BaseView {

	void setIdCardVisibility(int visibility);

	void setCertified(boolean certified);

	void setCertificationText(int resId);

	void setHeadImage(String url);

	void setIdCardText(SpannableString text);

	void setSignVisibility(int visibility);

	void setNameText(SpannableString text);

	void openIdCardCertification();

	void setNoCertificationMsgVisibility(int visibility);

	void setNameVisibility(int visibility);
}
