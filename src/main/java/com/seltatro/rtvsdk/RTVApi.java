/*
 * Forwards six of the module's calls to the module given at construction. The most recently built
 * instance is kept for getInstance.
 */
package com.seltatro.rtvsdk;

import android.content.Context;

import com.seltatro.rtvsdk.util.Callback;
import com.seltatro.rtvsdk.util.Querier;

/**
 * Hands each SDK call on to the module. Without a module every call answers an error.
 */
public final class RTVApi {
	private static RTVApi instance;

	private final RTVModule module;

	public RTVApi(RTVModule module) {
		this.module = module;
		instance = this;
	}

	public RTVApi(Context context, Querier querier) {
		// The context and querier are not used. This form always builds an instance without a
		// module, so each forwarded call ends in an error.
		this((RTVModule) null);
	}

	public static RTVApi getInstance() {
		return instance;
	}

	/**
	 * Reports the IllegalStateException through the callback before returning true, so callers
	 * only need to skip the module call.
	 */
	private boolean noModule(Callback callback) {
		if (module == null) {
			callback.done(null, new IllegalStateException("no SDK module"));
		}
		return module == null;
	}

	public void login(Querier querier, Callback callback) {
		if (!noModule(callback)) module.login(querier, callback);
	}

	public void register(Querier querier, Callback callback) {
		if (!noModule(callback)) module.register(querier, callback);
	}

	public void purchase(Querier querier, Callback callback) {
		if (!noModule(callback)) module.purchase(querier, callback);
	}

	public void showads(Querier querier, Callback callback) {
		if (!noModule(callback)) module.showads(querier, callback);
	}

	public void showctrler(Querier querier, Callback callback) {
		if (!noModule(callback)) module.showctrler(querier, callback);
	}

	public void showques(Querier querier, Callback callback) {
		if (!noModule(callback)) module.showques(querier, callback);
	}
}
