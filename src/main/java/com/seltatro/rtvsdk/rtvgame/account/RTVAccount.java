/*
 * Shows AccountDialogTV on the UI thread of the activity the querier holds; a cancelled dialog
 * ends the request with neither a result nor an error.
 */
package com.seltatro.rtvsdk.rtvgame.account;

import android.app.Activity;
import android.content.DialogInterface;

import com.seltatro.rtvsdk.util.Callback;
import com.seltatro.rtvsdk.util.Querier;

/**
 * Shows the account dialog for binding a mobile number or switching accounts.
 */
public class RTVAccount {
	public void showAccount(final Querier querier, final Callback callback) {
		try {
			// A missing context key, or a context that is not an Activity, is caught below and
			// reaches the callback as its error.
			final Activity activity = (Activity) querier.query("context");
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AccountDialogTV dialog = new AccountDialogTV(activity, querier, callback);
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialogInterface) {
							callback.done(null, null);
						}
					});
					dialog.show();
				}
			});
		} catch (Exception e) {
			callback.done(null, e);
		}
	}
}
