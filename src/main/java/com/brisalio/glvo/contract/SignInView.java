package com.brisalio.glvo.contract;

import com.chen.common.base.BaseView;
import com.chen.network.bean.SignInDashboardModel;

import java.util.List;

public interface SignInView extends BaseView {

	void setDate(String date);

	/**
	 * The daily power and the days left until the next gift.
	 */
	void showReward(long dailyPower, long giftDays);

	/**
	 * The number of days signed in a row.
	 */
	void showSignInDays(long days);

	void updateCalendar();

	void showGifts(List<SignInDashboardModel.Gift> list);

	void scrollToDate(int year, int month, int day);

	void setRemedyCost(long cost);

	/**
	 * Marks one day's sign-in record; its state arrives as text.
	 */
	void markRecord(int year, int month, int day, String state);

	void setRule(String rule);
}
