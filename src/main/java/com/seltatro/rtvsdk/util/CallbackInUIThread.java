package com.seltatro.rtvsdk.util;

import android.app.Activity;

/**
 * Hands the result on to doneInUIThread on the activity's UI thread.
 */
public abstract class CallbackInUIThread implements Callback {
	private final Activity activity;

	public CallbackInUIThread(Activity activity) {
		this.activity = activity;
	}

	@Override
	public <T> void done(final T ret, final Exception e) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				doneInUIThread(ret, e);
			}
		});
	}

	public abstract <T> void doneInUIThread(T ret, Exception e);
}
