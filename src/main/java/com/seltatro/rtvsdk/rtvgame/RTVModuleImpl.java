/*
 * Runs the game SDK's account, purchase, ads and event calls, either through the built-in server
 * flows or through a delegate module whose class is named in the app's manifest metadata. prepare
 * must run first: it builds the shared RTVGameApi client and loads the delegate, and isLogined,
 * login and purchase all use that client. A purchase first creates an order on the server through
 * game/purchase. The order is then paid either by the delegate, followed by RTVVerifier polling
 * the order, or by the built-in RTVPayment screen. A debug order goes straight to verification.
 * lastPurchaseTime blocks a second purchase while one is pending.
 */
package com.seltatro.rtvsdk.rtvgame;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.seltatro.rtvsdk.RTVModule;
import com.seltatro.rtvsdk.rtvgame.account.RTVAccount;
import com.seltatro.rtvsdk.rtvgame.ads.RTVAds;
import com.seltatro.rtvsdk.rtvgame.payment.RTVPayment;
import com.seltatro.rtvsdk.util.Callback;
import com.seltatro.rtvsdk.util.Querier;
import com.seltatro.rtvsdk.util.Querier.NoKeyException;
import com.seltatro.rtvsdk.util.ResException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RTVModuleImpl extends RTVModule {
	
	/**
	 * Default server base used by prepare when the querier gives no "com.seltatro.server" value.
	 */
	private static final String BASE_API = "http://game.example/";
	private static final String DEBUG_BASE_API = "http://debug-game.example/";
	/**
	 * Set by every constructor call, so the most recently constructed module is the one
	 * notifyClient reports through.
	 */
	private static RTVModuleImpl instance = null;
	
	private RTVModule delegateModule;
	private RTVGameApi gameApi;
	/**
	 * Start time in milliseconds of the pending purchase, or 0 when none is pending; purchase
	 * refuses a new one within three minutes of it.
	 */
	private long lastPurchaseTime = 0;
	/**
	 * Chooses the delegate payment path in _purchaseBegin and which channel key _purchase sends as
	 * "method"; changed only through set3rdPay.
	 */
	private boolean use3rdPurchase =true;
	
	public RTVModuleImpl() {
		instance = this;
	}

	public static RTVModuleImpl getInstance() {
		return instance;
	}
	
	public RTVGameApi getGameApi() {
		return gameApi;
	}

	@Override
	public void prepare(Querier querier, final Callback callback) {
		try {
			final Context context = (Context) querier.query("context");
			
			String server = (String) querier.query("com.seltatro.server");
			if (server == null) {
				server = BASE_API;
			}
			
			gameApi = new RTVGameApi(context, server);
			RTVPayment.prepare(querier, callback);
			
			ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (app.metaData != null) {
				String proxyip = app.metaData.getString("RTVGameApiProxyIP");
				int proxyport = app.metaData.getInt("RTVGameApiProxyPort");
				// Bundle.getInt gives 0 for an absent key, so the proxy is applied only when both
				// the address and a nonzero port are present.
				if (proxyip != null && proxyport != 0) {
					gameApi.setProxy(proxyip, proxyport);
				}
				
				String moduleClass = app.metaData.getString("RTVModule");
				if (moduleClass != null) {
					// The named class is created reflectively and needs an accessible no-argument
					// constructor; any failure lands in the catch below.
					delegateModule = (RTVModule) Class.forName(moduleClass).newInstance();
					if (delegateModule != null) {
						delegateModule.prepare(querier, callback);
						// The delegate's prepare now owns the caller's callback, so returning here
						// keeps done(true, null) below from completing it a second time.
						return;
					}
				}
			}
			
			callback.done(true, null);
		} catch (Exception e) {
			callback.done(null, e);
		}
	}

	@Override
	public void login(final Querier querier, final Callback callback) {
		if (delegateModule != null) {
			delegateModule.login(querier, new Callback() {
				@Override
				public <T> void done(T ret, Exception e) {
					boolean check3rdauth = false;
					try {
						// A missing "com.seltatro.only3rdauth" key leaves check3rdauth false, so
						// the server login still runs.
						String only3rdauth = (String)querier.query("com.seltatro.only3rdauth");
						if ("true".equals(only3rdauth)) check3rdauth = true;
					} catch (NoKeyException nke1) { }
					
					Map<String,String> auth = null;
					if (ret != null && ret instanceof Map) {
						auth = (Map<String, String>)ret;
					}
					// When only third-party auth is allowed and the delegate gave no Map, its raw
					// result and error go back unchanged and the server is not contacted.
					if (auth == null && check3rdauth) {
						callback.done(ret, e);
						return;
					} else {
						_login(auth, querier, callback);
					}
				}
			});
		} else {
			_login(null, querier, callback);
		}
	}
	
	/**
	 * Reads context, game id and channel for the server login; a missing key ends the call with
	 * that exception.
	 */
	private void _login(Map<String,String> auth, Querier querier, Callback callback) {
		try {
			Context context = (Context) querier.query("context");
			String gameId = (String) querier.query("com.seltatro.gameid");
			String channel = (String) querier.query("com.seltatro.channel");
			gameApi.login(context, gameId, channel, auth, callback);
		} catch (NoKeyException nke) {
			callback.done(null, nke);
		}
	}

	@Override
	public void register(final Querier querier, final Callback callback) {
		try {
			String registerMethod = (String) querier.query("com.seltatro.register");
			if (registerMethod == null || "register.option".equals(registerMethod)
					|| "register.device".equals(registerMethod)) {
				// nothing is shown for these methods, so the call ends at once as cancelled
				callback.done(null, null);
			} else if ("register.mobile".equals(registerMethod)) {
				RTVAccount account = new RTVAccount();
				// Forwards every key unchanged to the caller's querier.
				Querier q2 = new Querier() {
					@Override
					public Object query(String key) throws NoKeyException {
						return querier.query(key);
					}
				};
				account.showAccount(q2, callback);
			}
		} catch (NoKeyException nke) {
			callback.done(null, nke);
		}
	}

	@Override
	public void purchase(final Querier querier, final Callback callback) {
		// For example, a purchase started at time t makes a second call at t + 60 000 ms fail with
		// err_purchase_not_finished. Once cb below resets the time to 0, the difference is huge
		// and the next call proceeds.
		if (System.currentTimeMillis() - lastPurchaseTime < 3* 60 * 1000) { // three minutes
			ResException exception = new ResException(R.string.err_purchase_not_finished);
			callback.done(null, exception);
		} else {
			lastPurchaseTime = System.currentTimeMillis();
			
			Callback cb = new Callback() {
				@Override
				public <T> void done(T ret, Exception e) {
					// Cleared on every completion, success or failure, so the next purchase is
					// allowed at once instead of after three minutes.
					RTVModuleImpl.this.lastPurchaseTime = 0;
					
					callback.done(ret, e);
				}
			};
			_purchaseBegin(querier, cb);
		}
	}
	
	/**
	 * Requires a logged-in client. The delegate path needs use3rdPurchase, a delegate and the
	 * delegate's canPurchase; any other case uses the built-in path.
	 */
	public void _purchaseBegin(final Querier querier, final Callback callback) {
		if (!isLogined()) {
			callback.done(null, new ResException(R.string.err_not_logined));
		} else {
			if (use3rdPurchase && delegateModule != null && delegateModule.canPurchase()) {
				_purchase(querier, new Callback() {
					@Override
					public <T> void done(T ret, Exception e) {
						// goto delegateModule to purchase
						final JSONObject result = (JSONObject) ret;
						// The created order is expected as JSON with "result", "order" and a
						// "product" object holding name, description and price.
						String resultString = result.optString("result");
						if (!"done".equals(resultString)) {
							callback.done(null, new ResException(R.string.err_order_create_fail));
							return;
						}

						final String orderId = result.optString("order");
						final JSONObject product = result.optJSONObject("product");
						final String name = product.optString("name");
						final String description = product.optString("description");
						final int price = product.optInt("price");
						
						// Gives the delegate and the verifier the order id and product fields. Any
						// other key comes from the order JSON as a string when present, otherwise
						// from the caller's querier.
						Querier q2 = new Querier() {
							@Override
							public Object query(String key) throws NoKeyException {
								Object ret;
								if ("com.seltatro.orderid".equals(key)) {
									ret = orderId;
								} else if ("com.seltatro.product.name".equals(key)) {
									ret = name;
								} else if ("com.seltatro.product.description".equals(key)) {
									ret = description;
								} else if ("com.seltatro.product.price".equals(key)) {
									ret = price;
								} else {
									if (result.has(key)) {
										ret = result.optString(key);
									} else { 
										ret = querier.query(key);
									}
								}								
								return ret;
							}
						};
						
						Callback moduleCallback = new Callback() {
							@Override
							public <T> void done(T ret2, Exception e2) {
								// A "success" state tells the server "done" and then polls the
								// order. When "com.seltatro.renew" is true, polling runs in the
								// background without a dialog; otherwise a progress dialog is
								// shown.
								if (ret2 != null) {
									String state = ((JSONObject)ret2).optString("state");
									if ("success".equals(state)) {
										notifyClient("done", "", q2);
										Boolean renew = false;
										// A missing or non-Boolean renew value leaves renew false,
										// which selects the dialog verifier.
										try { renew = (Boolean) querier.query("com.seltatro.renew"); } 
										catch (Exception e) { }
										if (renew != null && renew)
											new RTVVerifier(RTVModuleImpl.this.gameApi, false).verify(q2, callback);
										else
											new RTVVerifier(RTVModuleImpl.this.gameApi, true).verify(q2, callback);
									} else {
										notifyClient("failed", state, q2);
										// "canceled" ends with no result and no error; each other
										// known state maps to its own error message, and an
										// unknown one maps to err_purchase_unknown.
										if ("canceled".equals(state)) {
											callback.done(null, null);
										} else if ("failed".equals(state)) {
											callback.done(null, new ResException(R.string.err_purchase_failed));
										} else if ("timeout".equals(state)) {
											callback.done(null, new ResException(R.string.err_purchase_timeout));
										} else if ("closed".equals(state)) {
											callback.done(null, new ResException(R.string.err_purchase_closed));
										} else if ("processing".equals(state)) {
											callback.done(null, new ResException(R.string.err_purchase_processing));
										} else {
											callback.done(null, new ResException(R.string.err_purchase_unknown));
										}
									}
								} else {
									// No result from the delegate is reported to the server as
									// failed, then passed on as the delegate's error or as a
									// cancel.
									notifyClient("failed", "wrong return", q2);
									if (e2 != null)
										callback.done(null, e2);
									else
										callback.done(null, null);
								}
							}
						};
						delegateModule.purchase(q2, moduleCallback);
					}
				});
				
			} else {
				Querier q2 = new Querier() {
					@Override
					public Object query(String key) throws NoKeyException {
						return querier.query(key);
					}
				};
				
				Callback newcb = new Callback() {
					@Override
					public <T> void done(T ret, Exception e) {
						// A transport error is passed straight on. A "done" order either goes to
						// verification (debug orders) or opens the built-in payment screen.
						if (e != null) {
							callback.done(null, e);
						} else if (ret instanceof JSONObject) {
							final JSONObject result = (JSONObject) ret;
							String resultString = result.optString("result");
							if ("done".equals(resultString)) {
								// goto weixin/mobile to purchase
								final String orderId = result.optString("order");
								final JSONObject product = result.optJSONObject("product");
								final String name = product.optString("name");
								final String description = product.optString("description");
								final int price = product.optInt("price");
								String debug = result.optString("debug");
								
								// A non-empty "debug" field from the server skips the payment
								// screen and polls the order at once with a progress dialog.
								if (debug != null && debug.length() > 0) {
									Querier q2 = new Querier() {
										@Override
										public Object query(String key) throws NoKeyException {
											Object ret;
											if ("com.seltatro.orderid".equals(key)) {
												ret = orderId;
											} else if ("com.seltatro.product.name".equals(key)) {
												ret = name;
											} else if ("com.seltatro.product.description".equals(key)) {
												ret = description;
											} else if ("com.seltatro.product.price".equals(key)) {
												ret = price;
											} else {
												ret = querier.query(key);
											}
											return ret;
										}
									};
									new RTVVerifier(gameApi, true).verify(q2, callback);
								} else {
									final String weixinurl = result.optString("weixin");
									final String mobileurl = result.optString("mobile");
									if (weixinurl != null) {
										RTVPayment payment = new RTVPayment(getGameApi());
										// Exposes the weixin and mobile payment URLs along with
										// the order and product fields; other keys resolve as in
										// the delegate path.
										Querier q2 = new Querier() {
											@Override
											public Object query(String key) throws NoKeyException {
												Object ret;
												if ("com.seltatro.pay.weixin.url".equals(key)) {
													ret = weixinurl;
												} else if ("com.seltatro.pay.mobile.url".equals(key)) {
													ret = mobileurl;
												} else if ("com.seltatro.orderid".equals(key)) {
													ret = orderId;
												} else if ("com.seltatro.product.name".equals(key)) {
													ret = name;
												} else if ("com.seltatro.product.description".equals(key)) {
													ret = description;
												} else if ("com.seltatro.product.price".equals(key)) {
													ret = price;
												} else {
													if (result.has(key)) {
														ret = result.optString(key);
													} else { 
														ret = querier.query(key);
													}
												}
												return ret;
											}
										};
										payment.showPayment(q2, callback);
									}
								}
							}
						} else {
							callback.done(null, new RuntimeException(ret.toString()));
						}
					}
				};
				_purchase(q2, newcb);
			}
		}
	}

	/**
	 * Builds the game/purchase request. "method" comes from "rtvgame_com.seltatro.channel" when
	 * use3rdPurchase is off and from "com.seltatro.channel" otherwise. "amount" is sent only for
	 * non-renew purchases.
	 */
	private void _purchase(Querier querier, final Callback callback) {
		try {
			String gameId = (String) querier.query("com.seltatro.gameid");
			Map<String, String> params = new HashMap<String, String>();
			String _channel = null;
			if (!use3rdPurchase) {
				_channel = querier.query("rtvgame_com.seltatro.channel").toString();
				params.put("method", _channel);
			} else {
				_channel = querier.query("com.seltatro.channel").toString();
				params.put("method", _channel);
			}
			
			
			params.put("item", querier.query("com.seltatro.item").toString());

			Boolean renew = (Boolean)querier.query("com.seltatro.renew");
			if (renew == null || renew == false) {
				params.put("amount", querier.query("com.seltatro.amount").toString());
			}
			
			String extra = (String)querier.query("com.seltatro.extra");
			if (extra != null) {
				params.put("extra", extra);
			}
			
			String debug = (String) querier.query("com.seltatro.pay.debug");
			if (debug != null && delegateModule == null) { // must not external module
				params.put("debug", debug);
			}
			
			// String.valueOf turns any value into text, and Boolean.valueOf accepts only "true"
			// ignoring case. So Boolean.TRUE or "TRUE" adds the flag, while a null value becomes
			// "null" and adds nothing.
			String weixin = String.valueOf(querier.query("com.seltatro.pay.weixin"));
			if (weixin != null && Boolean.valueOf(weixin))
				params.put("weixin", "true");
			
			String mobile = String.valueOf(querier.query("com.seltatro.pay.mobile"));
			if (mobile != null && Boolean.valueOf(mobile))
				params.put("mobile", "true");
			
			gameApi.game(gameId, "game/purchase", params, callback);
		} catch (NoKeyException nke) {
			callback.done(null, nke);
		}
	}

	@Override
	public void logout(Querier querier, Callback callback) {
		if (delegateModule != null) {
			delegateModule.logout(querier, callback);
		} else {
			callback.done(true, null);
		}
	}

	@Override
	public void event(String event, Querier querier, Callback callback) {
		if (delegateModule != null) {
			delegateModule.event(event, querier, callback);
		} else {
			callback.done(true, null);
		}
	}

	@Override
	public void showads(Querier querier, Callback callback) {
		if (delegateModule != null) {
			delegateModule.showads(querier, callback);
		} else {
			new RTVAds(getGameApi()).showAds(querier, callback);
		}
	}
	@Override
	public void showques(Querier querier, Callback callback) {
		new RTVQuestion(getGameApi()).showQues(querier, callback);
	}

	@Override
	public void showctrler(Querier querier, Callback callback) {
		new RTVController(getGameApi()).showController(querier, callback);
	}

	@Override
	public boolean isLogined() {
		return gameApi.isLogined();
	}

	@Override
	public boolean canPurchase() {
		return isLogined();
	}
	
	/**
	 * Package-level switch between the delegate payment path and the built-in one; it also changes
	 * which channel key _purchase reads.
	 */
	void set3rdPay(boolean use){
		this.use3rdPurchase = use;
	}
	
	/**
	 * Reports a purchase outcome to "notify/client" without waiting for a reply. A missing game
	 * id, item or order id key skips the report silently. The request goes through the shared
	 * instance's client.
	 */
	private void notifyClient(String result, String message, Querier querier) {
		try {
			String gameId = (String) querier.query("com.seltatro.gameid");
			String productId = (String) querier.query("com.seltatro.item");
			String orderId = (String) querier.query("com.seltatro.orderid");
			Map<String, String> params = new HashMap<String, String>();
			params.put("result", result);
			params.put("message", message);
			params.put("product", productId);
			params.put("order", orderId);
			RTVModuleImpl.getInstance().getGameApi().game(gameId, "notify/client", params, Callback.NONE);
		} catch (NoKeyException nke) {
		}
	}
	
}
