/*
 * Asks game/question for the requested number and builds the dialog from the answer's options once
 * the result arrives on the main thread. On a choice it sends the same params, now with the answer
 * added, to game/answer.
 */
package com.seltatro.rtvsdk.rtvgame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.seltatro.rtvsdk.util.Callback;
import com.seltatro.rtvsdk.util.Querier;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Questionnaire: the game server's question ({"title", "options"}) for the requested number is
 * shown as a list; the chosen option is sent back. Reports true once answered and false when
 * cancelled or when the question cannot be had.
 */
public class RTVQuestion {
	private final RTVGameApi gameApi;

	public RTVQuestion(RTVGameApi gameApi) {
		this.gameApi = gameApi;
	}

	public void showQues(Querier querier, final Callback callback) {
		try {
			// A NoKeyException from any of the three keys ends the request as false with that
			// exception.
			final Activity activity = (Activity) querier.query("context");
			final String gameId = (String) querier.query("com.seltatro.gameid");
			final Map<String, String> params = new HashMap<>();
			params.put("question", (String) querier.query("com.seltatro.question"));
			gameApi.game(gameId, "game/question", params, new Callback() {
				@Override
				public <T> void done(T ret, Exception e) {
					// This also covers a failed request (null result) and server text, which
					// reports false with a null error.
					if (!(ret instanceof JSONObject)) {
						callback.done(false, e);
						return;
					}
					JSONArray options = ((JSONObject) ret).optJSONArray("options");
					// Missing options give an empty list.
					final String[] items = new String[options == null ? 0 : options.length()];
					for (int i = 0; i < items.length; i++) {
						items[i] = options.optString(i);
					}
					new AlertDialog.Builder(activity)
							.setTitle(((JSONObject) ret).optString("title"))
							.setItems(items, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Because params is reused, game/answer receives both the
									// question and the chosen option.
									params.put("answer", items[which]);
									gameApi.game(gameId, "game/answer", params, new Callback() {
										@Override
										public <T> void done(T answered, Exception e) {
											// True only when the server answers with JSON,
											// whatever that JSON says.
											callback.done(answered instanceof JSONObject, e);
										}
									});
								}
							})
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									callback.done(false, null);
								}
							})
							.show();
				}
			});
		} catch (Querier.NoKeyException e) {
			callback.done(false, e);
		}
	}
}
