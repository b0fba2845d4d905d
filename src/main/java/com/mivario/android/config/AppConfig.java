/*
 * Holds app-wide constants and endpoint strings, built in textual order: the server host comes
 * from a system property with a fallback, then base URLs, the host list and webview prefixes are
 * composed from it.
 */
package com.mivario.android.config;

public final class AppConfig {
    // App 常量
    public static final String APP_NAME              = "MivaRio:Android";
    public static final String CODE_NAME             = "mivario";
    public static final String TEST_USER_MAIL        = ""; // 测试帐号，上架前清空
    public static final String TEST_USER_PASS        = ""; // 测试密码，上架前清空

    public static final String LOCAL_HOST = "local.kqz";

    // 微信的开发者APP ID
    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

    // 腾讯云-音视频直播
    public static final int QCLOUD_LIVE_APP_ID       = 0;       // 可在腾讯云控制台-视频云 查看到
    public static final int QCLOUD_LIVE_ACCOUNT_TYPE= 0;        // 可在腾讯云控制台-视频云 查看到

    // 用于承载 webview页面内容 的约定的schema前缀，用于区分游戏内的webview和其它功能性webview
    public static final String WEBVIEW_SCHEMA_PREFIX = "cn-";
    public static final String WEBVIEW_APP_SCHEMA = "bobozhua";
    public static final String WEBVIEW_APP_SCHEMA2 = "mivario";

    /**
     * Read once at class initialization, so setting the property later changes neither this nor
     * the fields derived from it.
     */
    public static String SERVER_HOST = System.getProperty("mivario.server.host", "203.0.113.16");
    public static String SERVER_BASE = "https://"+ SERVER_HOST +":13322";
    public static String WEB_HOST = "web.prizegame.example";
    public static String WEB_SERVER_AND_PORT ;
    public static String WEB_SERVER_AND_PORT_PUBLIC;

    static {
        // Sits between the initializers above and below, so WEB_BASE and WEB_BASE_PUBLIC see these
        // values; placed after them, they would contain "null".
        WEB_SERVER_AND_PORT = WEB_HOST+":3001";
        WEB_SERVER_AND_PORT_PUBLIC = WEB_HOST;
    }
    public static String WEB_BASE = "http://" + WEB_SERVER_AND_PORT;
    public static String WEB_BASE_PUBLIC= "https://"+ WEB_SERVER_AND_PORT_PUBLIC;
    public static String API_BASE = SERVER_BASE;
    /**
     * Captures the host values at initialization; reassigning either host later leaves this array
     * unchanged.
     */
    public static String [] TRUSTED_HOSTS = new String[] { SERVER_HOST, WEB_HOST };

    public static String DEFAULT_QINIU_BASE_URL = "http://files.prizegame.example/";

    public static String WEBVIEW_URL_PAGE_PREFIX = WEBVIEW_APP_SCHEMA2 + "://" + WEB_HOST + "/";
    public static String URL_PRIVACY = "http://"+ WEB_HOST +"/site/privacy.html"; // 隐私条款链接
    public static String FIR_UPDATE_URL = "http://api.fir.im/apps/latest/YOUR_FIR_APP_ID?api_token=YOUR_FIR_API_TOKEN";

    public static void ResetValue() {
    }
}
