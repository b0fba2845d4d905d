/*
 * Reports how a charge ended: done, failed with its cause, or cancelled.
 */
package com.seltatro.rtvsdk.api;

/**
 * 充值回调接口
 */
public interface RTVChargeCallback {
	void chargeDone();

	void chargeFailed(Throwable throwable);

	void chargeCancel();
}
