/*
 * Checks a remote endpoint for a newer build and asks the user to update. requestLatestAppVersion
 * fetches AppConfig.FIR_UPDATE_URL on OkHttp's background thread, stores the parsed JSON in
 * sVersion, then calls checkVersion, which compares the installed versionCode with the remote
 * version. If the remote version is newer and above any version the user dismissed,
 * showVersionDialog posts a dialog to the current activity's UI thread. All state is static and
 * lasts for the process.
 */
package com.mivario.android.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.mivario.android.MivaRioApplication;
import com.mivario.android.config.AppConfig;
import com.mivario.android.model.BaseModel;
import com.mivario.android.utils.GsonHelper;
import com.mivario.android.views.DialogUtils;
import com.mivario.android.views.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class VersionManager {
    private static final String TAG = "VersionManager";
    /**
     * Last parsed response, read later by the dialog and its button callbacks.
     */
    private static VersionInfo sVersion;
    /**
     * Installed versionCode, refreshed on every check.
     */
    private static int sCurrentVersion = 0;

    /**
     * Version the user chose to skip. It starts at 0, so any positive remote version qualifies,
     * and lives only in memory, so it resets when the process restarts.
     */
    private static int sIgnoreVersion = 0;

    public static void requestLatestAppVersion() {
        Request request = new Request.Builder()
                .url(AppConfig.FIR_UPDATE_URL)
                .get()
                .build();
        // A network failure is ignored, so no prompt appears.
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A failed status closes the response; the success path consumes the body through
                // string().
                if (response.isSuccessful()) {
                    String firResponse = response.body().string();
                    sVersion = GsonHelper.getCleanGson().fromJson(firResponse,VersionInfo.class);
                    LogManager.d(TAG, "fir_version = " + firResponse);
                    checkVersion(MivaRioApplication.getInstance().getCurrentActivity());
                } else {
                    response.close();
                }
            }
        });

    }


    /**
     * Field names match the JSON keys; version must hold an integer string because it is parsed
     * with parseInt and compared with versionCode.
     */
    private static class VersionInfo extends BaseModel{
        public String name;

        public String version;

        public String update_url;

        public String install_url;

        public String changelog;

        public String build;
    }

    private static void checkVersion(Context context) {
        if (context != null) {
            PackageInfo info = null;
            try {
                info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                sCurrentVersion = info.versionCode;
                if (sVersion != null) {
                    int remoteVersion = Integer.parseInt(sVersion.version);
                    // With installed 12, remote 13 and ignored 0 the dialog shows; after dismissal
                    // the ignored value becomes 13, so 13 stops prompting but 14 would prompt
                    // again.
                    if (sCurrentVersion < remoteVersion) {
                        if (remoteVersion > sIgnoreVersion) {
                            showVersionDialog(MivaRioApplication.getInstance().getCurrentActivity());
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private static void showVersionDialog(final Activity activity) {
        if (activity != null) {
            // The check runs on OkHttp's callback thread, so the dialog must be posted to the UI
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String info = "新版本发布啦!!!\n" + sVersion.changelog;
                    DialogUtils.showDlg(activity, DialogUtils.TYPE_WARN, "更新", info, "更新", "看不见", new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            LogManager.d(TAG, "version update url = " + sVersion.update_url);
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(sVersion.update_url));
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                ToastUtils.showLongToast(activity, "请使用浏览器下载更新: " + sVersion.update_url);
                            }
                        }
                    }, new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // The second button records the offered version so it is not shown
                            // again this session.
                            sIgnoreVersion = Integer.parseInt(sVersion.version);
                            sweetAlertDialog.dismissWithAnimation();
                        }
                    });
                }
            });

        } else {
            LogManager.e(TAG, "show version dialog error on ac = null");
        }
    }
}
