/*
 * Fills the chooser with one focusable square button, centered in the layout, whose click calls
 * the dialog's onLoadMobile.
 */
package com.seltatro.rtvsdk.rtvgame.account;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.seltatro.rtvsdk.rtvgame.R;

/**
 * Account method chooser. Mobile number is the only method, so it shows one button for it.
 */
public class AccountAuthChooseUI extends RelativeLayout {
	public AccountAuthChooseUI(Context context) {
		super(context);
	}

	/**
	 * index is not used.
	 */
	void setup(final AccountDialogTV dialog, int index) {
		ImageView mobile = new ImageView(getContext());
		mobile.setFocusable(true);
		mobile.setBackgroundResource(R.drawable.dialog_account_mobilemarket_btn);
		mobile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.onLoadMobile();
			}
		});
		// The same dimension serves as both width and height.
		int size = getResources().getDimensionPixelSize(R.dimen.dp_110);
		LayoutParams layout = new LayoutParams(size, size);
		layout.addRule(CENTER_IN_PARENT);
		addView(mobile, layout);
		// Focus starts on the button, so a remote's select key presses it.
		mobile.requestFocus();
	}
}
