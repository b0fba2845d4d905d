/*
 * Builds the app's directories and creates them on each call when they are absent: a logs folder
 * in internal app storage, and a mivario folder on external storage that holds logs, video and a
 * hidden .temp area.
 */
package com.mivario.android.utils;

import android.os.Environment;
import android.support.annotation.NonNull;

import com.mivario.android.MivaRioApplication;
import com.mivario.android.manager.LogManager;

import java.io.File;

public class StorageUtils {
	private static final String TAG = "StorageUtils";

	private static final String ROOT_DIR = "mivario";
	
	private static final String LOG_DIR = "logs";
	private static final String VIDEO_DIR = "video";
	private static final String TEMP_DIR = ".temp";

	/**
	 * Internal app storage, separate from getLogDir, which sits under the external mivario folder.
	 */
	public static File getLogRoot() {
		File dir = new File(MivaRioApplication.getInstance().getFilesDir(), LOG_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
	
	public static File getMainLogRoot() {
		File dir = new File(getLogRoot(), "main");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
	
	public static File getRootDir() {
		// The mkdirs result is ignored here, unlike in checkDir.
		File root = new File(Environment.getExternalStorageDirectory(), ROOT_DIR);
		if (!root.exists()) {
			root.mkdirs();
		}
		return root;
	}

	/**
	 * Returns the path even when mkdirs fails and only logs the error, so callers can receive a
	 * path to a directory that does not exist.
	 */
	public static String getTempDir() {
		String path = new File(getRootDir(), TEMP_DIR).getAbsolutePath();
		File file = new File(path);
        if (!file.exists()) {
            if (!file.mkdirs()) {
            	LogManager.e(TAG, "sd error");
            }
        }
        return path;
	}

	public static String getTempFile(String name) {
		return new File(getTempDir(), name).getAbsolutePath();
	}
	
	/**
	 * get the apk's logs root directory
	 */
	public static File getLogDir() {
		File file = new File(getRootDir(), LOG_DIR);
		if (!checkDir(file)) {
			file = null;
		}
		return file;
	}
	
	public static File getVideoDir() {
		File file = new File(getRootDir(), VIDEO_DIR);
		if(!checkDir(file)){
			file = null;
		}
		return file;
	}
	
	/**
	 * Returns false for null or when mkdirs fails and true for an existing directory, which lets
	 * getLogDir, getVideoDir and getTempChildDir return null instead of a missing directory.
	 */
	private static boolean checkDir(File dir) {
		boolean ret = true;
		if (null != dir) {
			if (!dir.exists()) {
				ret = dir.mkdirs();
            }
		} else {
			ret = false;
		}
		return ret;
	}
	
	public static File getTempChildDir(@NonNull String childName) {
		File dir = new File(StorageUtils.getTempDir(), childName);
		if (!checkDir(dir)) {
			dir = null;
		}
		return dir;
	}
}
