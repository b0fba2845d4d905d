/*
 * Downloads each ad's image URL into the app's cache directory and returns a map from ad id to an
 * item whose showAds opens an RTVDialogPoster on the downloaded file. Errors are caught per ad, so
 * one bad entry does not stop the rest.
 */
package com.seltatro.rtvsdk.rtvgame.ads.poster;

import android.content.Context;
import android.util.Log;

import com.seltatro.rtvsdk.rtvgame.ads.RTVAds;
import com.seltatro.rtvsdk.util.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Poster ads: each ad's image ({"id", "image"}) is fetched to a file first, so that the poster
 * shows at once. Runs off the main thread; an ad whose image cannot be fetched is left out.
 */
public class RTVAdsPoster {
    private static final String TAG = RTVAdsPoster.class.getSimpleName();

    public static Map<String, RTVAds.RTVAdsItem> prepareAds(Context ctx, JSONArray ads) {
        Map<String, RTVAds.RTVAdsItem> items = new HashMap<>();
        // A null array gives an empty map, because the null check is part of the loop condition.
        for (int i = 0; ads != null && i < ads.length(); i++) {
            JSONObject ad = ads.optJSONObject(i);
            // Files are named by position rather than by id. Each call therefore reuses
            // ads_poster_0, ads_poster_1 and so on, and overwrites whatever an earlier call stored
            // there.
            final File poster = new File(ctx.getCacheDir(), "ads_poster_" + i);
            try {
                InputStream is = new URL(ad.getString("image")).openStream();
                OutputStream os = new FileOutputStream(poster);
                byte[] buffer = new byte[4096];
                int length;
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
                os.close();
                is.close();
                // The entry is added only after the copy finishes. A missing "id" throws here, so
                // the ad is dropped even though its file was already written. A repeated id
                // replaces the earlier item.
                items.put(ad.getString("id"), new RTVAds.RTVAdsItem() {
                    @Override
                    public void showAds(Context context, Callback callback) {
                        new RTVDialogPoster(context, callback, poster).show();
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "ad poster not fetched", e);
            }
        }
        return items;
    }
}
