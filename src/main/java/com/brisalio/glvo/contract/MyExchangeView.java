/*
 * Paged exchange list contract: separate calls for the first page, later pages, ending refresh or
 * load more, and marking no more data.
 */
package com.brisalio.glvo.contract;

import com.chen.common.base.BaseView;
import com.chen.network.bean.MyExchangeModel;

import java.util.List;

public interface MyExchangeView extends BaseView {

	void finishRefresh();

	void showExchanges(List<MyExchangeModel.MyExchangeList> list);

	void appendExchanges(List<MyExchangeModel.MyExchangeList> list);

	void finishLoadMore();

	void setNoMoreData();
}
