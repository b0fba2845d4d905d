package com.seltatro.rtvsdk.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.seltatro.rtvsdk.util.Querier;

/**
 * Answers the SDK's keys from the caller's context, the manifest meta-data and the values of the
 * current request. The game id and the channel must be in the manifest; other keys that are absent
 * answer null.
 */
public class RTVSDKQuerier implements Querier {
	private final Context context;
	private String item;
	private Integer amount;
	private String extra;
	private String question;

	public RTVSDKQuerier(Context context) {
		this.context = context;
	}

	public void setPayment(String item, int amount, String extra) {
		this.item = item;
		this.amount = amount;
		this.extra = extra;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	@Override
	public Object query(String key) throws NoKeyException {
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo app = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			switch (key) {
				case "context": return context;
				case "com.seltatro.item": return item;
				case "com.seltatro.amount": return amount;
				case "com.seltatro.extra": return extra;
				case "com.seltatro.question": return question;
				case "com.seltatro.game.icon": return app.loadIcon(pm);
				case "com.seltatro.game.title": return app.loadLabel(pm).toString();
				case "com.seltatro.game.version": return pm.getPackageInfo(context.getPackageName(), 0).versionName;
				case "com.seltatro.game.channel": return query("com.seltatro.channel");
			}
			if (app.metaData != null && app.metaData.containsKey(key)) {
				return app.metaData.get(key);
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new NoKeyException(key);
		}
		if ("com.seltatro.gameid".equals(key) || "com.seltatro.channel".equals(key)) {
			throw new NoKeyException(key);
		}
		return null;
	}
}
