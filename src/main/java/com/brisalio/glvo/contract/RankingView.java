package com.brisalio.glvo.contract;

import com.chen.common.base.BaseView;
import com.chen.common.widget.custom.bubble.Diamond;
import com.chen.network.bean.RankingListModel;

import java.util.List;

/**
 * Home screen contract.
 */
public interface RankingView extends BaseView {

	void openSign();

	void setNotice(String notice);

	void setVob(String vob);

	void setPower(String power);

	void openInvitation();

	/**
	 * The two visibilities arrive as ints, while power and VOB arrive as text.
	 */
	void setRedPacketVisibility(int visibility);

	void setPowerTipVisibility(int visibility);

	void showDiamonds(List<Diamond> list);

	void finishRefresh();

	void showPowers(List<RankingListModel.Power> list);

	void setTotalPeople(String totalPeople);

	void setTotalVob(String totalVob);

	void setCurrencyNum(String currencyNum);
}
