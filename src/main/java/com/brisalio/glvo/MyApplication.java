/*
 * Application class that installs MultiDex when the base context attaches, then runs base startup
 * on create.
 */
package com.brisalio.glvo;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.chen.common.base.BaseApplication;

public final class MyApplication extends BaseApplication {

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs after super so the base context exists for MultiDex.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initializeComponents();
	}

	private void initializeComponents() {

	}
}
