package com.seltatro.rtvsdk.keys;

import android.content.Context;

/**
 * One key of an input device. Keys are singletons, so they are compared by reference.
 */
public abstract class RTVKey {
	public abstract String getName(Context ctx);

	public abstract boolean supportDevice(RTVKeyDevice device);

	/**
	 * The id under which a key map file stores this key.
	 */
	public abstract String getKeyId();
}
