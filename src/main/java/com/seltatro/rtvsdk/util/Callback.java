package com.seltatro.rtvsdk.util;

/**
 * Result of an SDK call: a result, an error, or neither when the user cancelled.
 */
public interface Callback {
	<T> void done(T ret, Exception e);

	Callback NONE = new Callback() {
		@Override
		public <T> void done(T ret, Exception e) {
		}
	};
}
