package com.seltatro.rtvsdk.util;

import com.seltatro.rtvsdk.rtvgame.RTVModuleImpl;

/**
 * An error whose message is the text of an SDK string resource, so that it can be shown as is.
 */
public class ResException extends Exception {
	public ResException(int resId) {
		super(RTVModuleImpl.getInstance().getGameApi().getContext().getString(resId));
	}
}
