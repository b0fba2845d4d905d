/*
 * Common base for the app's activities. It keeps the screen on, reports resume and pause to the
 * Umeng analytics agent, and registers a screen on/off receiver while music is enabled. Subclasses
 * can call hookTvBalance to bind a balance label, refreshed from the wallet API on each resume,
 * and a recharge button that opens a dialog listing RechargeConfig.PITEMS. It also manages a
 * single reusable progress dialog, and event bus use stays on unless a subclass turns it off.
 */
package com.mivario.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cn.droidlover.xdroid.base.XActivity;

import com.mivario.android.R;
import com.mivario.android.manager.APIManager;
import com.mivario.android.manager.LogManager;
import com.mivario.android.manager.SettingManager;
import com.mivario.android.model.Wallet;
import com.mivario.android.receiver.ScreenOffReceiver;
import com.mivario.android.tv.config.RechargeConfig;
import com.mivario.android.tv.views.RechargeVH;
import com.mivario.android.views.DialogUtils;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends XActivity {

	public static String TAG= BaseActivity.class.getSimpleName();

	private Dialog mProgressDialog;
	private ScreenOffReceiver mOffReceiver;

	@Override
	public int getLayoutId() {
		// Zero here; each concrete activity overrides this with its own layout.
		return 0;
	}

	@Override
	public boolean useEventBus() {
		return true;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		LogManager.d(getLocalClassName(),"initData");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if(mTvBalance!=null) {
			// mTvBalance is only set through hookTvBalance, so activities without a balance label
			// make no wallet request here.
			requestBalance(false);
		}

		// The null check stops the receiver from being registered again on every resume. It is
		// created only if music is enabled at that moment, and it stays registered until
		// onDestroy.
		if(mOffReceiver == null && SettingManager.getInstance().ismEnableMusic()){
			mOffReceiver=new ScreenOffReceiver();
			IntentFilter intentFilter=new IntentFilter();
			intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
			intentFilter.addAction(Intent.ACTION_SCREEN_ON);

			registerReceiver(mOffReceiver,intentFilter);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mOffReceiver!=null){
			// Unregisters only a receiver that onResume actually registered, so activities that
			// never added one skip this call.
			unregisterReceiver(mOffReceiver);
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// The keep-screen-on flag is put on the window before the base class's creation steps run.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				 WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
	}

	protected TextView mTvBalance;

	/*
	* update balance textview
	* */
	public void requestBalance(boolean show) {
		// The label is checked again inside the callback because the answer arrives after this
		// method returns. A null wallet shows "...", and any other wallet shows its balance as a
		// decimal integer.
		APIManager.getInstance().requestWallet(show, new APIManager.Callback<Wallet>() {
			@Override
			public void callback(Wallet wallet) {
				if (mTvBalance != null)
					mTvBalance.setText(wallet == null ? "..." : String.format("%d", wallet.Balance));
			}
		});
	}

	/*
	* hook,make clickView click to show balance dialog
	* @param clickView recharge button
	* @param textView balance textview on wiew
	* */
	public void hookTvBalance(View clickView, TextView textView) {
		// Storing the label here is what lets onResume refresh it later; a null label or null
		// button just skips that part.
		mTvBalance = textView;
		if (mTvBalance!=null) {
			requestBalance(false);
		}
		if(clickView!=null)clickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBalanceDialog();
			}
		});
	}

	protected void showBalanceDialog() {
		// Inflated without a parent because the dialog supplies its own window; touching outside
		// the dialog closes it.
		final View dialogView = LayoutInflater.from(this).inflate(R.layout.tv_dialog_recharge, null);
		final Dialog dialog = new Dialog(this, R.style.dialog_style);
		RecyclerView recyclerView=(RecyclerView)dialogView.findViewById(R.id.dialog_recycler_view);
		dialog.setContentView(dialogView);
		dialog.setCanceledOnTouchOutside(true);

		RechargeAdapter adapter=new RechargeAdapter();
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		dialog.show();
	}

	/**
	 * simple dailog,no param to show
	 */
	protected void showProgressDlg() {
		// Only one dialog is kept; further calls do nothing until hideProgressDlg clears it.
		if (mProgressDialog == null)
			mProgressDialog = DialogUtils.showProgressDialog(this);
	}

	protected void hideProgressDlg() {
		if (mProgressDialog != null) {
			// Dismiss failures are logged and swallowed. The field is reset either way, so the
			// next showProgressDlg builds a fresh dialog.
			try {
				mProgressDialog.dismiss();
			} catch (Exception e) {
				LogManager.d("Dialog", "dismiss progress dialog fail", e);
			}
			mProgressDialog = null;
		}
	}

	/**
	 * Adapter over the fixed RechargeConfig.PITEMS array: the row count is its length and row n
	 * shows item n.
	 */
	class RechargeAdapter extends RecyclerView.Adapter<RechargeVH>{
		@Override
		public RechargeVH onCreateViewHolder(ViewGroup parent, int viewType) {
			return new RechargeVH(LayoutInflater.from(context).
					inflate(R.layout.tv_rc_item_recharge,parent,false));
		}

		@Override
		public void onBindViewHolder(RechargeVH holder, int position) {
			RechargeConfig.RechargeItem i = RechargeConfig.PITEMS[position];
			// The item itself becomes the row's tag so the row view carries its recharge item; the
			// first row requests focus when bound.
			holder.mItemView.setTag(i);
			holder.setDescription(i.description);
			holder.setPrice(i.price);
			if (position == 0) holder.requestFocus();
		}

		@Override
		public int getItemCount() {
			return RechargeConfig.PITEMS.length;
		}
	}
}
