package com.brisalio.glvo.contract;

import com.chen.common.base.BaseView;
import com.chen.network.bean.ProphetModel;

import java.util.List;

/**
 * New list, appended items, the ends of refresh and load more each have their own call.
 */
public interface ProphetView extends BaseView {

	void appendProphets(List<ProphetModel.Prophet> list);

	void setNoMoreData();

	void showProphets(List<ProphetModel.Prophet> list);

	void finishLoadMore();

	void finishRefresh();

	void openForecast();
}
