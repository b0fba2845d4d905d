/*
 * Developer screen that, when the update button is pressed, rewrites the server endpoints held in
 * AppConfig's static fields from three text boxes.
 */
package com.mivario.android.activity;

import android.os.Bundle;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivario.android.R;
import com.mivario.android.config.AppConfig;

public class DevSettingsActivity extends BaseActivity {
	@BindView(R.id.server_ip_text)
	EditText serverIP;
	@BindView(R.id.domain_name_text)
	EditText domainName;
	@BindView(R.id.qiniu_address_domain_text)
	EditText qiniuDomain;

	@Override
	public int getLayoutId() {
		return R.layout.activity_dev_settings;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
	}

	@Override
	public boolean useEventBus() {
		return false;
	}

	@OnClick(R.id.update_appconfig_button)
	void resetServerIPs() {
		AppConfig.SERVER_HOST = serverIP.getText().toString();
		AppConfig.SERVER_BASE = "https://" + AppConfig.SERVER_HOST + ":13322";
		AppConfig.WEB_HOST = domainName.getText().toString();
		AppConfig.WEB_SERVER_AND_PORT = AppConfig.WEB_HOST + ":3001";
		AppConfig.WEB_SERVER_AND_PORT_PUBLIC = AppConfig.WEB_HOST;
		AppConfig.WEB_BASE = "http://" + AppConfig.WEB_SERVER_AND_PORT;
		AppConfig.WEB_BASE_PUBLIC = "https://" + AppConfig.WEB_SERVER_AND_PORT_PUBLIC;
		AppConfig.API_BASE = AppConfig.SERVER_BASE;
		AppConfig.TRUSTED_HOSTS = new String[]{AppConfig.SERVER_HOST, AppConfig.WEB_HOST};
		AppConfig.DEFAULT_QINIU_BASE_URL = qiniuDomain.getText().toString();
		AppConfig.WEBVIEW_URL_PAGE_PREFIX = AppConfig.WEBVIEW_APP_SCHEMA2 + "://" + AppConfig.WEB_HOST + "/";
		AppConfig.URL_PRIVACY = "http://" + AppConfig.WEB_HOST + "/site/privacy.html";
	}
}
