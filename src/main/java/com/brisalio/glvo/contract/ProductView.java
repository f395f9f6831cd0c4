package com.brisalio.glvo.contract;

import com.chen.common.base.BaseView;
import com.chen.network.bean.ProductModel;

import java.util.List;

/**
 * Product list contract. lazyLoad lets the view trigger loading.
 */
public interface ProductView extends BaseView {

	void hideEmpty();

	void lazyLoad();

	void showProducts(List<ProductModel.ProductList> list);

	void appendProducts(List<ProductModel.ProductList> list);

	void hideLoading();

	void showEmpty();
}
