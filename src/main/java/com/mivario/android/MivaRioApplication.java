/*
 * Application object that boots the app's shared services and keeps process-wide state for
 * activities. onCreate stores the singleton, starts logging, Fresco, the manager singletons and
 * the RTVSDK module, then registers itself for activity lifecycle callbacks. Those callbacks track
 * the currently resumed activity. Together with onTrimMemory they toggle the background flag that
 * starts and stops the background music. Static helpers ask an activity for the runtime
 * permissions it needs and react to the user's answer.
 */
package com.mivario.android;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.mivario.android.manager.APIManager;
import com.mivario.android.manager.AuthManager;
import com.mivario.android.manager.LiveManager;
import com.mivario.android.manager.LogManager;
import com.mivario.android.manager.SoundManager;
import com.mivario.android.manager.URLManager;
import com.mivario.android.views.ToastUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.seltatro.rtvsdk.api.RTVSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MivaRioApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks{

	/**
	 * Set in onCreate; before that getInstance returns null and getAppContext throws a
	 * NullPointerException.
	 */
	private static MivaRioApplication sInstance;

	private static final String TAG = MivaRioApplication.class.getSimpleName();

	/**
	 * Request code passed to requestPermissions; onPermissonCallback ignores results that carry
	 * any other code.
	 */
	public static final int REQUEST_PHONE_PERMISSIONS = 0;
	private static final String[] PERMISSIONS = new String[]{
			Manifest.permission.READ_PHONE_STATE,

			Manifest.permission.WAKE_LOCK,
			Manifest.permission.MODIFY_AUDIO_SETTINGS,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	public static MivaRioApplication getInstance() {

		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before anything else so the managers started below can already reach the
		// application through getInstance or getAppContext.
		sInstance = this;

		LogManager.init();

		Fresco.initialize(this);

		AuthManager.getInstance();
		LiveManager.getInstance();
		APIManager.getInstance();
		URLManager.getInstance();

		RTVSDK.initModule(this);

		// Registered last, so only activities created after this point are reported, with the
		// application itself as the listener.
		this.registerActivityLifecycleCallbacks(this);
	}

	public static Context getAppContext() {
		return sInstance.getApplicationContext();
	}

	private Activity mCurrentActivity=null;

	public Activity getCurrentActivity(){
		return mCurrentActivity;
	}

	/**
	 * On API 23 and later, collects only the entries of PERMISSIONS not yet granted and asks for
	 * them in one request. Nothing is requested when all are granted, or on older APIs. The answer
	 * arrives in the activity's onRequestPermissionsResult, which MainRoomActivity forwards to
	 * onPermissonCallback.
	 */
	public static void checkPermission(Activity context){
		List<String> permissionsList = new ArrayList<>();
		if (Build.VERSION.SDK_INT >= 23) {
			for (String p : PERMISSIONS) {
				if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED)
					permissionsList.add(p);
			}
			if(permissionsList.size()!=0){
				context.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
						REQUEST_PHONE_PERMISSIONS);
			}
		}
	}

	/**
	 * True below API 23, where there is no runtime check; otherwise reports whether writing
	 * external storage is granted.
	 */
	public static boolean checkStoragePermisson(Activity context){
		return Build.VERSION.SDK_INT < 23 || context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
				PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Walks permissions and results as parallel arrays. Each denied storage or phone-state entry
	 * shows a toast and finishes the activity, while denials of the other requested permissions
	 * are tolerated.
	 */
	public static void onPermissonCallback(Activity activity,int requestCode, String[] permissions,
										   int[] results){
		if (requestCode == REQUEST_PHONE_PERMISSIONS && permissions !=null) {
			for (int i = 0; i < permissions.length; i++) {
				if (results[i] == PackageManager.PERMISSION_DENIED &&
						(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i]) ||
						Manifest.permission.READ_PHONE_STATE.equals(permissions[i]))
						) {
					ToastUtils.showNormalToast(activity, "请授权...");
					activity.finish();
				}
			}
		}
	}

	public static void initBugOut(Context context){
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * Starts true so the first resumed activity starts the background music; onTrimMemory sets it
	 * back when the UI is hidden.
	 */
	private boolean mInBackground=true;

/////////////////////////////activity life cycle for bg music ////////////////////////////////////////////////////////////

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onActivityStarted(Activity activity) {

	}

	@Override
	public void onActivityResumed(Activity activity) {
		// Only the switch from background to foreground plays the music, so moving between
		// activities does not restart it.
		if(mInBackground){
			mInBackground =false;
			SoundManager.getInstance().playBGM();
		}
		mCurrentActivity = activity;
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// Cleared only when the paused activity is still the current one, so a callback for an
		// older activity cannot wipe a newer one.
		if(activity.equals(mCurrentActivity)){
			mCurrentActivity = null;
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {

	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Same guard as in onActivityPaused: destroying a previous activity after another has
		// resumed leaves the newer reference in place.
		if(activity.equals(mCurrentActivity)){
			mCurrentActivity = null;
		}
	}

	public boolean isInBackground() {
		return mInBackground;
	}

	public void setInBackground(boolean mInBackground) {
		this.mInBackground = mInBackground;
	}

//////////////////////////activity life cycle for bg music end////////////////////////////////////////////////////////////

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// TRIM_MEMORY_UI_HIDDEN means the app's UI is no longer visible. The flag is raised, the
		// music stops and the live room is switched to 0 with null, so the next resume plays the
		// music again.
		if (level == TRIM_MEMORY_UI_HIDDEN) {
			mInBackground = true;
			SoundManager.getInstance().stopBGM();
			LiveManager.getInstance().switchRoom(0,null);
		}
	}

	/**
	 * Builds a UUID whose high half is the hash of "233" followed by seven digits, each one the
	 * length mod 10 of a Build field; for example, a 12-character MODEL adds "2". The low half
	 * hashes Build.SERIAL read by reflection, or the literal "serial" when that read throws.
	 */
	private static String getUniquePsuedoID() {
		String m_szDevIDShort = "233" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
				Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 +
				Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 +
				Build.PRODUCT.length() % 10;
		String serial;
		String m_szDevID;
		try {
			serial = Build.class.getField("SERIAL").get(null).toString();
			m_szDevID = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
		} catch (Exception e) {
			serial = "serial";
			m_szDevID = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
		}
		return m_szDevID;
	}
}
