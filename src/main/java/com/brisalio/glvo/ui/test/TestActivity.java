/*
 * Test screen that starts a BubbleView with an empty list and gives its button a click listener
 * that does nothing. Views come from a lazily built id-to-view cache.
 */
package com.brisalio.glvo.ui.test;

import android.view.View;
import android.widget.Button;

import com.chen.common.base.BaseActivity;
import com.chen.common.widget.custom.bubble.BubbleView;
import com.brisalio.glvo.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class TestActivity extends BaseActivity {
	private HashMap viewCache;
	@Override
	public View findCachedView(int resourceId) {
		if(viewCache==null) {
			viewCache=new HashMap<Integer, View>();
		}
		View view=(View)viewCache.get(resourceId);
		if(view==null) {
			view=findViewById(resourceId);
			viewCache.put(resourceId, view);
		}
		return  view;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_test;
	}

	@Override
	public void initView() {
		BubbleView bubbleViewTest=(BubbleView)findCachedView(R.id.bubble_view_test);
		// An empty list gives the bubble view no items at start.
		bubbleViewTest.initialize(new ArrayList<>());
		Button btTest=(Button)findCachedView(R.id.btn_test);
		btTest.setOnClickListener(EmptyClickListener.INSTANCE);
	}

	@Override
	protected void onDestroy() {
		// Calls the bubble view's own onDestroy before the activity's base teardown.
		BubbleView bubbleViewTest=(BubbleView)findCachedView(R.id.bubble_view_test);
		bubbleViewTest.onDestroy();
		super.onDestroy();
	}
}
