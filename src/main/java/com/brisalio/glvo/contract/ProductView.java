/*
 * Paged product list contract, with separate calls for a first-page list, appended pages, the ends
 * of refresh and load more, and a no-more-data flag.
 */
package com.brisalio.glvo.contract;

import com.chen.common.base.BaseView;
import com.chen.network.bean.ProductModel;

import java.util.List;

/**
 * Product list contract. openProductDetail opens the tapped product.
 */
public interface ProductView extends BaseView {

	void setNoMoreData();

	void openProductDetail();

	void showProducts(List<ProductModel.ProductList> list);

	void appendProducts(List<ProductModel.ProductList> list);

	void finishRefresh();

	void finishLoadMore();
}
