/*
 * Reports whether the questionnaire was finished or cancelled.
 */
package com.seltatro.rtvsdk.api;

/**
 * 问卷调查回调接口
 */
public interface RTVQuesCallback {
	void quesDone();

	void quesCancel();
}
