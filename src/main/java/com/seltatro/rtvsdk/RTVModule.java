package com.seltatro.rtvsdk;

import com.seltatro.rtvsdk.util.Callback;
import com.seltatro.rtvsdk.util.Querier;

/**
 * An SDK module: the built-in one or a third-party one named in the manifest, created by name with
 * its no-arg constructor.
 */
public abstract class RTVModule {
	public abstract void prepare(Querier querier, Callback callback);

	public abstract void login(Querier querier, Callback callback);

	public abstract void register(Querier querier, Callback callback);

	public abstract void purchase(Querier querier, Callback callback);

	public abstract void logout(Querier querier, Callback callback);

	public abstract void event(String event, Querier querier, Callback callback);

	public abstract void showads(Querier querier, Callback callback);

	public abstract void showques(Querier querier, Callback callback);

	public abstract void showctrler(Querier querier, Callback callback);

	public abstract boolean isLogined();

	public abstract boolean canPurchase();
}
