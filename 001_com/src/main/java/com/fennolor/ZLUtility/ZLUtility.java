/*
 * Connects native code to Android services for battery, brightness, network, CPU details,
 * permissions, DNS, photos, message boxes and the screen's safe area. Commands reach action as a
 * name plus a string map, and action sends each one to a private helper. A result comes back
 * either as the returned string or, when the work runs later on the UI thread or a worker thread,
 * through one of the native callbacks. The constructor stores the instance in currentZLUtility so
 * that the static activity hooks at the end can reach its Activity. Some reads take two steps:
 * getBrightness then getOldBrightness, and getSafeArea(true) then getSafeArea(false), with
 * onAsyncActionEnd marking the point between them.
 */
package com.fennolor.ZLUtility;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Debug;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fennolor.browser.ZLBrowser;
import com.fennolor.photoutil.ImageFilePath;
import com.fennolor.sdk.ZLPermission;
import com.fennolor.sdk.http.TencenHttpDnsMgr;
import com.fennolor.sdk.photo.ZLPhotoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ZLUtility {
	private static String TAG = "zlutility";
	/**
	 * Last window brightness stored by getBrightness. It starts at -1.0f, the same value a window
	 * reports when it has no brightness override, so getOldBrightness also returns -1 when nothing
	 * has been read yet.
	 */
	private static float screenBrightness = -1.0f;
	private Activity mActivity = null;
	private ZLPermission m_PermissionMgr = null;

	/**
	 * Points to the most recently constructed instance. The static hooks
	 * onRequestPermissionsResult and onActivityResult reach an Activity through this field, so a
	 * later construction redirects them.
	 */
	public static ZLUtility currentZLUtility = null;

	/**
	 * Becomes non-null once battery monitoring has started, and getBattery and monitorBatteryState
	 * both check it so the receiver is registered at most once per instance.
	 */
	private BroadcastReceiver batteryLevelRcvr;

	private IntentFilter batteryLevelFilter;

	/**
	 * Becomes non-null after the first initNetworkCheck, so later calls return without registering
	 * a second callback.
	 */
	private ConnectivityManager.NetworkCallback networkCallback;

	/**
	 * The native methods below carry results and events back. They are called from whichever
	 * thread produces the event: UI-thread runnables, the connectivity callback, or the worker
	 * thread started by getHostByNameAsync.
	 */
	public static native void onNetworkAvailable(int network);

	public static native void onNetworkLosing();

	public static native void onNetworkLost();

	public static native void onNetworkUnavailable();

	public static native void onNetworkCapabilitiesChanged(int network);

	public static native void onGetImage(int result, String path);

	public static native void onGetPictureData(int result, String path, Bitmap bitmap);

	public static native void onDestroy();

	public static native void onSaveImageToAlbum(int result, String path, String nameInAlbum);

	public static native void onMsg(String msg);

	public static native void onMessageBoxClick(int button, int request);

	public static native void onGetHostByNameAsync(int ret, String ip, String msg);

	public static native void onPermissionResult(int requestCode, String permission, int result);

	public static native void onLowMemory(int memUsageInMB);

	/**
	 * The one instance-level callback; monitorBatteryState's receiver calls it with the computed
	 * percentage (or -1), the raw temperature extra and the raw status extra.
	 */
	public native void onBattery(int battery, int temperature, int state);

	public static native void onAsyncActionEnd(String action);

	/**
	 * Values returned by getNetworkState. A mobile result is 200 plus getNetworkClass's 0, 2, 3 or
	 * 4, so 200, 202, 203 and 204 all mean a mobile connection.
	 */
	static final int CONNECT_TYPE_UNAVAILABLE = -1;
	static final int CONNECT_TYPE_UNKNOWN = 0;
	static final int CONNECT_TYPE_WIFI = 100;
	static final int CONNECT_TYPE_MOBILE = 200;

	/**
	 * First field of safeAreaString. NORMAL means the four following values were measured, NOSIZE
	 * means a cutout was detected but no size is available, and UNSPECIFIC matches the initial
	 * all-zero string.
	 */
	static final int SAFEAREA_TYPE_UNSPECIFIC = 0;
	static final int SAFEAREA_TYPE_NORMAL = 1;
	static final int SAFEAREA_TYPE_NOSIZE = 2;

	/**
	 * Feature masks passed to isFeatureSupportInVIVO by getSafeArea's detection runnable.
	 */
	public static final int NOTCH_IN_SCREEN_VOIO_MARK = 0x20;/**< has notch set */
	public static final int ROUNDED_IN_SCREEN_VOIO_MARK = 0x08; //圆角屏
	/**
	 * Five comma-separated integers: the SAFEAREA type followed by four inset values. Only the
	 * runnable posted by getSafeArea(true) replaces it, and getSafeArea(false) reads it.
	 */
	private static String safeAreaString = "0,0,0,0,0";

	/**
	 * Runs the setup that static callers depend on: it publishes this instance, creates the
	 * permission helper and looks up the reference-table dump method once.
	 */
	public ZLUtility(Activity activity) {
		Log.i(TAG, "ZLUtility Constructor called with currentActivity = " + activity);
		mActivity = activity;
		currentZLUtility = this;
		m_PermissionMgr = new ZLPermission(mActivity);
		// Looks up Debug.dumpReferenceTables through reflection and creates a Debug instance
		// through its declared constructor. Any failure leaves both static fields null, and
		// dumpRefTables then does nothing.
		try {
			Class<?> cls = Class.forName("android.os.Debug");
			dumpRefTablesFunc = cls.getDeclaredMethod("dumpReferenceTables");
			Constructor<?> debugConstructor = cls.getDeclaredConstructor();
			debugConstructor.setAccessible(true);
			dumpRefTablesParam = debugConstructor.newInstance();
		} catch (Exception e) {
			dumpRefTablesFunc = null;
			dumpRefTablesParam = null;
			Log.d(TAG, "failed to get dumpReferenceTables func");
		}
	}

	/**
	 * Dispatches a command by exact, case-sensitive name. Unknown names, commands that only start
	 * work, and any exception thrown inside (a missing map key, a bad number, a null map) all
	 * return the empty string. For commands such as startHttpDns or saveImageToAlbum, "true" only
	 * means the work was queued; the outcome arrives later through a native callback.
	 */
	public String action(String msg, HashMap<String, String> params) {
		Log.i(TAG, "ZLUtility action  " + msg);
		try {
			if (msg.equals("getBattery")) {
				getBattery();
			} else if (msg.equals("setBrightness")) {
				// The brightness is read from the key "1", and the default "1" becomes 1.0f. A
				// non-numeric value throws in parseFloat, the catch below handles it, and the
				// command returns "".
				final String brightnessStr = getValue(params, "1", "1");
				Float brightness = Float.parseFloat(brightnessStr);
				setBrightness(brightness);
			} else if (msg.equals("getBrightness")) {
				getBrightness();
			} else if (msg.equals("getOldBrightness")) {
				return Float.toString(getOldBrightness());
			} else if (msg.equals("getNetworkState")) {
				return Integer.toString(getNetworkState());
			} else if (msg.equals("getNetworkProviderID")) {
				return getNetworkProviderID();
			} else if (msg.equals("openUrl")) {
				// The URL comes from the "url" key, with a fixed default address used when the key
				// is missing.
				startWebView(getValue(params, "url", "www.163.com"));
			} else if (msg.equals("restart")) {
				restart();
			} else if (msg.equals("getCpuName")) {
				return getCpuName();
			} else if (msg.equals("getCpuModel")) {
				return getCPUModel();
			} else if (msg.equals("getCpuMaxFrequency")) {
				return Integer.toString(getCpuMaxFrequency());
			} else if (msg.equals("isAllowed")) {
				// 检测该app是否具有执行某种操作的权限。
				int op = Integer.parseInt(getValue(params, "op", "-1"));
				// A missing "op" key gives -1, which skips the check and leaves the method
				// returning "" rather than "false".
				if (op != -1) {
					return isAllowed(mActivity, op) ? "true" : "false";
				}
			} else if (msg.equals("getImage")) {
				getImage(params);
			} else if (msg.equals("getPictureData")) {
				String filename = params.get("filename");
				getPictureData(filename);
			} else if (msg.equals("startHttpDns")) {
				String qqAppKey = params.get("qqAppKey");
				startHttpDns(qqAppKey);
				return "true";
			} else if (msg.equals("getHostByName")) {
				String domain = params.get("domain");
				return getHostByName(domain);
			} else if (msg.equals("getHostByNameAsync")) {
				String domain = params.get("domain");
				getHostByNameAsync(domain);
				return "true";
			} else if (msg.equals("setDnsOpenId")) {
				String openId = params.get("openId");
				setDnsOpenId(openId);
				return "true";
			} else if (msg.equals("saveImageToAlbum")) {
				String filename = params.get("filename");
				String nameInAlbum = params.get("nameInAlbum");
				saveImageToAlbum(filename, nameInAlbum);
				return "true";
			} else if (msg.equals("isUseHTTPProxy")) {
				return isUseHTTPProxy();
			} else if (msg.equals("getSafeArea")) {
				// Boolean.parseBoolean returns false for null or any text other than "true", so a
				// missing "begin" key returns the cached safe area without starting a new
				// detection.
				final String begin = params.get("begin");
				return getSafeArea(Boolean.parseBoolean(begin));
			} else if (msg.equals("checkSelfPermission")) {
				final String permission = params.get("permission");
				return checkSelfPermission(permission) ? "true" : "false";
			} else if (msg.equals("shouldShowRequestPermission")) {
				final String permission = params.get("permission");
				return shouldShowRequestPermission(permission) ? "true" : "false";
			} else if (msg.equals("requestPermissions")) {
				// The request code defaults to 0. The same code comes back in onPermissionResult,
				// which lets the caller match a result to its request.
				final String requestCodeStr = getValue(params, "requestCode", "0");
				int requestCode = Integer.parseInt(requestCodeStr);
				final String permission = params.get("permission");
				requestPermissions(permission, requestCode);
			} else if (msg.equals("showPermissionSettings")) {
				showPermissionSettings();
			} else if (msg.equals("getPermission")) {
				Log.i(TAG, "ZLUtility getPermission 1");
				// Calling equals on the value of a missing "isNativeReq" key throws, and the catch
				// turns the whole command into "".
				boolean isNativeReq = params.get("isNativeReq").equals("true");
				String permissionStr = params.get("permissionStr");
				String title1 = params.get("title1");
				String content1 = params.get("content1");
				String confirmButtonStr1 = params.get("confirmButtonStr1");
				String cancelButtonStr1 = params.get("cancelButtonStr1");

				String title2 = params.get("title2");
				String content2 = params.get("content2");
				String confirmButtonStr2 = params.get("confirmButtonStr2");
				String cancelButtonStr2 = params.get("cancelButtonStr2");

				String title3 = params.get("title3");
				String content3 = params.get("content3");
				String confirmButtonStr3 = params.get("confirmButtonStr3");
				String cancelButtonStr3 = params.get("cancelButtonStr3");
				// The three title/content/button groups are passed in order 1, 2, 3. The returned
				// number does not reflect how the permission request ends.
				int ret = getPermission(isNativeReq, permissionStr, title1, content1, confirmButtonStr1, cancelButtonStr1, title2, content2, confirmButtonStr2, cancelButtonStr2, title3, content3, confirmButtonStr3, cancelButtonStr3);
				Log.i(TAG, "ZLUtility getPermission 2");
				return Integer.toString(ret);
			} else if (msg.equals("showAppDetailSettingAlterDialog")) {
				boolean isNativeReq = params.get("isNativeReq").equals("true");
				String permissionStr = params.get("permissionStr");
				String title = params.get("title");
				String content = params.get("content");
				String confirmButtonStr = params.get("confirmButtonStr");
				String cancelButtonStr = params.get("cancelButtonStr");
				showAppDetailSettingAlterDialog(isNativeReq, permissionStr, title, content, confirmButtonStr, cancelButtonStr);
			} else if (msg.equals("getAppDetailSettingIntent")) {
				getAppDetailSettingIntent();
			} else if (msg.equals("initNetworkCheck")) {
				initNetworkCheck();
			} else if (msg.equals("getTotalPss")) {
				// Debug.MemoryInfo reports its totals in kilobytes, so the string is a PSS figure
				// in kB.
				Debug.MemoryInfo memInfo = getMemInfo();
				return Integer.toString(memInfo.getTotalPss());
			} else if (msg.equals("openGooglePlay")) {
				openGooglePlay();
			} else if (msg.equals("dumpShaderCacheDirInfo")) {
				dumpShaderCacheDirInfo();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Logs every file under the OpenGL shader-cache folders in four places: the code cache and
	 * cache directories of both normal and device-protected storage.
	 */
	public void dumpShaderCacheDirInfo() {
		File codeCacheDir = mActivity.getCodeCacheDir();
		dumpShaderCacheDirInfo(codeCacheDir);
		File cacheDir = mActivity.getCacheDir();
		dumpShaderCacheDirInfo(cacheDir);
		Context deviceContext = mActivity.createDeviceProtectedStorageContext();
		dumpShaderCacheDirInfo(deviceContext.getCodeCacheDir());
		dumpShaderCacheDirInfo(deviceContext.getCacheDir());
	}

	/**
	 * Checks two fixed subfolder names inside cacheDir, logging whether each exists and then
	 * walking the ones that do.
	 */
	private void dumpShaderCacheDirInfo(File cacheDir) {
		Log.i(TAG, String.format("MainActivity.dumpShaderCacheDirInfo|cache_dir=%s", cacheDir));
		File androidShaderCacheDir1 = new File(cacheDir, "com.android.opengl.shaders_cache");
		Log.i(TAG, String.format("MainActivity.dumpShaderCacheDirInfo|dump com.android.opengl.shaders_cache files|exist=%b|path=%s", androidShaderCacheDir1.exists(), androidShaderCacheDir1));
		if (androidShaderCacheDir1.exists()) {
			dumpDirFiles(androidShaderCacheDir1);
		}
		File androidShaderCacheDir2 = new File(cacheDir, "com.android.opengl.shaders_cache.multifile");
		Log.i(TAG, String.format("MainActivity.dumpShaderCacheDirInfo|dump com.android.opengl.shaders_cache.multifile files|exist=%b|path=%s", androidShaderCacheDir2.exists(), androidShaderCacheDir2));
		if (androidShaderCacheDir2.exists()) {
			dumpDirFiles(androidShaderCacheDir2);
		}
	}

	/**
	 * Walks the tree depth-first, logging regular files and recursing into subdirectories.
	 */
	private void dumpDirFiles(File dir) {
		if (dir.exists()) {
			for (File file : dir.listFiles()) {
				if (file.isFile()) {
					Log.i(TAG, String.format("MainActivity.dumpDirFiles|file_path=%s", file.getAbsolutePath()));
				} else {
					if (file.isDirectory()) {
						dumpDirFiles(file);
					}
				}
			}
		}
	}

	/**
	 * Filled once by the constructor; both stay null when the reflective lookup failed.
	 */
	static Method dumpRefTablesFunc;
	static Object dumpRefTablesParam;

	public static void dumpRefTables() {
		// calls Debug.dumpReferenceTables through reflection when it was found in the constructor
		try {
			if (dumpRefTablesFunc != null) {
				dumpRefTablesFunc.invoke(dumpRefTablesParam);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers for changes to the system's default network. Each availability or capability
	 * change reports getNetworkType's 1/2/0 code, which is a different scale from
	 * getNetworkState's 100/200 values.
	 */
	public void initNetworkCheck() {

		// Registered once: a repeated command keeps the callback already watching.
		if (networkCallback != null) {
			return;
		}
		final ZLUtility utility = this;
		ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		networkCallback = new ConnectivityManager.NetworkCallback() {
			@Override
			public void onAvailable(Network network) {
				super.onAvailable(network);
				// Resolves the transport through the ConnectivityManager at event time, so the
				// code reported matches the network passed to this callback.
				ZLUtility.onNetworkAvailable(utility.getNetworkType(network));
				Log.i(TAG, "onAvailable: " + network);
			}

			@Override
			public void onLosing(Network network, int maxMsToLive) {
				super.onLosing(network, maxMsToLive);
				ZLUtility.onNetworkLosing();
				Log.i(TAG, "onLosing: " + network);
			}

			@Override
			public void onLost(Network network) {
				super.onLost(network);
				ZLUtility.onNetworkLost();
				Log.i(TAG, "onLost: " + network);
			}

			@Override
			public void onUnavailable() {
				super.onUnavailable();
				ZLUtility.onNetworkUnavailable();
				Log.i(TAG, "onUnavailable: ");
			}

			@Override
			public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
				super.onCapabilitiesChanged(network, networkCapabilities);
				ZLUtility.onNetworkCapabilitiesChanged(utility.getNetworkType(network));
				Log.i(TAG, "onCapabilitiesChanged: " + network);
			}

			@Override
			public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
				super.onLinkPropertiesChanged(network, linkProperties);
				Log.i(TAG, "onLinkPropertiesChanged: " + network);
			}
		};
		cm.registerDefaultNetworkCallback(networkCallback);
	}

	// 1 for wifi, 2 for cellular, 0 otherwise
	int getNetworkType(Network network) {
		ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
		// Wi-Fi is tested before cellular, so a network that reports both transports is returned
		// as 1.
		if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
			return 1;
		}
		if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
			return 2;
		}
		return 0;
	}

	/**
	 * Shows a one-button alert on the UI thread and returns at once. A tap reports button 1
	 * together with the caller's request id, so several open boxes can be told apart.
	 */
	public void showMessageBox(String text, String title, final int request, String btnOk) {
		final Context context = mActivity;
		final String capturedMessage = text;
		final String capturedTitle = title;
		final String capturedBtn = btnOk;
		final int capturedRequest = request;

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// The builder receives the Activity as its context and a light device-default
				// alert theme.
				AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
				builder.setMessage(capturedMessage).setTitle(capturedTitle);
				builder.setPositiveButton(capturedBtn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User clicked OK button
						ZLUtility.onMessageBoxClick(1, capturedRequest);
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		};
		// Dialogs have to be built and shown on the UI thread, so posting the work lets this
		// method be called from any thread.
		mActivity.runOnUiThread(runnable);
	}

	/**
	 * Two-button version: the OK button reports 1 and the cancel button reports 2, each paired
	 * with the request id.
	 */
	public void showMessageBox(String text, String title, final int request, String btnOk, String btnCancel) {
		final Context context = mActivity;
		final String capturedMessage = text;
		final String capturedTitle = title;
		final String capturedBtn1 = btnOk;
		final String capturedBtn2 = btnCancel;
		final int capturedRequest = request;

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
				builder.setMessage(capturedMessage).setTitle(capturedTitle);
				builder.setPositiveButton(capturedBtn1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User clicked OK button
						ZLUtility.onMessageBoxClick(1, capturedRequest);
					}
				});

				builder.setNegativeButton(capturedBtn2, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						ZLUtility.onMessageBoxClick(2, capturedRequest);
					}
				});

				AlertDialog dialog = builder.create();
				dialog.show();
			}
		};
		mActivity.runOnUiThread(runnable);
	}

	/**
	 * Three-button version. The codes follow the argument order: btnOk reports 1, btnCancel
	 * reports 2 and btnNeutral reports 3.
	 */
	public void showMessageBox(String text, String title, final int request, String btnOk, String btnCancel, String btnNeutral) {
		final Context context = mActivity;
		final String capturedMessage = text;
		final String capturedTitle = title;
		final String capturedBtn1 = btnOk;
		final String capturedBtn2 = btnCancel;
		final String capturedBtn3 = btnNeutral;
		final int capturedRequest = request;

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
				builder.setMessage(capturedMessage).setTitle(capturedTitle);
				builder.setPositiveButton(capturedBtn1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User clicked OK button
						ZLUtility.onMessageBoxClick(1, capturedRequest);
					}
				});

				builder.setNeutralButton(capturedBtn2, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						ZLUtility.onMessageBoxClick(2, capturedRequest);
					}
				});

				builder.setNegativeButton(capturedBtn3, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						ZLUtility.onMessageBoxClick(3, capturedRequest);
					}
				});

				AlertDialog dialog = builder.create();
				dialog.show();
			}
		};
		mActivity.runOnUiThread(runnable);
	}

	public void finishActivity() {
		mActivity.finish();
	}

	/**
	 * Converts the Surface rotation constant to degrees. ROTATION_0, and any value not listed,
	 * gives 0.
	 */
	public int getDisplayRotationAngle() {
		int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
		switch (rotation) {
			case Surface.ROTATION_90:
				return 90;
			case Surface.ROTATION_180:
				return 180;
			case Surface.ROTATION_270:
				return 270;
			default:
				return 0;
		}
	}

	/**
	 * Groups a TelephonyManager network type into a generation number: 2 for GPRS/EDGE/CDMA-era
	 * types, 3 for UMTS/HSPA/EVDO-era types, 4 for LTE, and 0 for everything else, including newer
	 * types.
	 */
	protected int getNetworkClass(int networkType) {
		switch (networkType) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return 2;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return 3;
			case TelephonyManager.NETWORK_TYPE_LTE:
				return 4;
			default:
				return 0;
		}
	}

	/**
	 * Returns -1 when there is no active or available network. Otherwise Wi-Fi is checked first,
	 * then mobile; if neither is connected the result is 0.
	 */
	private int getNetworkState() {
		ConnectivityManager connectivity = (ConnectivityManager) mActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
		if (activeNetwork == null || !activeNetwork.isAvailable()) {
			return CONNECT_TYPE_UNAVAILABLE;
		} else {
			if (connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
				return CONNECT_TYPE_WIFI;
			} else {
				if (connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) {
					// For example, an active LTE network gives 200 + 4 = 204, HSPA gives 203, and
					// an unlisted subtype gives 200.
					return CONNECT_TYPE_MOBILE + getNetworkClass(activeNetwork.getSubtype());
				} else {
					return CONNECT_TYPE_UNKNOWN;
				}
			}
		}
	}

	/**
	 * Returns the first five characters of the subscriber ID, which in an IMSI are the three-digit
	 * mobile country code followed by two network-code digits. It returns "" when the ID is
	 * unavailable or shorter than five characters.
	 */
	private String getNetworkProviderID() {
		TelephonyManager tm = (TelephonyManager) mActivity
				.getSystemService(Context.TELEPHONY_SERVICE);
		String IMSI = tm.getSubscriberId();
		if (IMSI != null && IMSI.length() >= 5) {
			return IMSI.substring(0, 5);
		} else {
			return "";
		}
	}

	/**
	 * Builds and registers the receiver for battery-change broadcasts. It runs on the UI thread
	 * because getBattery posts it there.
	 */
	private void monitorBatteryState() {
		// Calls posted before the first one ran find its receiver here.
		if (batteryLevelRcvr != null) {
			return;
		}
		final ZLUtility utility = this;
		batteryLevelRcvr = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
					// 获取当前电量
					int level = intent.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, -1);
					// 获取手机电量的最大值
					int scale = intent.getIntExtra(android.os.BatteryManager.EXTRA_SCALE, -1);
					// 获取健康情况
					int health = intent.getIntExtra(android.os.BatteryManager.EXTRA_HEALTH, -1);
					// 获取充电状态
					int status = intent.getIntExtra(android.os.BatteryManager.EXTRA_STATUS, -1);
					// 获取电池当前温度
					int temperature = intent.getIntExtra(android.os.BatteryManager.EXTRA_TEMPERATURE, -1);

					float ratio = -1.0f;
					// The percentage uses integer division before the conversion to float. For
					// example, level 3 with scale 4 gives 300/4 = 75, and level 57 with scale 100
					// gives 57. A missing level or a scale of 0 keeps the value at -1.
					if (level >= 0 && scale > 0) {
						ratio = ((100 * level) / scale);
					}
					// the level is only reported for a known charging status
					int realBattery = -1;
					switch (status) {
						case BatteryManager.BATTERY_STATUS_CHARGING:
						case BatteryManager.BATTERY_STATUS_DISCHARGING:
						case BatteryManager.BATTERY_STATUS_FULL:
						case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
							realBattery = (int) ratio;
							break;
						default:
							break;
					}
					// The temperature is passed unscaled; BatteryManager reports it in tenths of a
					// degree Celsius, so 315 means 31.5 °C.
					utility.onBattery(realBattery, temperature, status);
				}
			}
		};
		batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the first report arrives soon after
		// registration without waiting for the battery to change.
		this.mActivity.registerReceiver(batteryLevelRcvr, batteryLevelFilter);
	}

	/**
	 * This early check skips the post once monitoring exists. Calls made before the posted
	 * runnable has run are stopped by the matching check in monitorBatteryState.
	 */
	private void getBattery() {
		if (batteryLevelRcvr != null) {
			return;
		}
		final ZLUtility utility = this;

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				utility.monitorBatteryState();
			}
		};
		this.mActivity.runOnUiThread(runnable);
	}

	/**
	 * Sets the brightness override for this window only, not the system setting. Values from 0 to
	 * 1 set the level, and a negative value returns the window to the user's preferred brightness.
	 */
	private void setBrightness(final float brightness) {

		final ZLUtility utility = this;

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					WindowManager.LayoutParams wl = utility.mActivity.getWindow().getAttributes();

					// Set Brightness
					wl.screenBrightness = brightness; //Set Brightness here
					utility.mActivity.getWindow().setAttributes(wl);
					Log.d(TAG, String.format("set android brightness %f", brightness));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		this.mActivity.runOnUiThread(runnable);
	}

	/**
	 * Runs on the UI thread, stores the window's brightness in screenBrightness, then signals
	 * onAsyncActionEnd("getBrightness"). A caller should wait for that signal before reading the
	 * value with getOldBrightness.
	 */
	private void getBrightness() {

		final ZLUtility utility = this;

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					WindowManager.LayoutParams wl = utility.mActivity.getWindow().getAttributes();
					if (wl != null) {
						screenBrightness = wl.screenBrightness;
						Log.d(TAG, String.format("get android brightness %f", screenBrightness));
						ZLUtility.onAsyncActionEnd("getBrightness");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		this.mActivity.runOnUiThread(runnable);
	}

	/**
	 * Returns whatever getBrightness last stored, with no fresh read; before any read it returns
	 * -1.
	 */
	private float getOldBrightness() {
		Log.d(TAG, String.format("get android old brightness %f", screenBrightness));
		return screenBrightness;
	}

	/**
	 * Opens the URL in the in-app browser on the UI thread; browser state changes are only logged.
	 */
	private void startWebView(final String url) {
		this.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<>();
				params.put("url", url);
				ZLBrowser.getInstance(mActivity).pushBuiltInBrowserWebview(params, new ZLBrowser.ZLBrowserCallback() {
					@Override
					public void onListener(int state, Map<String, String> map) {
						Log.d(TAG, "openUrl state " + state + " " + map);
					}
				});
			}
		});
	}

	/**
	 * Relaunches the app by scheduling its launch intent 100 ms ahead with AlarmManager and then
	 * ending the process. The alarm must be set before System.exit, because nothing in this
	 * process runs after it.
	 */
	private void restart() {
		Context context = mActivity;
		try {
			if (context != null) {
				PackageManager pm = context.getPackageManager();
				if (pm != null) {
					Intent mStartActivity = pm.getLaunchIntentForPackage(context.getPackageName());
					if (mStartActivity != null) {
						mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						// A fixed request code; together with FLAG_CANCEL_CURRENT it replaces any
						// restart intent still pending from an earlier call.
						int mPendingIntentId = 1105218881;
						PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity,
								PendingIntent.FLAG_CANCEL_CURRENT);
						AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
						mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
						Log.i(TAG, "Restart application...");

						// Ends the process immediately; the scheduled alarm is what starts the app
						// again.
						System.exit(0);
					} else {
						Log.e(TAG, "Was not able to restart application, mStartActivity null");
					}
				} else {
					Log.e(TAG, "Was not able to restart application, PM null");
				}
			} else {
				Log.e(TAG, "Was not able to restart application, Context null");
			}
		} catch (Exception ex) {
			Log.e(TAG, "Was not able to restart application");
		}
	}

	/**
	 * Only a missing key (or a null value) falls back to the default; an empty string is returned
	 * unchanged.
	 */
	private static String getValue(HashMap<String, String> hashMap, String key, String defaultValue) {
		String value = hashMap.get(key);
		if (value == null) {
			value = defaultValue;
		}
		return value;
	}

	/**
	 * Scans /proc/cpuinfo for the first line containing "Hardware" and returns the text after its
	 * first colon, leading space included. For example, "Hardware : X" gives " X". If no such line
	 * exists or the file cannot be read, it returns "$" followed by Build.HARDWARE; the "$" marks
	 * the fallback source.
	 */
	private String getCpuName() {
		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader br = new BufferedReader(fr);
			String text = "";
			while ((text = br.readLine()) != null) {
				if (text.contains("Hardware")) {
					br.close();
					// If nothing follows the colon, split yields a single element, index 1 throws,
					// and the catch returns the fallback value.
					return text.split(":")[1];
				}
			}
			br.close();
			return "$" + android.os.Build.HARDWARE;
		} catch (Exception ex) {
		}
		return "$" + android.os.Build.HARDWARE; // cpuinfo could not be read
	}

	/**
	 * Reads system properties through reflection on the hidden SystemProperties class. It tries
	 * ro.soc.model first, falls back to ro.hardware.chipname when that is empty, and returns ""
	 * when both are empty or reflection fails.
	 */
	public static String getCPUModel() {
		String cpumodel = "";
		try {
			Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
			if (get == null) {
				return "";
			}
			Object socModelObj = get.invoke(null, "ro.soc.model");
			if (socModelObj == null || socModelObj.toString().isEmpty()) {
				socModelObj = get.invoke(null, "ro.hardware.chipname");
			}
			if (socModelObj != null && !socModelObj.toString().isEmpty()) {
				cpumodel = socModelObj.toString();
			}
		} catch (Exception e) {
			Log.e(TAG, "android.os.SystemProperties not found", e);
		}
		return cpumodel;
	}

	/**
	 * Reads cpuinfo_max_freq for cpu0, cpu1 and so on until a core's file is missing, and returns
	 * the largest value in kHz. For example, cores reporting 1800000 and 2400000 give 2400000. It
	 * returns 0 when cpu0 has no such file.
	 */
	private int getCpuMaxFrequency() {
		int coreNum = 0;
		int maxFreqKHZ = 0;
		while (true) {
			String path = String.format("/sys/devices/system/cpu/cpu%d/cpufreq/cpuinfo_max_freq", coreNum++);
			try {
				File file = new File(path);
				// The scan stops at the first missing index, so cores numbered after a gap are not
				// read.
				if (!file.isFile() || !file.exists()) {
					break;
				}
				FileReader fr = new FileReader(path);
				BufferedReader br = new BufferedReader(fr);
				String text = "";
				if ((text = br.readLine()) != null) {
					int curFreqKHZ = Integer.parseInt(text); //单位KHZ。
					if (curFreqKHZ > maxFreqKHZ) {
						maxFreqKHZ = curFreqKHZ;
					}
				}
				br.close();
			} catch (Exception e) {
				e.printStackTrace();
				// A read or parse failure ends the scan but keeps the maximum found so far.
				break;
			}
		}
		return maxFreqKHZ;
	}

	/**
	 * Asks AppOpsManager whether operation op is allowed for this package. checkOpNoThrow is
	 * called through reflection with the int op code, and only MODE_ALLOWED gives true. Any
	 * reflection failure, or a non-integer result, gives false.
	 */
	private static boolean isAllowed(Context ctx, int op) {
		// 判断api等级
		int apiLevel = Build.VERSION.SDK_INT;
		Log.d("msdk", "api level: " + apiLevel);

		String pkg = ctx.getApplicationContext().getPackageName();
		AppOpsManager ao = (AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE);
		Class<?> aoClz = ao.getClass();
		Class<Integer> intClz = int.class;

		int uid = Binder.getCallingUid();

		Object mode;
		try {
			Method checkOpNoThrow = aoClz.getDeclaredMethod("checkOpNoThrow", intClz, intClz, String.class);
			mode = checkOpNoThrow.invoke(ao, op, uid, pkg);
			Log.d("msdk", "invoke checkOpNoThrow: " + mode);
			if (mode instanceof Integer) {
				if (((Integer) mode).intValue() == AppOpsManager.MODE_ALLOWED) {
					Log.d("msdk", "allowed");
					return true;
				}
			}
		} catch (Exception e) {
			Log.e("msdk", "invoke error: " + e);
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * When ZLPhotoUtils reports a pick already in progress, checkNeedReSetGetImage is called
	 * instead of starting a new one. The picked path arrives later through onActivityResult and
	 * onGetImage.
	 */
	private void getImage(HashMap<String, String> params) {
		if (ZLPhotoUtils.getInstance().isGetImage()) {
			ZLPhotoUtils.getInstance().checkNeedReSetGetImage();
		} else {
			ZLPhotoUtils.getInstance().getImage(mActivity);
		}
	}

	/**
	 * Decodes the file as ARGB_8888 on the UI thread and passes the bitmap to native code. The
	 * result is 0 on success, 1 when decoding returns null (the bitmap passed is then null), and 2
	 * with a null bitmap when an exception is thrown.
	 */
	private void getPictureData(final String filename) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					BitmapFactory.Options bfOptions = new BitmapFactory.Options();
					bfOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
					Bitmap bitmap = BitmapFactory.decodeFile(filename, bfOptions);
					if (bitmap == null) {
						Log.e("getUriBitmap", "decodeStream data error filename:" + filename);
						ZLUtility.onGetPictureData(1, filename, bitmap);
					} else {
						ZLUtility.onGetPictureData(0, filename, bitmap);
					}
				} catch (Exception e) {
					Log.e("getUriBitmap", "getUriBitmap data error！ info:" + e.getMessage());
					ZLUtility.onGetPictureData(2, filename, null);
				}
			}
		};
		this.mActivity.runOnUiThread(runnable);
	}

	/**
	 * Starts the HTTP DNS manager on the UI thread using the Activity as its context.
	 */
	private void startHttpDns(String appKey) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				TencenHttpDnsMgr.initTencenHttpDns(mActivity);
			}
		};
		this.mActivity.runOnUiThread(runnable);
	}


	/**
	 * getHostByName can block for up to six seconds, so it runs on a new thread here. The callback
	 * receives (0, ip, "0") on success and (1, "0", "0") when no address was resolved.
	 */
	private void getHostByNameAsync(final String domain) {
		final ZLUtility utility = this;
		new Thread(new Runnable() {//注意这里是独立的线程
			final String capturedDomain = domain;

			@Override
			public void run() {
				try {
					String ip = utility.getHostByName(capturedDomain);
					if (ip.equals("0")) {
						ZLUtility.onGetHostByNameAsync(1, "0", "0");
					} else {
						ZLUtility.onGetHostByNameAsync(0, ip, "0");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					Log.e(TAG, "getHostByNameAsync tencen get url error!");
				}
			}
		}).start();
	}

	/**
	 * Turns the manager's asynchronous lookup into a blocking call by waiting on a one-count
	 * latch. The result is written into a one-element array because the anonymous callback can
	 * only capture effectively final variables.
	 */
	private String getHostByName(String domain) {
		final String[] ip = {"0"};
		final CountDownLatch resolved = new CountDownLatch(1);
		TencenHttpDnsMgr.getTencenHttpDnsIpWithSdk(domain, new TencenHttpDnsMgr.DnsCallback() {
			@Override
			public void onResult(String result) {
				// An empty or null result leaves the "0" sentinel in place while still releasing
				// the latch.
				if (result != null && !result.isEmpty()) {
					ip[0] = result;
				}
				resolved.countDown();
			}
		});
		try {
			// Waits at most six seconds. On timeout or interruption the method returns whatever
			// the array holds, which is "0" unless the callback has already stored a result.
			resolved.await(6, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Log.e(TAG, "getHostByName interrupted");
		}
		return ip[0];
	}

	private void setDnsOpenId(String openId) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
			}
		};
		this.mActivity.runOnUiThread(runnable);
	}

	/**
	 * Runs the insert on the UI thread, then sends a media-scan broadcast for the returned URI.
	 * Success reports (0, filename, nameInAlbum); any exception reports (1, filename, "").
	 */
	private void saveImageToAlbum(final String filename, final String nameInAlbum) {
		final ZLUtility utility = this;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					Uri uri = AzureInsertImage(utility.mActivity.getContentResolver(), filename, nameInAlbum, null);
					utility.mActivity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
					ZLUtility.onSaveImageToAlbum(0, filename, nameInAlbum);
				} catch (Exception e) {
					Log.e("saveImageToAlbum", filename);
					Log.e("saveImageToAlbum", "saveImageToAlbum error！ info:" + e.getMessage());
					ZLUtility.onSaveImageToAlbum(1, filename, ""); // error，返回空字符串
				}
			}
		};
		this.mActivity.runOnUiThread(runnable);

	}

	/**
	 * Opening the stream first makes a missing file throw FileNotFoundException before any
	 * decoding. The stream is closed in finally. The bitmap is decoded separately from the path,
	 * handed to the Bitmap overload, and recycled after the insert.
	 */
	public static final Uri AzureInsertImage(ContentResolver cr, String imagePath, String name, String description) throws FileNotFoundException {

		FileInputStream fis;
		fis = new FileInputStream(imagePath);

		String url = null;
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(imagePath);
			url = AzureInsertImage(cr, bitmap, name, description);
			bitmap.recycle();
		} finally {
			try {
				fis.close();
			} catch (IOException e) {
			}
		}

		return Uri.parse(url);
	}

	/**
	 * Creates a MediaStore image row with the title, description and three timestamps, then writes
	 * the bitmap into it as a PNG. It returns the row URI as a string, or null when the bitmap is
	 * null or any step throws; in those cases the row is deleted so no empty entry remains.
	 */
	public static final String AzureInsertImage(ContentResolver cr, Bitmap source, String title, String description) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, title);
		values.put(MediaStore.Images.Media.DESCRIPTION, description);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");

		values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
		values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis());
		values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, System.currentTimeMillis());

		Uri url = null;
		String stringUrl = null;

		try {
			url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			if (source != null) {
				OutputStream imageOut = cr.openOutputStream(url);
				try {
					// PNG is lossless, so the quality argument of 100 has no effect on the output.
					source.compress(Bitmap.CompressFormat.PNG, 100, imageOut);
				} finally {
					imageOut.close();
				}

				long id = ContentUris.parseId(url);
				// Wait until MINI_KIND thumbnail is generated.
				Bitmap miniThumb = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
				Bitmap microThumb = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
			} else {
				Log.e(TAG, "Failed to create thumbnail, removing original");
				cr.delete(url, null, null);
				url = null;
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to insert image", e);
			if (url != null) {
				cr.delete(url, null, null);
				url = null;
			}
		}

		if (url != null) {
			stringUrl = url.toString();
		}

		return stringUrl;
	}

	/**
	 * Returns the package versionCode, or 1 if the package lookup throws.
	 */
	public int getAndroidVersionCode() {
		try {
			return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 1;
	}

	/**
	 * Returns the app's targetSdkVersion, or 0 if the package lookup throws.
	 */
	public int getTargetSdkVersion() {
		try {
			return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).applicationInfo.targetSdkVersion;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static class ExceptionHandler implements Thread.UncaughtExceptionHandler {
		@Override
		public void uncaughtException(Thread t, final Throwable e) {
		}
	}

	public static Thread.UncaughtExceptionHandler getOnDestroyObj() {
		return new ExceptionHandler();
	}

	/**
	 * Returns "true" only when both the http.proxyHost and http.proxyPort JVM properties are set;
	 * either one missing gives "false".
	 */
	private String isUseHTTPProxy() {
		String strHost = System.getProperty("http.proxyHost");
		String strPort = System.getProperty("http.proxyPort");
		if (strHost == null || strPort == null) {
			return "false";
		}
		return "true";
	}

	private boolean checkSelfPermission(String permission) {
		return ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
	}

	private boolean shouldShowRequestPermission(String permission) {
		return ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission);
	}

	/**
	 * The request runs on the UI thread. Results come back through the static
	 * onRequestPermissionsResult with the same requestCode.
	 */
	private void requestPermissions(final String permission, final int requestCode) {
		final ZLUtility utility = this;
		Runnable runnable = new Runnable() {
			final String capturedPermission = permission;
			final int capturedRequestCode = requestCode;

			@Override
			public void run() {
				ActivityCompat.requestPermissions(utility.mActivity, new String[]{capturedPermission}, capturedRequestCode);
			}
		};
		this.mActivity.runOnUiThread(runnable);
	}

	/**
	 * Packs the three dialog text groups into a list, in order, and passes the list with the
	 * permission to ZLPermission.GetPermission on the UI thread.
	 */
	private int getPermission(final boolean isNativeReq, final String permissionStr, final String title1, final String content1, final String confirmButtonStr1, final String cancelButtonStr1,
							  final String title2, final String content2, final String confirmButtonStr2, final String cancelButtonStr2,
							  final String title3, final String content3, final String confirmButtonStr3, final String cancelButtonStr3) {
		final ZLUtility utility = this;
		Log.i("ZLUtility", "getPermission " + title1 + " " + permissionStr + " " + content1 + " " + cancelButtonStr1 + " " +
				title2 + " " + content2 + " " + cancelButtonStr2 + " " +
				title3 + " " + content3 + " " + cancelButtonStr3);
		Runnable runnable = new Runnable() {
			final boolean capturedIsNativeReq = isNativeReq;
			final String capturedPermissionStr = permissionStr;
			final String capturedTitle1 = title1;
			final String capturedContent1 = content1;
			final String capturedConfirmButtonStr1 = confirmButtonStr1;
			final String capturedCancelButtonStr1 = cancelButtonStr1;

			final String capturedTitle2 = title2;
			final String capturedContent2 = content2;
			final String capturedConfirmButtonStr2 = confirmButtonStr2;
			final String capturedCancelButtonStr2 = cancelButtonStr2;

			final String capturedTitle3 = title3;
			final String capturedContent3 = content3;
			final String capturedConfirmButtonStr3 = confirmButtonStr3;
			final String capturedCancelButtonStr3 = cancelButtonStr3;

			@Override
			public void run() {
				if (utility.m_PermissionMgr != null) {
					List<ZLPermission.AlterDialogStr> alterDialogStrs = new ArrayList<>();
					alterDialogStrs.add(new ZLPermission.AlterDialogStr(capturedTitle1, capturedContent1, capturedConfirmButtonStr1, capturedCancelButtonStr1));
					alterDialogStrs.add(new ZLPermission.AlterDialogStr(capturedTitle2, capturedContent2, capturedConfirmButtonStr2, capturedCancelButtonStr2));
					alterDialogStrs.add(new ZLPermission.AlterDialogStr(capturedTitle3, capturedContent3, capturedConfirmButtonStr3, capturedCancelButtonStr3));
					utility.m_PermissionMgr.GetPermission(capturedIsNativeReq, capturedPermissionStr, alterDialogStrs);
				}
			}
		};
		this.mActivity.runOnUiThread(runnable);
		// The method returns 0 on every call, before the posted runnable has run.
		return 0;
	}

	/**
	 * Unlike getPermission, this calls the permission manager directly on the calling thread.
	 */
	private void showAppDetailSettingAlterDialog(final boolean isNativeReq, final String permissionStr, final String title, final String content, final String confirmButtonStr, final String cancelButtonStr) {
		if (m_PermissionMgr != null) {
			m_PermissionMgr.ShowAppDetailSettingAlterDialog(isNativeReq, permissionStr, title, content, confirmButtonStr, cancelButtonStr);
		}
	}

	private void getAppDetailSettingIntent() {
		if (m_PermissionMgr != null) {
			m_PermissionMgr.GetAppDetailSettingIntent();
		}
	}

	/**
	 * Opens this app's system details screen, built from a "package" URI, and adds
	 * FLAG_ACTIVITY_NEW_TASK.
	 */
	private void showPermissionSettings() {
		final ZLUtility utility = this;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri uri = Uri.fromParts("package", utility.mActivity.getApplicationContext().getPackageName(), null);
				intent.setData(uri);
				utility.mActivity.startActivity(intent);
			}
		};
		this.mActivity.runOnUiThread(runnable);
	}

	public static boolean isXiaomi() {
		return "Xiaomi".equals(android.os.Build.MANUFACTURER);
	}

	/**
	 * Reads an integer system property through reflection, with 0 as its default. It returns 0
	 * without reading anything unless isXiaomi matches the manufacturer string, and also returns 0
	 * if reflection fails.
	 */
	public static int getInt(String key, Activity activity) {
		int ret = 0;
		if (isXiaomi()) {
			try {
				ClassLoader classLoader = activity.getClassLoader();
				@SuppressWarnings("rawtypes")
				Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
				//参数类型
				@SuppressWarnings("rawtypes")
				Class[] paramTypes = new Class[2];
				paramTypes[0] = String.class;
				paramTypes[1] = int.class;
				Method getInt = SystemProperties.getMethod("getInt", paramTypes);
				//参数
				Object[] params = new Object[2];
				params[0] = new String(key);
				params[1] = new Integer(0);
				// SystemProperties.getInt is static, so the Class object passed as the receiver is
				// ignored by Method.invoke.
				ret = (Integer) getInt.invoke(SystemProperties, params);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	// 查询vivo设备是否支持某项屏幕特性（刘海、圆角）。
	public static boolean isFeatureSupportInVIVO(Context context, int featureMask) {
		try {
			ClassLoader cl = context.getClassLoader();
			Class<?> FtFeature = cl.loadClass("android.util.FtFeature");
			Method isFeatureSupport = FtFeature.getMethod("isFeatureSupport", int.class);
			// Returns false whenever the FtFeature class or its method cannot be found, which is
			// the usual case on other devices.
			boolean ret = (boolean) isFeatureSupport.invoke(FtFeature, featureMask);
			return ret;
		} catch (ClassNotFoundException e) {
			Log.i(TAG, "hasNotchInScreen maybe not vivo device");
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "hasNotchInScreen maybe not vivo device");
		} catch (Exception e) {
			Log.e(TAG, "hasNotchInScreen maybe not vivo device");
		}
		return false;
	}

	/**
	 * Calls HwNotchSizeUtil.hasNotchInScreen through reflection; a missing class or method, or any
	 * other exception, gives false.
	 */
	public static boolean hasNotchAtHuawei(Context context) { //return 是否存在刘海
		try {
			ClassLoader cl = context.getClassLoader();
			Class<?> HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method hasNotchInScreen = HwNotchSizeUtil.getMethod("hasNotchInScreen");
			boolean ret = (boolean) hasNotchInScreen.invoke(HwNotchSizeUtil);
			return ret;
		} catch (ClassNotFoundException e) {
			Log.i(TAG, "getNotchSize class not found, maybe not Huawei devices, or Huawei api changed");
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "hasNotchAtHuawei NoSuchMethodException");
		} catch (Exception e) {
			Log.e(TAG, "hasNotchAtHuawei Exception");
		}
		return false;
	}

	/**
	 * Reads the framework dimension "notch_height" in pixels, or 0 when the resource is not
	 * defined.
	 */
	private int getNotchHeightAtXiaomi() {
		int resourceId = mActivity.getResources().getIdentifier("notch_height", "dimen", "android");
		if (resourceId > 0) {
			return mActivity.getResources().getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	/**
	 * True only when the ro.miui.notch property reads exactly 1.
	 */
	private boolean hasNotchAtXiaomi() {
		return getInt("ro.miui.notch", mActivity) == 1;
	}

	/**
	 * Returns the second element of the int array from HwNotchSizeUtil.getNotchSize. It gives 0
	 * when reflection fails (the default array holds zeros) or the array has fewer than two
	 * elements.
	 */
	private int getNotchHeightAtHuawei() {
		int[] ret = new int[]{0, 0};
		try {
			ClassLoader cl = mActivity.getClassLoader();
			Class<?> HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method getNotchSize = HwNotchSizeUtil.getMethod("getNotchSize");
			ret = (int[]) getNotchSize.invoke(HwNotchSizeUtil);
		} catch (ClassNotFoundException e) {
			Log.i(TAG, "getNotchSize class not found, maybe not Huawei devices, or Huawei api changed");
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "getNotchSize NoSuchMethodException");
		} catch (Exception e) {
			Log.e(TAG, "getNotchSize Exception");
		}
		if (ret.length >= 2) {
			return ret[1];
		}
		return 0;
	}

	/**
	 * Fills a Debug.MemoryInfo for the current process only.
	 */
	public static Debug.MemoryInfo getMemInfo() {
		Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
		Debug.getMemoryInfo(memInfo);// 各种内存对于当前进程的占用情况
		return memInfo;
	}

	/**
	 * With begin false, returns the cached string. With begin true, it posts a new detection and
	 * at once returns the previous cached value. The fresh value can only be read through a later
	 * getSafeArea(false) call after onAsyncActionEnd("getSafeArea").
	 */
	private String getSafeArea(final boolean begin) {
		if (!begin) {
			Log.i(TAG, "ZLUtility getSafeArea = " + safeAreaString);
			return safeAreaString;
		}
		final ZLUtility utility = this;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				String safeAreaValue = "0,0,0,0,0";
				// The checks run in a fixed order and the first match wins, so a device matching
				// several gets the earlier result. Only the last branch reads the platform
				// DisplayCutout API.
				if (utility.mActivity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism")) { //oppo刘海屏。
					Log.i(TAG, "ZLUtility oppo notch");
					safeAreaValue = String.format("%d,0,0,0,0", SAFEAREA_TYPE_NOSIZE);
				} else if (isFeatureSupportInVIVO(utility.mActivity, NOTCH_IN_SCREEN_VOIO_MARK)) {
					Log.i(TAG, "ZLUtility vivo notch");
					safeAreaValue = String.format("%d,0,0,0,0", SAFEAREA_TYPE_NOSIZE);//vivo不提供刘海高度。
				} else if (isFeatureSupportInVIVO(utility.mActivity, ROUNDED_IN_SCREEN_VOIO_MARK)) {
					Log.i(TAG, "ZLUtility vivo round corner");
					safeAreaValue = String.format("%d,0,0,0,0", SAFEAREA_TYPE_NOSIZE);//vivo不提供刘海高度。
				} else if (utility.hasNotchAtXiaomi()) {
					int notch_height = utility.getNotchHeightAtXiaomi();
					Log.i(TAG, String.format("ZLUtility xiaomi notch %d", notch_height));
					// For example, a notch_height of 80 gives "1,80,0,80,0": the same height is
					// placed in the first and third inset fields.
					safeAreaValue = String.format("%d,%d,0,%d,0", SAFEAREA_TYPE_NORMAL, notch_height, notch_height);
				} else if (hasNotchAtHuawei(utility.mActivity)) {
					Log.i(TAG, "ZLUtility huawei notch");
					int notch_height = utility.getNotchHeightAtHuawei();
					safeAreaValue = String.format("%d,%d,0,%d,0", SAFEAREA_TYPE_NORMAL, notch_height, notch_height);
				} else if (utility.isNotchInAndroidP()) {
					Log.i(TAG, "android p notch");
					int[] insets = utility.getSafeAreaInAndroidP();
					// The insets follow getSafeAreaInAndroidP's order: left, top, right, bottom.
					safeAreaValue = String.format("%d,%d,%d,%d,%d", SAFEAREA_TYPE_NORMAL, insets[0], insets[1], insets[2], insets[3]);
				} else {
					Log.i(TAG, "ZLUtility not detect notch screen");
				}
				// Written before the completion signal, so native code reading after
				// onAsyncActionEnd sees the new value.
				safeAreaString = safeAreaValue;
				ZLUtility.onAsyncActionEnd("getSafeArea");
			}
		};
		this.mActivity.runOnUiThread(runnable);
		return safeAreaString;
	}

	/**
	 * True only on API 28 or later when the decor view's root insets carry a cutout with at least
	 * one bounding rectangle. Before the view is attached the root insets can be null, which gives
	 * false.
	 */
	private boolean isNotchInAndroidP() {
		View rootView = mActivity.getWindow().getDecorView();
		if (rootView != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				WindowInsets windowInsets = rootView.getRootWindowInsets();
				if (windowInsets != null) {
					DisplayCutout cutout = windowInsets.getDisplayCutout();
					if (cutout != null) {
						List<Rect> rectList = cutout.getBoundingRects();
						if (rectList != null && rectList.size() != 0) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns the cutout's safe insets as {left, top, right, bottom}, or all zeros when there is
	 * no cutout or the API is below 28.
	 */
	private int[] getSafeAreaInAndroidP() {
		int[] insets = new int[]{0, 0, 0, 0};
		View rootView = mActivity.getWindow().getDecorView();
		if (rootView != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				WindowInsets windowInsets = rootView.getRootWindowInsets();
				if (windowInsets != null) {
					DisplayCutout cutout = windowInsets.getDisplayCutout();
					if (cutout != null) {
						insets[0] = cutout.getSafeInsetLeft();
						insets[1] = cutout.getSafeInsetTop();
						insets[2] = cutout.getSafeInsetRight();
						insets[3] = cutout.getSafeInsetBottom();
					}
				}
			}
		}
		return insets;
	}

	public int getOSSdkVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

	public void openGooglePlay() {
		try {
			String pkgName = mActivity.getPackageName();
			if (pkgName != null) {
				Uri uri = Uri.parse("market://details?id=" + mActivity.getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setPackage("com.android.vending");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mActivity.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 如果本机上没有安装google应用商店，跳转至浏览器
			String pkgName = mActivity.getPackageName();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mActivity.startActivity(intent);
		}
	}

	/**
	 * If a file named force-anr exists in the app's external files directory, sends SIGNAL_QUIT to
	 * its own process and deletes the file, so each created flag file triggers the signal once.
	 */
	public static void checkForceANR(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir != null) {
			String androidDir = dir.getAbsolutePath();
			String filename = androidDir + "/force-anr";
			File file = new File(filename);
			if (file.exists()) {
				Log.i("ForceANR", "force anr flag detected");
				android.os.Process.sendSignal(android.os.Process.myPid(), android.os.Process.SIGNAL_QUIT); //emit force anr signals.
				file.delete();
			}
		}
	}

	/**
	 * Static entry point for permission results. It is ignored when no instance has been
	 * constructed.
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (currentZLUtility != null) {
			currentZLUtility._onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}


	/**
	 * Reports each permission separately with the shared request code: 1 when granted and 0
	 * otherwise, paired by index with grantResults.
	 */
	private void _onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		for (int i = 0; i < grantResults.length; i++) {
			if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				ZLUtility.onPermissionResult(requestCode, permissions[i], 1);
			} else {
				ZLUtility.onPermissionResult(requestCode, permissions[i], 0);
			}
		}
	}

	public static void onActivityCreate(Activity activity) {

	}

	/**
	 * Handles the two image request codes: 10001 reads the picked URI from the result intent, and
	 * 10000 takes the URI that ZLPhotoUtils stored for the camera. RESULT_OK reports (0, path) and
	 * RESULT_CANCELED reports (1, "failed"); any other result code reports nothing.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 10001: // image picked from the album
				if (resultCode == Activity.RESULT_OK) {
					Uri uri = data.getData();
					String imagePath = ImageFilePath.getPath(currentZLUtility.mActivity, uri);
					ZLUtility.onGetImage(0, imagePath);
				} else if (resultCode == Activity.RESULT_CANCELED) {
					ZLUtility.onGetImage(1, "failed");
				}
				break;
			case 10000: // image taken with the camera
				if (resultCode == Activity.RESULT_OK) {
					Uri uri = ZLPhotoUtils.getInstance().getImageUri();
					String imagePath = ImageFilePath.getPath(currentZLUtility.mActivity, uri);
					ZLUtility.onGetImage(0, imagePath);
				} else if (resultCode == Activity.RESULT_CANCELED) {
					ZLUtility.onGetImage(1, "failed");
				}
				break;
			default:
				// Other request codes return here, so the photo state is reset only for the two
				// image codes.
				return;
		}
		// Resets the photo helper's in-progress flag for both image codes, whether or not a path
		// was reported, so that getImage can start a new pick.
		ZLPhotoUtils.getInstance().reSetGetImage();
	}

}
