package com.seltatro.rtvsdk.api;

/**
 * 展示广告回调接口
 */
public interface RTVShowAdsCallback {
	/**
	 * 广告已关闭
	 * @param status 广告是否正常结束
	 */
	void adsClosed(boolean status);
}
