/*
 * Reports whether the controller configuration was finished or cancelled.
 */
package com.seltatro.rtvsdk.api;

/**
 * 手柄配置回调接口
 */
public interface RTVCtrlerConfigCallback {
	void configDone();

	void configCancel();
}
