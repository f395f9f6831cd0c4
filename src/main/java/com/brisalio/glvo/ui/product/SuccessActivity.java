/*
 * Success screen whose title back and back button both act as system back, while the throttled
 * check button opens MyExchangeActivity and closes this screen. initView wires the three listeners
 * through findCachedView.
 */
package com.brisalio.glvo.ui.product;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.chen.common.base.BaseActivity;
import com.chen.common.widget.group.TitleView;
import com.brisalio.glvo.R;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public final class SuccessActivity extends BaseActivity {
	private HashMap viewCache;
	public static final void jumpToMyExchange(SuccessActivity activity)
	{
		activity.startMyExchange();
	}

	@Override
	public View findCachedView(int id) {
		// The cache is made lazily; a view that is not found is stored as null, reads back as a
		// miss and is looked up again.
		if(viewCache==null) {
			viewCache=new HashMap<Integer, View>();
		}
		View view=(View)viewCache.get(id);
		if(view==null) {
			view=findViewById(id);
			viewCache.put(id, view);
		}
		return  view;
	}

	private final void initListeners() {
		TitleView titlSuccess=(TitleView)findCachedView(R.id.title_success);
		titlSuccess.setOnBackClickListener(new OnClickListener() {
			@Override
			public final void onClick(View it) {
				onBackPressed();
			}
		});
		Button btSuccessBack=(Button)findCachedView(R.id.btn_success_back);
		btSuccessBack.setOnClickListener(new OnClickListener() {
			@Override
			public final void onClick(View it) {
				onBackPressed();
			}
		});

		Button btnSuccessCheck=(Button)findCachedView(R.id.btn_success_check);
		// throttleFirst lets the first click through and drops clicks for the next 1000 ms, so a
		// double tap opens one screen.
		com.jakewharton.rxbinding2.view.RxView.clicks(btnSuccessCheck).throttleFirst(1000L,TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
			@Override
			public final void accept(Object it) {
				SuccessActivity.jumpToMyExchange(SuccessActivity.this);
			}
		});
	}

	private final void startMyExchange() {
		Intent intent=new Intent(this,MyExchangeActivity.class);
		startActivity(intent);
		// Finishing keeps back from the exchange list from landing here again.
		finish();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_success;
	}

	@Override
	public void initView() {
		initListeners();
	}
}
