/*
 * Shows, hides and queries the soft keyboard through one InputMethodManager, cached in a static
 * field from the first context passed.
 */
package com.mivario.android.utils;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtils {
	private static InputMethodManager sMethod;
	
	public static boolean isShow(Context context,View view){
		// A null view counts as not showing and never touches the manager.
		if (view == null){return false;}
		if (sMethod == null) {
			sMethod = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		return sMethod.isActive(view);
	}
	
	public static void hide(Context context,View v){
		if (sMethod == null) {
			sMethod = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		sMethod.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	public static void show(Context context,View v){
		if (sMethod == null) {
			sMethod = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		sMethod.showSoftInput(v, 0);
	}
	
	/**
	 * The Handler is created on the calling thread, so this must be called from a thread with a
	 * Looper, and the delayed show runs on that thread.
	 */
	public static void show(final Context c, final View v,int delayMillis){
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodUtils.show(c,v);
			}
		}, delayMillis);
	}
	
}
