package com.mivario.android.model;

import com.mivario.android.config.AppConfig;

public class Config {
    public static final String RECHARGE_METHOD_ALIPAY = "alipay";
    public static final String RECHARGE_METHOD_WEIXIN = "weixin";
    public Banner[] Banners;
    public String WelcomeMessage = "【系统】欢迎来到抓娃娃大作战";
    public String CopyrightMessage;
    public String QiniuBaseUrlstring = AppConfig.DEFAULT_QINIU_BASE_URL;
    public String[] RechargeMethods;
    //ws live
    public boolean WsLiveDisabled = true;
    /**
     * Until other values are assigned, live is disabled and the timeout is 1500.
     */
    public int WsLiveConnectionTimeout = 1500;

}
