package com.seltatro.rtvsdk.api;

import org.json.JSONObject;

/**
 * 登录回调接口
 */
public interface RTVLoginCallback {
	/**
	 * @param visitor 是否为游客
	 * @param extra 服务器的登录应答, 绑定手机后可能为 null
	 */
	void loginSuccess(boolean visitor, String uuid, String displayId, String createTime, JSONObject extra);

	void loginFailed(Throwable throwable);

	void loginCancel();
}
