package com.brisalio.glvo.contract;

import com.chen.common.base.BaseView;
import com.chen.network.bean.SignInDashboardModel;

import java.util.List;

public interface SignInView extends BaseView {

	void setNotice(String notice);

	/**
	 * Start and end times are in milliseconds, as the names say.
	 */
	void showTimeRange(long startTimeInMillis, long endTimeInMillis);

	/**
	 * Countdown is the remaining time to start, in milliseconds.
	 */
	void showCountdown(long timeToStartInMillis);

	void resetSignIn();

	void showGifts(List<SignInDashboardModel.Gift> list);

	void showSignInStatus(int status, int creditsToEarn, int creditsAlreadyClaimed);

	void setDaysLeft(long daysLeft);

	/**
	 * The color and both button resources are ints. The credits reward arrives as text.
	 */
	void showSignInReward(int rewardColor, int btnSignToEnableRes, int btnSignGivedBgRes, String creditsReward);

	void setDateText(String dateText);
}
