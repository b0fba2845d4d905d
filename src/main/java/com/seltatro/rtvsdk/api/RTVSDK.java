/*
 * Static entry point that game code calls to reach the platform's login, registration, payment,
 * ads, controller-setup and questionnaire screens. initModule must run first, because it sets the
 * shared gameApi field that the account getters and callbacks read. Each action builds an
 * RTVSDKQuerier from the given context, passes it to the RTVApi singleton, and receives a
 * CallbackInUIThread. That callback maps the result pair (ret, e) onto the caller's callback
 * interface.
 */
package com.seltatro.rtvsdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.seltatro.rtvsdk.RTVApi;
import com.seltatro.rtvsdk.RTVModule;
import com.seltatro.rtvsdk.rtvgame.RTVGameApi;
import com.seltatro.rtvsdk.rtvgame.RTVModuleImpl;
import com.seltatro.rtvsdk.util.Callback;
import com.seltatro.rtvsdk.util.CallbackInUIThread;
import com.seltatro.rtvsdk.util.Querier;
import com.seltatro.rtvsdk.util.ResException;

import org.json.JSONObject;

public final class RTVSDK {
	private static final String TAG = RTVSDK.class.getSimpleName();
	
	private static final String KEY_VISITOR = "visitor";
	private static final String KEY_IDENTIFIER = "identifier";
	private static final String KEY_CREATETIME = "createtime";
	private static final String KEY_UNIQUE_IDENTFIER = "uuid";
	/**
	 * Stays null until initModule assigns it, so any method reading it before then fails.
	 */
	private static RTVGameApi gameApi = null;
	
	public static String getGameId(Context context) {
		Querier querier = new RTVSDKQuerier(context);
		String gameId = null;
		try {
			gameId = (String)querier.query("com.seltatro.gameid");
		} catch (Querier.NoKeyException nke) {
			Log.d(TAG, "no game id key");
		}
		return gameId;
	}
	
	/**
	 * 使用前的准备工作，早期初始化
	 */
	public static void initModule(Application app) {
		final Querier querier = new RTVSDKQuerier(app);
		RTVApi moduleApi = null;
		try {
			// Any exception while loading, instantiating or preparing the class is swallowed,
			// which can leave moduleApi null.
			Class<?> clsImpl = Class.forName("com.seltatro.rtvsdk.rtvgame.RTVModuleImpl");
			if (clsImpl != null) {
				RTVModule moduleImpl = (RTVModule)clsImpl.newInstance();
				moduleApi = new RTVApi(moduleImpl);
				// The outcome of prepare is ignored.
				moduleImpl.prepare(querier, new Callback() {
					@Override
					public <T> void done(T ret, Exception e) {}
				});
			} else {
				moduleApi = new RTVApi(app, querier);
			}
		} catch (Exception nse) {}
		
		// Falls back to building RTVApi from the application and querier; the created instance is
		// not kept here.
		if (moduleApi == null) {
			try {
				new RTVApi(app, querier);
			} catch (Exception e) {
				Log.e(TAG, "module create exception", e);
			}
		}
		// Reads gameApi from the RTVModuleImpl singleton whichever construction path ran.
		gameApi = RTVModuleImpl.getInstance().getGameApi();
	}
	
	/**
	 * 采用回调方式的登录
	 */
	public static boolean login(final Activity activity, final RTVLoginCallback callback) {
		// A non-null identifier means someone is already logged in, so no flow starts and false is
		// returned. True only means the result will arrive later through the callback.
		if (gameApi.getIdentifier() != null) {
			return false;
		}
		
		RTVSDKQuerier querier = new RTVSDKQuerier(activity);
		RTVApi.getInstance().login(querier, new CallbackInUIThread(activity) {
			@Override
			public <T> void doneInUIThread(T ret, Exception e) {
				try {
					// Both values null means the user cancelled, and a JSONObject means success.
					// Anything else, such as an Exception with a null ret, means failure.
					if (ret == null && e == null) {
						callback.loginCancel();
					} else if (ret instanceof JSONObject) {
						callback.loginSuccess(isVisitor(), gameApi.getUuid(), gameApi.getIdentifier(), gameApi.getCreateTime(), (JSONObject)ret);
					} else {
						callback.loginFailed(e);
					}
				} catch (Exception ne) {
					// If a callback method itself throws, loginFailed receives the original e,
					// which may be null.
					Log.e(RTVSDK.TAG, "login failed", ne);
					callback.loginFailed(e);
				}
			}
		});
		return true;
	}
	
	public static void register(final Activity activity, final RTVLoginCallback callback) {
		RTVSDKQuerier querier = new RTVSDKQuerier(activity);
		RTVApi.getInstance().register(querier, new CallbackInUIThread(activity) {
			@Override
			public <T> void doneInUIThread(T ret, Exception e) {
				try {
					// With no error, a null ret is a cancel, a String ret succeeds with null JSON,
					// and a JSONObject is passed through. Any other ret type triggers no callback.
					if (e == null) {
						if (ret == null) {
							callback.loginCancel();
						} else if (ret instanceof String) {
							callback.loginSuccess(isVisitor(), gameApi.getUuid(), gameApi.getIdentifier(), gameApi.getCreateTime(), null);
						} else if (ret instanceof JSONObject) {
							callback.loginSuccess(isVisitor(), gameApi.getUuid(), gameApi.getIdentifier(), gameApi.getCreateTime(), (JSONObject)ret);
						}
					} else if (e instanceof ResException) {
						callback.loginFailed(e);
					} else {
						callback.loginFailed(e);
					}
				} catch (Exception ex) {
					callback.loginFailed(e);
				}
			}
		});
	}
	
	/**
	 * 当前用户是否为游客身份
	 */
	public static boolean isVisitor() {
		return gameApi.isVisitor();
	}
	
	/**
	 * 是否有用户处于登录状态
	 */
	public static boolean isLogined() {
		return gameApi.getIdentifier() != null;
	}
	
	/**
	 * 显示用的账户名称
	 */
	public static String getDisplayId() {
		return gameApi.getIdentifier();
	}
	
	/**
	 * 当前用户账号创建时间
	 */
	public static String getAccountCreateTime() {
		return gameApi.getCreateTime();
	}
	
	/**
	 * 当前用户帐号唯一标识符
	 */
	public static String getUuid() {
		return gameApi.getUuid();
	}
	
	/**
	 * 回调方式的充值接口
	 */
	public static void charge(final Activity activity, String item, String extra, final RTVChargeCallback callback) {
		RTVSDKQuerier querier = new RTVSDKQuerier(activity);
		// The quantity is fixed at 1.
		querier.setPayment(item, 1, extra);
		RTVApi.getInstance().purchase(querier, new CallbackInUIThread(activity) {
			@Override
			public <T> void doneInUIThread(T ret, Exception e) {
				// Both null means cancel, and a null ret with an error means failure. Otherwise
				// ret is cast to JSONObject, and only state "done" counts as completed; any other
				// state fails with e, which may be null.
				if (ret == null && e == null) {
					callback.chargeCancel();
				} else if (ret == null) {
					callback.chargeFailed(e);
				} else if (((JSONObject)ret).optString("state").equals("done")) {
					callback.chargeDone();
				} else {
					callback.chargeFailed(e);
				}
			}});
	}
	
	/**
	 * 游戏中的广告展示
	 */
	public static void showAds(final Activity activity, final RTVShowAdsCallback callback) {
		RTVSDKQuerier querier = new RTVSDKQuerier(activity);
		RTVApi.getInstance().showads(querier, new CallbackInUIThread(activity) {
			@Override
			public <T> void doneInUIThread(T ret, Exception e) {
				if (ret instanceof JSONObject) {
					// optString gives an empty string when "result" is missing, so a missing
					// result counts as not completed.
					if ("done".equals(((JSONObject)ret).optString("result"))) {
						callback.adsClosed(true);
					} else {
						callback.adsClosed(false);
					}
				} else {
					callback.adsClosed(false);
				}
			}
		});
	}
	
	/**
	 * 显示手柄配置界面
	 */
	public static void showCtrlerConfig(final Activity activity, final RTVCtrlerConfigCallback callback) {
		RTVSDKQuerier querier = new RTVSDKQuerier(activity);
		RTVApi.getInstance().showctrler(querier, new CallbackInUIThread(activity) {
			@Override
			public <T> void doneInUIThread(T ret, Exception e) {
				// Only Boolean.TRUE counts as done; null, false or any other value reports a
				// cancel.
				if (Boolean.TRUE.equals(ret)) {
					callback.configDone();
				} else {
					callback.configCancel();
				}
			}
		});
	}
	
	/**
	 * 问卷调查界面
	 */
	public static void showQues(final Activity activity, String quesNo, final RTVQuesCallback callback) {
		RTVSDKQuerier querier = new RTVSDKQuerier(activity);
		// The questionnaire number travels to the module inside the querier.
		querier.setQuestion(quesNo);
		RTVApi.getInstance().showques(querier, new CallbackInUIThread(activity) {
			@Override
			public <T> void doneInUIThread(T ret, Exception e) {
				if (Boolean.TRUE.equals(ret)) {
					callback.quesDone();
				} else {
					callback.quesCancel();
				}
			}
		});
	}
}
