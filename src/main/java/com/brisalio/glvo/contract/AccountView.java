package com.brisalio.glvo.contract;

import com.chen.common.base.BaseView;

/**
 * Setters push profile values to the screen. Getters read the current field values back.
 */
public interface AccountView extends BaseView {

	void setEmail(String email);

	void setNickname(String nickname);

	void setAvatar(String avatar);

	void setPhone(String phone);

	String getEmail();

	String getPhone();

	String getNickname();

	void refreshProfile();
}
