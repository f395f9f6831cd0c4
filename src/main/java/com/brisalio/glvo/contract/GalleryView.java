/*
 * View contract that receives a list of image strings to show.
 */
package com.brisalio.glvo.contract;

import com.chen.common.base.BaseView;

import java.util.List;

public interface GalleryView extends BaseView {

	void showImages(List<String> list);
}
