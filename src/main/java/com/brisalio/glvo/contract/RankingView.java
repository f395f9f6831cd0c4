package com.brisalio.glvo.contract;

import com.chen.common.base.BaseView;
import com.chen.common.widget.custom.bubble.Diamond;
import com.chen.network.bean.RankingListModel;

import java.util.List;

/**
 * Ranking screen contract.
 */
public interface RankingView extends BaseView {

	void lazyLoad();

	void setPower(String power);

	void setReward(String reward);

	void setNickname(String nickname);

	void showErrorState();

	/**
	 * Score and rank arrive as ints, while power and reward arrive as text.
	 */
	void setScore(int score);

	void setRank(int rank);

	void showDiamonds(List<Diamond> list);

	void hideEmptyState();

	void showPowers(List<RankingListModel.Power> list);

	void setAvatar(String avatar);

	void setDescription(String description);

	void setRankTitle(String rankTitle);
}
