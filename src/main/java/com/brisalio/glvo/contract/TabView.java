package com.brisalio.glvo.contract;

import com.chen.common.base.BaseView;

/**
 * setStatusRes takes a resource id. setStatusText takes ready-made text.
 */
public interface TabView extends BaseView {

	void setSummary(String summary);

	void setStatusText(String statusText);

	void setStatusRes(int statusRes);

	void setTabTitle(String tabTitle);

	void setSelectedIndex(int selectedIndex);

	void setTabPosition(int tabPosition);
}
