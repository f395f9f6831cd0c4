/*
 * Shared do-nothing click listener; the single INSTANCE is built in the static initializer and
 * reused.
 */
package com.brisalio.glvo.ui.test;

import android.view.View;
import android.view.View.OnClickListener;

final class EmptyClickListener implements OnClickListener {

	public static final EmptyClickListener INSTANCE;

	EmptyClickListener() {
	}

	@Override
	public final void onClick(View it) {
	}

	static {
		INSTANCE = new EmptyClickListener();
	}
}
