/*
 * Runs the TV welcome screen: it initialises shared libraries, logs in through RTVSDK, and loops a
 * random entrance animation until the login outcome is known. A successful SDK login either starts
 * an APK download and install, or fills the shared poster and recharge configs and then asks the
 * game API for a token, after a gender, avatar and nickname dialog chain for new users. The token
 * reply stores the user, token and wallet and schedules the global TCP check. The flags mUpgrading
 * and mLogging and the counter mTryLoginCount are shared by the login callbacks, the download
 * thread and the animation listener, which on each animation end opens the root page, quits or
 * retries.
 */
package com.mivario.android.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import butterknife.BindViews;

import com.mivario.android.MivaRioApplication;
import com.mivario.android.R;
import com.mivario.android.manager.APIManager;
import com.mivario.android.manager.AuthManager;
import com.mivario.android.manager.GlobalTCPManager;
import com.mivario.android.manager.URLManager;
import com.mivario.android.model.Poster;
import com.mivario.android.model.User;
import com.mivario.android.model.Wallet;
import com.mivario.android.tv.config.PosterConfig;
import com.mivario.android.tv.config.RechargeConfig;
import com.mivario.android.tv.views.DialogUtilsTv;
import com.mivario.android.utils.GlideAlbumLoader;
import com.mivario.android.views.ToastUtils;
import com.seltatro.rtvsdk.api.RTVLoginCallback;
import com.seltatro.rtvsdk.api.RTVSDK;
import com.seltatro.rtvsdk.rtvgame.RTVModuleImpl;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 游戏加载页面.
 */
public class WelcomeActivity extends BaseActivity {
    private static final String TAG = WelcomeActivity.class.getSimpleName();

    @BindViews({ R.id.welcome_section_1, R.id.welcome_section_2, R.id.welcome_section_3 })
    View[] mWelcomeSections;
    @BindViews({ R.id.welcome_section_1_top, R.id.welcome_section_2_top, R.id.welcome_section_3_top })
    View[] mWelcomeSectionTops;
    @BindViews({ R.id.welcome_section_1_bot, R.id.welcome_section_2_bot, R.id.welcome_section_3_bot })
    View[] mWelcomeSectionBots;

    private Handler uiHandler = new Handler();
    /**
     * Login attempts left. tryLogin decrements before checking, so 3 allows three attempts (3→2,
     * 2→1, 1→0) and the fourth call drops it to -1 and gives up; a negative value also tells the
     * animation listener to finish the activity.
     */
    private int mTryLoginCount = 3;
    /**
     * Volatile because the download thread writes it while the animation listener on the UI thread
     * reads it.
     */
    private volatile boolean mUpgrading = false;  // 用户是否正在升级游戏
    /**
     * True while a login or token request is pending; while set, the animation listener neither
     * navigates nor starts another tryLogin.
     */
    private volatile boolean mLogging = false;
    /**
     * Milliseconds to wait before MSG_TO_MAIN_NOW when the login check finds no session.
     */
    private static final long WELCOME_EXTRA_TIME = 2000L;
    /**
     * Message codes dispatched by mHandler.
     */
    private static final int MSG_TO_LOGIN = 1;
    private static final int MSG_TO_MAIN_CHECK_LOGIN = 2;
    private static final int MSG_TO_MAIN_NOW = 3;

    @Override
    public boolean useEventBus() {
        return false;
    }

    @Override
    public void initData(final Bundle savedInstanceState) {
        initLibs();
        // 尝试登录, 判断是否升级, 请求推广信息获得游戏参数
        tryLogin();
        // The animation loop started here is what polls the login flags and decides when to leave.
        initAnimation();
    }
    private void tryLogin() {
        mTryLoginCount--;
        // After the last attempt only a toast is shown; the activity is closed later by the
        // animation listener when it sees the negative count.
        if (mTryLoginCount < 0) {
            ToastUtils.showNormalToast("登录失败");
            return;
        }

        // Set before the SDK call so the animation listener does not start a second login
        // meanwhile.
        mLogging = true;
        boolean invoked = RTVSDK.login(this, new RTVLoginCallback() {
            @Override
            public void loginSuccess(boolean visitor, String uuid, String displayId, String createTime, JSONObject extra) {
                // optBoolean gives false when the key is absent, so only an explicit true takes
                // the registration path.
                boolean newuser = extra.optBoolean("newuser");
                // need upgrade
                if (extra.has("updateurl")) {
                    // If reading the URL throws, the exception is ignored and the rest of the
                    // login handling runs as if no update were offered.
                    try {
                        String updateurl = extra.getString("updateurl");
                        // mUpgrading keeps the animation loop from leaving or quitting, and
                        // returning here leaves mLogging true, until the download thread clears
                        // both on failure.
                        mUpgrading = true;
                        downloadApk(updateurl);
                        return;
                    } catch (Exception e) {
                    }
                }

                if (extra.has("posters")) {
                    try {
                        JSONArray posters = extra.getJSONArray("posters");
                        // Cleared first so a repeated login does not append to old entries; if an
                        // entry fails to parse, the list keeps the entries before it.
                        Poster.posters.clear();
                        for (int i = 0; i < posters.length(); i++) {
                            JSONObject poster = posters.getJSONObject(i);
                            Poster p = new Poster();
                            p.posterImage = poster.optString("image");
                            p.posterWeb = poster.optString("web");
                            Poster.posters.add(p);
                        }
                    } catch (Exception e) {
                    }
                }
                if (extra.has("gameposter")) {
                    try {
                        JSONArray gamePosters = extra.getJSONArray("gameposter");
                        // The array is replaced, sized to the JSON length; optString turns each
                        // element into its string form.
                        PosterConfig.POSTERS = new String[gamePosters.length()];
                        for (int i = 0; i < gamePosters.length(); i++) {
                            PosterConfig.POSTERS[i] = gamePosters.optString(i);
                        }
                    } catch (Exception e) {
                    }
                }
                // RechargeConfig 的参数在获得后进行初始化
                if (extra.has("recharges")) {
                    try {
                        JSONArray recharges = extra.getJSONArray("recharges");
                        // If an entry is not a JSON object, parsing stops and the remaining slots
                        // of the new array stay null.
                        RechargeConfig.PITEMS = new RechargeConfig.RechargeItem[recharges.length()];
                        for (int i = 0; i < recharges.length(); i++) {
                            JSONObject recharge = recharges.getJSONObject(i);
                            // optInt yields 0 for a missing price or fen.
                            RechargeConfig.RechargeItem item = new RechargeConfig.RechargeItem(
                                    recharge.optString("item"),
                                    recharge.optString("description"),
                                    recharge.optInt("price"),
                                    recharge.optInt("fen"));
                            RechargeConfig.PITEMS[i] = item;
                        }
                    } catch (Exception e) {
                    }
                }
                // 从服务器请求gametoken
                if (newuser) {
                    // 确定昵称
                    String nickname = extra.optString("nickname");
                    // New users go through the dialogs before the token request; mLogging stays
                    // true until requestToken's callback clears it.
                    registerRuulai(uuid, nickname);
                }
                else if (AuthManager.getInstance().isLoggedInRuulai(uuid)){
                    // 已有uuid和token，无需再登录
                    mLogging = false;
                }
                else {
                    // Returning users request a token with no extra parameters.
                    requestToken(uuid, null);
                }
            }

            @Override
            public void loginFailed(Throwable throwable) {
                // Cleared before retrying; tryLogin sets it again and spends one more attempt.
                mLogging = false;
                tryLogin();
                Log.i(TAG, "Ruulai-failed: " + throwable);
            }

            @Override
            public void loginCancel() {
                mLogging = false;
                tryLogin();
                Log.i(TAG, "Ruulai-canceled");
            }
        });
        if (!invoked) {
            // When the SDK did not start a login, a token is requested directly for the uuid the
            // SDK already holds.
            requestToken(RTVSDK.getUuid(), null);
        }
    }

    private void initAnimation() {
        // All three sections start hidden; randomAnimation reveals one of them after 500 ms.
        mWelcomeSections[0].setVisibility(View.GONE);
        mWelcomeSections[1].setVisibility(View.GONE);
        mWelcomeSections[2].setVisibility(View.GONE);

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                randomAnimation();
            }
        }, 500);
    }

    private Random mRandom = new Random();

    private void randomAnimation() {
        // Picks one of three sections and a horizontal position: offset = dp_60 + dp_600 × posx in
        // pixels, so posx 0.5 places it at dp_60 plus half of dp_600 from the left.
        int index = mRandom.nextInt(3);
        float posx = mRandom.nextFloat();
        float offsetx = getResources().getDimension(R.dimen.dp_60) + getResources().getDimension(R.dimen.dp_600) * posx;
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) mWelcomeSections[index].getLayoutParams();
        // Aligning to the parent's left edge makes leftMargin an absolute offset from that edge.
        layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layout.leftMargin = (int) (offsetx);
        mWelcomeSections[index].setLayoutParams(layout);

        Animation animationTop, animationBot;
        animationTop = AnimationUtils.loadAnimation(this, R.anim.anim_welcome_from_top);
        // Only the top animation carries the listener, so its end drives the loop while the bottom
        // one runs alongside.
        animationTop.setAnimationListener(mRandomAnimationListener);
        animationBot = AnimationUtils.loadAnimation(this, R.anim.anim_welcome_from_bot);
        mWelcomeSections[index].setVisibility(View.VISIBLE);
        mWelcomeSectionTops[index].startAnimation(animationTop);
        mWelcomeSectionBots[index].startAnimation(animationBot);
    }

    private Animation.AnimationListener mRandomAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Detached from the finished animation; randomAnimation attaches it to a freshly
            // loaded one.
            animation.setAnimationListener(null);
            // 进入首页
            if (!mUpgrading && !mLogging && AuthManager.getInstance().isLoggedIn()) {
                // Reached only when no upgrade or request is pending and AuthManager reports a
                // session.
                URLManager.getInstance().openRootPage(context);
                finish();
            }
            else {
                // Attempts exhausted and no upgrade running: the screen closes instead of looping.
                if (!mUpgrading && mTryLoginCount < 0) {
                    // 登录失败, 直接退出
                    finish();
                }
                else {
                    // A new login starts only when none is pending; the animation repeats either
                    // way, including during an upgrade.
                    if (!mLogging) {
                        tryLogin();
                    }
                    randomAnimation();
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.tv_activity_welcome;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are dropped so none is handled after the activity is destroyed.
        mHandler.removeMessages(MSG_TO_MAIN_NOW);
        mHandler.removeMessages(MSG_TO_MAIN_CHECK_LOGIN);
        mHandler.removeMessages(MSG_TO_LOGIN);
        mHandler = null;
    }

    /**
     * MSG_TO_MAIN_CHECK_LOGIN goes to main at once when logged in, otherwise waits
     * WELCOME_EXTRA_TIME and then goes to main through MSG_TO_MAIN_NOW regardless.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TO_LOGIN) {
                go2Login();
            }
            else if (msg.what == MSG_TO_MAIN_CHECK_LOGIN) {
                if (AuthManager.getInstance().isLoggedIn()) {
                    go2Main();
                }
                else {
                    mHandler.sendEmptyMessageDelayed(MSG_TO_MAIN_NOW, WELCOME_EXTRA_TIME);
                }
            }
            else if (msg.what == MSG_TO_MAIN_NOW) {
                go2Main();
            }
        }
    };

    private void initLibs() {
        // 初始化GLOAB NET
        GlobalTCPManager.getInstance();

        // 初始化相册功能
        Album.initialize(AlbumConfig.newBuilder(this)
                .setAlbumLoader(new GlideAlbumLoader())
                .setLocale(Locale.CHINA)
                .build());
        // 初始化Bugout
        MivaRioApplication.initBugOut(this);
    }

    private void go2Main() {
        requestBalance(true);
    }

    private void go2Login() {
    }

    /**
     * Builds the session from the token reply; "Account" and "AccountWallet" must be present, and
     * Id must be numeric text, e.g. "42" or 42 both give 42L, while a missing Id gives "" and
     * Long.parseLong throws.
     */
    private void go2Login(String ruulaiId, JSONObject result) {
        JSONObject accountJson = result.optJSONObject("Account");
        User account = new User();
        account.AdminUser = accountJson.optBoolean("AdminUser");
        account.AvatarUrl = accountJson.optString("AvatarUrl");
        account.Gender = accountJson.optString("Gender");
        account.Id = Long.parseLong(accountJson.optString("Id"));
        account.IlvbStreamAccount = accountJson.optString("LiveAccount");
        account.Username = accountJson.optString("Username");

        Wallet wallet = new Wallet();
        wallet.Balance = result.optJSONObject("AccountWallet").optInt("Balance");

        Log.d(TAG, ruulaiId);
        Log.d(TAG, account.toString());
        String token = result.optString("Token");
        // Once the token is stored here, AuthManager can report a session and the animation
        // listener may open the root page.
        AuthManager.getInstance().updateRuulai(ruulaiId, account, token);
        APIManager.getInstance().putWallet(wallet);

        // 建立GLOBAL TCP连接
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The TCP check runs 200 ms later on the UI thread handler.
                GlobalTCPManager.getInstance().checkForInterval();
            }
        }, 200);
    }

    /**
     * Calls the game API token endpoint with params, which are null for returning users and
     * gender, avatar and nickname for new ones.
     */
    private void requestToken(String uuid, Map<String, String> params) {
        RTVModuleImpl.getInstance().getGameApi().game("YOUR_GAME_ID", "games/zhuawawa/token", params,
                new com.seltatro.rtvsdk.util.Callback() {
            @Override
            public <T> void done(T o, Exception e) {
                if (e != null) {
                    ToastUtils.showErrorToast(context, "登录失败");
                }
                else {
                    JSONObject json = (JSONObject) o;
                    // A missing AppCode gives "" from optString, so only an explicit "0" counts as
                    // success.
                    if ("0".equals(json.optString("AppCode"))) {
                        go2Login(uuid, json.optJSONObject("Result"));
                    }
                    else {
                        ToastUtils.showErrorToast(context, "登录失败");
                    }
                }
                // Cleared on every outcome so the animation listener can either navigate or retry.
                mLogging = false;
            }
        });
    }

    /**
     * Chains three dialogs, gender, then avatar, then nickname prefilled from the server; each
     * confirm opens the next, and only the last one requests the token, so cancelling any step
     * sends no request and leaves mLogging set.
     */
    private void registerRuulai(final String uuid, final String nickname) {
        DialogUtilsTv.showGenderDialog(this, new DialogUtilsTv.DlgCallback() {
            @Override
            public void onConfirm(DialogInterface dialog, Object ret) {
                final String gender = (String) ret;
                DialogUtilsTv.showAvatarDialog(WelcomeActivity.this, new DialogUtilsTv.DlgCallback() {
                    @Override
                    public void onConfirm(DialogInterface dialog, Object ret) {
                        final String avatar = (String) ret;
                        DialogUtilsTv.showNicknameDialog(WelcomeActivity.this, nickname, new DialogUtilsTv.DlgCallback() {
                            @Override
                            public void onConfirm(DialogInterface dialog, Object ret) {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("gender", gender);
                                params.put("avatar", avatar);
                                params.put("nickname", (String) ret);
                                requestToken(uuid, params);
                            }
                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        });
                    }
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
            }

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    private void downloadApk(String url) {
        // The dialog cannot be cancelled; the download runs on a new thread so the UI thread stays
        // free.
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("更新游戏");
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(false);
        dialog.show();
        new Thread(new DownloadApk(dialog, url)).start();
    }

    private class DownloadApk implements Runnable {
        /**
         * Stream fields are kept on the object so the finally block can close whichever of them
         * was opened.
         */
        FileOutputStream fos;
        InputStream is;
        private ProgressDialog dialog;
        private String updateUrl;

        public DownloadApk(ProgressDialog dialog, String updateurl) {
            this.dialog = dialog;
            this.updateUrl = updateurl;
        }

        @Override
        public void run() {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().get().url(updateUrl).build();
            try {
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    Log.d(TAG, "开始下载apk");
                    // contentLength is -1 when the server sends no length; the value is cast to
                    // int for the progress maximum.
                    long contentLength = response.body().contentLength();
                    dialog.setMax((int)contentLength);
                    // 存放在应用私有目录, 其他应用无法替换; 安装器只需读取
                    File apkFile = new File(getFilesDir(), System.currentTimeMillis() + ".apk");
                    fos = new FileOutputStream(apkFile);
                    is = response.body().byteStream();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    int total = 0;
                    // Reads 1024-byte chunks and adds each chunk's length to total, e.g. three
                    // full chunks give progress 3072.
                    while((len = is.read(buffer)) != -1) {
                        try {
                            Thread.sleep(1);
                        }
                        catch (InterruptedException e) {
                            ToastUtils.showNormalToast("更新失败");
                            continue;
                        }
                        fos.write(buffer, 0, len);
                        fos.flush();
                        total += len;
                        dialog.setProgress(total);
                    }
                    // Readable by everyone so the package installer can open the file from the
                    // app's private directory.
                    apkFile.setReadable(true, false);
                    installApk(apkFile);
                }
                else {
                    response.close();
                    // Both flags are cleared so the animation listener can retry login or
                    // navigate.
                    mLogging = mUpgrading = false;
                }
            } catch (IOException e) {
                ToastUtils.showNormalToast("更新失败");
                mLogging = mUpgrading = false;
            }
            finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    is = null;
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    fos = null;
                }
            }
            // Reached after the streams are closed, on both success and failure.
            dialog.dismiss();
        }
    }

    private static final int REQUEST_INSTALL_CODE = 10000;
    /**
     * Opens the system installer for the file through ACTION_VIEW with the APK MIME type and
     * request code 10000.
     */
    private void installApk(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivityForResult(intent, REQUEST_INSTALL_CODE);
    }
}
