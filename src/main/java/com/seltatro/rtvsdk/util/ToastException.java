package com.seltatro.rtvsdk.util;

/**
 * An error the server explained in words meant for the user.
 */
public class ToastException extends Exception {
	public ToastException(String toast) {
		super(toast);
	}

	public String getToast() {
		return getMessage();
	}
}
