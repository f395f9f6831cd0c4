package com.brisalio.glvo.contract;

import com.chen.common.base.BaseView;
import com.chen.network.bean.ProphetModel;

import java.util.List;

/**
 * New list, appended items, loading and empty state each have their own call.
 */
public interface ProphetView extends BaseView {

	void appendProphets(List<ProphetModel.Prophet> list);

	void refreshList();

	void showProphets(List<ProphetModel.Prophet> list);

	void hideLoading();

	void showLoading();

	void showEmpty();
}
