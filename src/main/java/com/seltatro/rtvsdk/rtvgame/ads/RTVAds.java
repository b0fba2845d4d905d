/*
 * Picks one prepared ad at random, shows it on the UI thread, and when the ad reports it was fully
 * shown, reports that showing to the game server. The caller's callback gets either the server
 * reply or the ad's own result. The ad table is static, so prepareAds fills it for all instances
 * and showAds draws from whatever was last prepared.
 */
package com.seltatro.rtvsdk.rtvgame.ads;

import android.app.Activity;
import android.content.Context;

import com.seltatro.rtvsdk.rtvgame.RTVGameApi;
import com.seltatro.rtvsdk.rtvgame.RTVModuleImpl;
import com.seltatro.rtvsdk.rtvgame.ads.poster.RTVAdsPoster;
import com.seltatro.rtvsdk.util.Callback;
import com.seltatro.rtvsdk.util.Querier;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class RTVAds {
    private static final String TAG = RTVAds.class.getSimpleName();

    /**
     * Ad id to ad item; replaced as a whole by prepareAds.
     */
    private static final Map<String, RTVAdsItem> adslist = new HashMap<>();

    private final RTVGameApi gameApi;

    public RTVAds(RTVGameApi gameApi) {
        this.gameApi = gameApi;
    }

    public void showAds(final Querier querier, final Callback callback) {
        try {
            final Context context = (Context) querier.query("context");
            // Uniform pick: with 3 keys and Math.random() returning 0.7, the index is (int) 2.1 =
            // 2. An empty table makes index 0 out of bounds, and the outer catch passes that
            // exception to the callback.
            final String key = adslist.keySet().toArray(new String[0])[(int) (Math.random() * adslist.keySet().size())];
            final RTVAdsItem item = adslist.get(key);

            if (item != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        item.showAds(context, new Callback() {
                            @Override
                            public <T> void done(T ret, Exception e) {
                                try {
                                    // Only an exact Boolean TRUE counts as a completed view;
                                    // false, null or anything else is forwarded unchanged with its
                                    // error.
                                    if (Boolean.TRUE.equals(ret)) {
                                        String gameId = (String) querier.query("com.seltatro.gameid");
                                        Map<String, String> params = new HashMap<>();
                                        params.put("adsid", key);
                                        // The server call's own outcome goes straight to the
                                        // caller's callback.
                                        RTVModuleImpl.getInstance().getGameApi().game(gameId, "game/showads", params, callback);
                                    } else {
                                        callback.done(ret, e);
                                    }
                                } catch (Exception ne) {
                                    callback.done(null, ne);
                                }
                            }
                        });
                    }
                });
            } else {
                callback.done(null, new RuntimeException("匹配广告失败"));
            }
        } catch (Exception e) {
            callback.done(null, e);
        }
    }

    public interface RTVAdsItem {
        void showAds(Context context, Callback callback);
    }

    /**
     * Clears first, so ads from an earlier call do not survive.
     */
    public static void prepareAds(Context ctx, JSONArray ads) {
        adslist.clear();
        adslist.putAll(RTVAdsPoster.prepareAds(ctx, ads));
    }
}
