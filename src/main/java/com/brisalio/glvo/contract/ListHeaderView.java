package com.brisalio.glvo.contract;

import com.chen.common.base.BaseView;

import java.util.List;

/**
 * Header contract. getCount, getTitle and getSubtitle read state back from the view.
 */
public interface ListHeaderView extends BaseView {

	void setCaption(String caption);

	int getCount();

	/**
	 * Ids arrive as boxed Integers.
	 */
	void showIds(List<Integer> list);

	void setRows(int rows);

	void setFooter(String footer);

	String getSubtitle();

	void setColumns(int columns);

	void finishLoading();

	void setMessage(String message);

	void setHeader(String header);

	String getTitle();

	void setPosition(int position);
}
