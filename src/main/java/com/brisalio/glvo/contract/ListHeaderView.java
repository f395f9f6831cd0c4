package com.brisalio.glvo.contract;

import com.chen.common.base.BaseView;

import java.util.List;

/**
 * Mine screen contract. getNicknameVisibility, getNickname and getNicknameInput read state back
 * from the view.
 */
public interface ListHeaderView extends BaseView {

	void setPhone(String phone);

	int getNicknameVisibility();

	/**
	 * Icon resource ids arrive as boxed Integers.
	 */
	void showIcons(List<Integer> list);

	void setNicknameVisibility(int visibility);

	void setNickname(String nickname);

	String getNicknameInput();

	void setSettingTipVisibility(int visibility);

	void moveNicknameCursorToEnd();

	void setNicknameInput(String nickname);

	void setHeadImage(String url);

	String getNickname();

	void setNicknameEditVisibility(int visibility);
}
