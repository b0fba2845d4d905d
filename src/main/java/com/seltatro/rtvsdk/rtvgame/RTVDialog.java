package com.seltatro.rtvsdk.rtvgame;

import android.app.Dialog;
import android.content.Context;

import com.seltatro.rtvsdk.util.Callback;
import com.seltatro.rtvsdk.util.Querier;

/**
 * Full-screen SDK dialog that shows pages for one request and ends it through done.
 */
public abstract class RTVDialog extends Dialog {
	protected final Context context;
	protected final Querier querier;
	protected final Callback callback;

	protected RTVDialog(Context context, Querier querier, Callback callback) {
		super(context, R.style.DialogRealFullScreen);
		this.context = context;
		this.querier = querier;
		this.callback = callback;
	}

	/**
	 * Shows the request's and the account's current information.
	 */
	public abstract void updateInfo();

	/**
	 * Ends the request with its result.
	 */
	public abstract void done(Object ret, Exception e);
}
