package com.seltatro.rtvsdk.util;

/**
 * Answers the SDK's questions about the game, the device and the current request by key.
 */
public interface Querier {
	Object query(String key) throws NoKeyException;

	class NoKeyException extends Exception {
		public NoKeyException(String key) {
			super("no key: " + key);
		}
	}
}
