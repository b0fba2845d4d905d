/*
 * Polls the server's game/order endpoint until an order is settled and reports the settled order
 * through the callback. verify makes one request. If the order is not settled, it either shows a
 * progress dialog that keeps polling within a three-minute budget, or in background mode repeats
 * the whole verify every five seconds until stop is called. An order counts as settled only when
 * the server reply matches the querier's channel, item and, for non-renew purchases, amount. The
 * Handler is created on the UI thread after the first unsettled check and reused by the dialog's
 * polling chain.
 */
package com.seltatro.rtvsdk.rtvgame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnShowListener;
import android.os.Handler;
import android.widget.Toast;

import com.seltatro.rtvsdk.util.Callback;
import com.seltatro.rtvsdk.util.Querier;
import com.seltatro.rtvsdk.util.Querier.NoKeyException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class RTVVerifier {
	private final String TAG = RTVVerifier.class.getSimpleName();
	private final RTVGameApi gameApi;
	/**
	 * True only for verifiers built without a progress dialog; stop clears it to end background
	 * retries.
	 */
	private boolean backgroundVerify;
	private final boolean showProgress;
	private Handler handler = null;
	
	//pass showProgress as TRUE to show a dialog asking user to wait
	public RTVVerifier(RTVGameApi gameApi, boolean showProgress) {
		this.gameApi = gameApi;
		this.showProgress = showProgress;
		if (!showProgress) {
			backgroundVerify = true;
		}
	}
	
	/**
	 * A settled order completes the callback inside _orderVerify, so only unsettled results
	 * continue here. The "context" value must be an Activity.
	 */
	public void verify(final Querier querier, final Callback callback) {
		Callback orderCallback = new Callback() {
			@Override
			public <T> void done(T ret, Exception e) {
				boolean verifyresult = _orderVerify(ret instanceof JSONObject ? (JSONObject) ret : null, querier, callback);
				if (!verifyresult) {
					try {
						Activity context = (Activity) querier.query("context");
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Created on the UI thread, so the delayed retries below also run
								// on that thread's looper.
								handler = new Handler();
								
								if (showProgress) {
									_orderVerifyingDialog(querier, callback);
								} else if (backgroundVerify) {
									// Each retry is a full verify, including a new request and the
									// same choice of follow-up, repeated every 5000 ms until the
									// order settles or stop runs.
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											verify(querier, callback);
										}
									}, 5000);
								}
							}
						});
					} catch (NoKeyException nke) {
						callback.done(null, nke);
					}
				}
			}
		};
		
		_orderOnce(querier, orderCallback);
	}
	
	/**
	 * Affects only background mode; a retry already posted still makes one more request but
	 * schedules no further one.
	 */
	public void stop() {
		backgroundVerify = false;
	}
	
	/**
	 * Sends the order id to game/order; a missing key fails the callback without a request.
	 */
	private void _orderOnce(Querier querier, Callback callback) {
		try {
			
			String gameId = (String) querier.query("com.seltatro.gameid");
			Map<String, String> params = new HashMap<String, String>();
			params.put("order", querier.query("com.seltatro.orderid").toString());

			gameApi.game(gameId, "game/order", params, callback);
		} catch (NoKeyException nke) {
			callback.done(null, nke);
		}
	}
	
	private void _orderVerifyingDialog(final Querier querier, final Callback callback) {
		try {
			final Activity context = (Activity) querier.query("context");
			final ProgressDialog progressDialog = new ProgressDialog(context);
			progressDialog.setTitle("正在验证支付结果");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Cancelling only shows a notice; it neither calls the callback nor ends the polling
			// chain.
			progressDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Toast.makeText(context, "暂时无法验证支付结果, 若支付成功, 稍后重新进入即可", Toast.LENGTH_LONG).show();
				}
			});
			progressDialog.setOnShowListener(new OnShowListener() {
				@Override
				public void onShow(DialogInterface dialogInterface) {
					// Polling starts once the dialog is visible, with a budget of 180 000 ms.
					_handleVerifying(60 * 3 * 1000, querier, callback, context, progressDialog);
				}
			});
			progressDialog.show();
		} catch (NoKeyException ne) {
			callback.done(null, ne);
		}
	}
	/**
	 * The interval depends on the remaining budget: 3 s while at least 120 000 ms remain, 12 s
	 * below that, and 36 s below 60 000 ms. For example, 21 checks at 3 s bring 180 000 down to
	 * 117 000. Six checks at 12 s then reach 57 000, and two at 36 s end at -15 000, which times
	 * out. The budget counts only scheduled delays, not request time.
	 */
	private void _handleVerifying(final int lefttime, final Querier querier, final Callback callback, 
			final Activity context, final ProgressDialog progressDialog) {
		if (lefttime <= 0) {
			dismissDialog(context, progressDialog, "暂时无法验证支付结果");
			callback.done(null, new RuntimeException("payment check timeout"));
			return;
		}
		
		int next = 3* 1000;
		if (lefttime < 60 * 1000) {
			next = 12 * 3* 1000;
		} else if (lefttime < 120 * 1000) {
			next = 4 * 3* 1000;
		}
		final int nexttime = next;
		
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Callback orderCallback = new Callback() {
					
					@Override
					public <T> void done(T ret, Exception e) {
						boolean verifyresult = _orderVerify(ret instanceof JSONObject ? (JSONObject) ret : null, querier, callback);
						if (verifyresult) {
							dismissDialog(context, progressDialog, "支付成功");
						} else {
							_handleVerifying(lefttime - nexttime, querier, callback, context, progressDialog);
						}
					}
				};
				_orderOnce(querier, orderCallback);
			}
		}, nexttime);
	}
	/**
	 * Dismissal and the notice are posted to the UI thread, which dialogs and toasts require.
	 */
	private void dismissDialog(final Activity ctx, final ProgressDialog dialog, final String msg) {
		ctx.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
				Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Returns true only when the callback has been completed. False means "check again", and that
	 * also covers swallowed exceptions such as a missing key or an absent order object.
	 */
	private boolean _orderVerify(JSONObject ret, Querier querier, Callback callback) {
		// A failed request has no result: the order is checked again.
		String resultString = ret != null ? ret.optString("result") : null;
		boolean ok = "done".equals(resultString);
		try {
			if (ok) {
				JSONObject order = _verifyOrderResult(querier, ret.optJSONObject("order"));
				if (order != null) {
					String state = order.optString("state");
					// These three states count as a finished order and end polling with the order
					// as the result.
					if ("done".equals(state) || "subscribe".equals(state) || "unsubscribe".equals(state)) {
						callback.done(order, null);
						return true;
					} else if ("error".equals(state)) {
						// An "error" order also ends polling; the callback gets the order together
						// with an exception carrying the server's "notify" text.
						callback.done(order, new RuntimeException(order.optString("notify")));
						return true;
					} else {
						return false;	// not processed
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * Returns null, meaning not settled, unless the server order matches what was requested. Renew
	 * purchases compare method and item; others also compare amount as strings, so a query amount
	 * "6" matches an order amount "6" but not "6.00".
	 */
	private JSONObject _verifyOrderResult(Querier querier, JSONObject order) throws Exception {
		String method = querier.query("com.seltatro.channel").toString();
		String item = querier.query("com.seltatro.item").toString();
		

		String rmethod = order.optString("method");
		String ritem = order.optString("item");
		
		Boolean renew = (Boolean)querier.query("com.seltatro.renew");
		if (renew != null && renew) {
			if (!method.equals(rmethod) || !item.equals(ritem)) {
				order = null;	// failed for not using exactly same parameters
			}
		} else {
			
			String amount = querier.query("com.seltatro.amount").toString();
			String ramount = order.optString("amount");
			
			if (!method.equals(rmethod) || !item.equals(ritem) || !amount.equals(ramount)) {
				order = null;	// failed for not using exactly same parameters
			}
		}
		return order;
	}
}
