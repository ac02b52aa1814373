/*
 * Runs Android runtime permission requests for a host activity through one shared instance, with
 * explanatory dialogs before and after the system prompt. requestPermissions drops permissions
 * that are already granted, shows an explanation dialog, and on confirm hands the rest to
 * getPermissions and getPermission, which ask the system under code 500021. The host forwards the
 * system result to onRequestPermissionsResult and the return from the settings screen (code
 * 500020) to onActivityResult. Both remove granted entries from the shared pending list, then
 * either report success or show a dialog to ask again, open settings or report failure. The
 * activity, pending list and callback are static fields shared by every step, and requestingFlag
 * defers a second request while one is open.
 */
package com.fennolor.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.http.ZLTimeCallbackListener;
import com.fennolor.sdk.plugin.floatView.ZLDialog;
import com.fennolor.sdk.plugin.floatView.ZLTipDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The system delivers permission results to the activity, so the host activity has to pass them on
 * to onRequestPermissionsResult of this instance.
 */
public class ZLPermissionUtils implements ActivityCompat.OnRequestPermissionsResultCallback{
    private static final String TAG = "ZLPermissionUtils";
    /**
     * True from the moment requestPermissions accepts a request until it succeeds, is refused or
     * opens the settings screen; while it is true, new calls are postponed by a timer.
     */
    private boolean requestingFlag = false;

    /**
     * Double-checked locking; it works because the instance field is volatile, so a second thread
     * never sees a half-built object.
     */
    public static ZLPermissionUtils getInstance() {
        if (instance == null) {
            synchronized (ZLPermissionUtils.class) {
                if (instance == null) {
                    instance = new ZLPermissionUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 权限请求显示结果回调函数
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        try {
            ZLLog.getInstance().d(TAG + " onRequestPermissionsResult requestCode " + requestCode + " permissions " + Arrays.toString(permissions) + " grantResults " + Arrays.toString(grantResults));
            // The activity is set by requestPermissions or checkSelfPermission; without one there
            // are no dialogs and no request to finish.
            if (mActivity == null) {
                ZLLog.getInstance().d(TAG + " onRequestPermissionsResult mActivity is null!");
                return;
            }
            if (curRequestPermissions == null) {
                ZLLog.getInstance().d(TAG + " onPermissionResult curRequestPermissions is null");
                return;
            }
            // Only the code that getPermissions uses is handled; results from other requests are
            // logged and ignored.
            if (requestCode == 500021) {
                // grantResults[i] belongs to permissions[i]. Granted entries are removed from the
                // pending list, which is the caller's own List object. Example: pending [A, B]
                // with only A granted leaves [B].
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        curRequestPermissions.remove(permissions[i]);
                    }
                }
                // Every permission granted: the flag is cleared, success is reported and the
                // callback reference is dropped.
                if (curRequestPermissions.size() == 0) {
                    requestingFlag = false;
                    curGetPermissionCallBack.onSuccess();
                    curGetPermissionCallBack = null;
                } else {
                    // Only the first missing permission decides the branch. A true rationale means
                    // the user denied it but may still be asked; false is the case after a
                    // permanent denial, so settings are offered instead.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, curRequestPermissions.get(0))) {
                        // The dialog is built inside runOnUiThread, so it is created on the main
                        // thread.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ZLDialog zlDialog = new ZLDialog(mActivity);
                                zlDialog.setCancelable(false);
                                zlDialog.setContent(getResourceString("permission_request_popup_tips_content"));
                                zlDialog.setTitle(getResourceString("permission_title_action"));
                                zlDialog.setConfirmBtnText(getResourceString("permission_btn_sure"));
                                zlDialog.setCancelBtnText(getResourceString("permission_btn_refuse"));
                                zlDialog.setOnYesClickListener(new ZLDialog.OnYesClickListener() {
                                    @Override
                                    public void onYesClick() {
                                        // Asks again with the same code for only the still-missing
                                        // permissions, so the answer comes back into this method.
                                        getPermission(requestCode, curRequestPermissions.toArray(new String[0]));
                                    }
                                });
                                zlDialog.setOnNoClickListener(new ZLDialog.OnNoClickListener() {
                                    @Override
                                    public void onNoClick() {
                                        // Refusal ends the request: the flag is cleared so later
                                        // requests can run, and the missing permissions become the
                                        // failure text, e.g. "[B]".
                                        requestingFlag = false;
                                        curGetPermissionCallBack.onFail(curRequestPermissions.toString());
                                    }
                                });
                                zlDialog.show();
                            }
                        });

                    } else {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ZLDialog zlDialog = new ZLDialog(mActivity);
                                zlDialog.setCancelable(false);
                                zlDialog.setContent(getResourceString("permission_setting_popup_tips_content"));
                                zlDialog.setTitle(getResourceString("permission_title_action"));
                                zlDialog.setConfirmBtnText(getResourceString("permission_btn_setting"));
                                zlDialog.setCancelBtnText(getResourceString("permission_btn_refuse"));
                                zlDialog.setOnYesClickListener(new ZLDialog.OnYesClickListener() {
                                    @Override
                                    public void onYesClick() {
                                        // The return from the settings screen arrives through
                                        // onActivityResult, not here.
                                        showPermissionSettings();
                                    }
                                });
                                zlDialog.setOnNoClickListener(new ZLDialog.OnNoClickListener() {
                                    @Override
                                    public void onNoClick() {
                                        requestingFlag = false;
                                        curGetPermissionCallBack.onFail(curRequestPermissions.toString());
                                    }
                                });
                                zlDialog.show();
                            }
                        });
                    }
                }
            } else {
                ZLLog.getInstance().d(TAG + " onRequestPermissionsResult curRequestCode not match this permission!");
            }


        } catch (Exception e) {
            Log.e("", "", e);
            ZLLog.getInstance().d(TAG + " onRequestPermissionsResult error! msg = " + e.getMessage());
        }

    }

    /**
     * 检测是否拥有对应权限
     */
    public boolean checkSelfPermission(Activity checkActivity, String permission) {
        // Returns false for a null activity and true when granted. A throwing check also returns
        // true, so an error counts as granted. If no shared activity is set yet, this one is
        // stored for getResourceString and the dialogs.
        ZLLog.getInstance().d(TAG + " checkSelfPermission");
        if (checkActivity == null) {
            ZLLog.getInstance().d(TAG + " checkSelfPermission checkActivity is null!");
            return false;
        }
        if (mActivity == null) {
            mActivity = checkActivity;
        }
        try {
            if (ActivityCompat.checkSelfPermission(checkActivity, permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.e("", "", e);
            return true;
        }
    }

    /**
     * 所有权限申请
     */
    public synchronized void requestPermissions(Activity activity, List<String> requestPermissions, ZLGetPermissionCallBack zlGetPermissionCallBack) {
        ZLLog.getInstance().d(TAG + " requestPermissions start!");
        if (requestingFlag) {
            ZLLog.getInstance().d(TAG + " ZLPermissionUtils requestPermissions requesting!");
            // The request is made again once the timer ends, after the one in progress if it is
            // still open then.
            TimerUtil.startTimer(1.0F, 5.0F, new ZLTimeCallbackListener() {
                @Override
                public void onStartTimer() {

                }

                @Override
                public void onPerTimeChange() {

                }

                @Override
                public void onStopTimer() {
                    // This re-enters the synchronized method, so a flag that is still set starts a
                    // fresh timer; retries keep chaining until the earlier request clears
                    // requestingFlag.
                    requestPermissions(activity, requestPermissions, zlGetPermissionCallBack);
                }
            });
            return;
        }
        // Set before the parameter check; the failure branch below clears it again when it has a
        // callback to report to.
        requestingFlag = true;

        if (requestPermissions == null || requestPermissions.size() == 0 || zlGetPermissionCallBack == null || activity == null) {
            ZLLog.getInstance().d(TAG + " requestPermissions params error!");
            if (zlGetPermissionCallBack != null) {
                requestingFlag = false;
                // The failure text is the list's string form or "null"; an empty list gives "[]".
                zlGetPermissionCallBack.onFail(requestPermissions != null?requestPermissions.toString():"null");
            } else {
                ZLLog.getInstance().d(TAG + " requestPermissions params error zlGetPermissionCallBack null!");
            }
            return;
        }
        mActivity = activity;
        // Shares the caller's list by reference, so granted entries are removed from the caller's
        // list as well.
        curRequestPermissions = requestPermissions;
        // Iterates a copy so removing from the pending list does not throw
        // ConcurrentModificationException. Success is reported as soon as the list empties.
        // Example: with [A, B] both granted, removing B leaves size 0 and onSuccess runs inside
        // the loop.
        for (String permission : new ArrayList<>(curRequestPermissions)) {//检查已同意的权限
            if (checkSelfPermission(mActivity, permission)) {
                ZLLog.getInstance().d(TAG + " 已获取相关权限:" + permission);
                curRequestPermissions.remove(permission);
            }
            if (curRequestPermissions.size() == 0) {
                requestingFlag = false;
                zlGetPermissionCallBack.onSuccess();
                return;
            }
        }

        try {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The system prompt only appears after this non-cancelable dialog is
                    // confirmed; its text joins two resource strings with a blank line.
                    ZLTipDialog zlTipDialog = new ZLTipDialog(mActivity);
                    zlTipDialog.setCancelable(false);
                    zlTipDialog.setContent(getResourceString("permission_external_storage_request") + "\n\n" + getResourceString("permission_external_storage"));
                    zlTipDialog.setTitle(getResourceString("permission_title_request"));
                    zlTipDialog.setOnYesClickListener(new ZLTipDialog.OnYesClickListener() {
                        @Override
                        public void onYesClick() {
                            // Takes the pending list as it is at click time.
                            getPermissions(curRequestPermissions.toArray(new String[0]) , zlGetPermissionCallBack);
                        }
                    });
                    zlTipDialog.show();
                }
            });
        } catch (Exception e) {
            Log.e("", "", e);
            ZLLog.getInstance().d(TAG + " 开始权限请求时，出现异常");
        }
    }

    private void getPermissions(String[] permissions,ZLGetPermissionCallBack zlGetPermissionCallBack) {
        ZLLog.getInstance().d(TAG + " 获取了如下权限：" + Arrays.toString(permissions));
        // Kept in a static field so onRequestPermissionsResult and onActivityResult can report to
        // it later.
        curGetPermissionCallBack = zlGetPermissionCallBack;
        getPermission(500021, permissions);
    }

    /**
     * 发起权限申请
     */
    private void getPermission(final Integer getPermissionCode, final String[] permissions) {
        ZLLog.getInstance().d(TAG + " getPermission start!");
        // requestPermissions is posted to the main thread, and its answer reaches the activity's
        // onRequestPermissionsResult.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityCompat.requestPermissions(mActivity, permissions, getPermissionCode);
            }
        });
    }

    /**
     * 显示权限设置页面
     */
    private void showPermissionSettings() {
        ZLLog.getInstance().d(TAG + " showPermissionSettings start!");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared before leaving for settings, so a new request can start
                // while the settings screen is open.
                requestingFlag = false;
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package URI opens the detail page of this app rather than a general settings
                // list.
                intent.setData(Uri.fromParts("package", mActivity.getApplicationContext().getPackageName(), null));
                // onActivityResult matches this request code.
                mActivity.startActivityForResult(intent, 500020);
            }
        });
    }

    /**
     * Looks up a string resource by name in the activity's package. Without an activity, or when
     * the lookup throws (getIdentifier gives 0 for an unknown name, and getString(0) throws), the
     * name itself is returned. Example: a missing "permission_btn_sure" shows that literal text.
     */
    public static String getResourceString(String name) {
        if (mActivity == null) {
            ZLLog.getInstance().d(TAG + "getResourceString mActivity is null!");
            return name;
        }
        try {
            int resId = mActivity.getResources().getIdentifier(name, "string", mActivity.getPackageName());
            return mActivity.getResources().getString(resId);
        } catch (Exception e) {
            Log.e("", "", e);
            ZLLog.getInstance().d(TAG + "getResourceString get string error!");
            return name;
        }
    }

    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        ZLLog.getInstance().d(TAG + " onActivityResult requestCode " + requestCode + " resultCode " + resultCode + " data " + (data == null ? "null" : data.toString()));
        // Only the return from the settings screen opened by showPermissionSettings is handled.
        if (requestCode != 500020) {
            ZLLog.getInstance().d(TAG + "onActivityResult not getPermission setting back!");
            return;
        }
        if (mActivity == null || curGetPermissionCallBack == null) {
            ZLLog.getInstance().d(TAG + " onActivityResult data info error!");
            return;
        }
        if (curRequestPermissions == null) {
            ZLLog.getInstance().d(TAG + " onActivityResult curRequestPermissions is null");
            return;
        }
        // Checks again because the user may have changed permissions on the settings screen; a
        // copy is iterated so removal is allowed.
        for (String permission : new ArrayList<>(curRequestPermissions)) {
            if (checkSelfPermission(mActivity, permission)) {
                curRequestPermissions.remove(permission);
            }
        }
        if (curRequestPermissions.size() == 0) {
            curGetPermissionCallBack.onSuccess();
        } else {
            // The dialog is shown without runOnUiThread, so this relies on onActivityResult being
            // called on the main thread, as the framework does.
            ZLTipDialog zlTipDialog = new ZLTipDialog(mActivity);
            zlTipDialog.setCancelable(false);
            zlTipDialog.setContent(getResourceString("permission_deny_close_game"));
            zlTipDialog.setTitle(getResourceString("permission_title_request"));
            zlTipDialog.setOnYesClickListener(new ZLTipDialog.OnYesClickListener() {
                @Override
                public void onYesClick() {
                    // The only button reports failure with the still-missing permissions.
                    requestingFlag = false;
                    curGetPermissionCallBack.onFail(curRequestPermissions.toString());
                }
            });
            zlTipDialog.show();
        }

    }

    /**
     * volatile makes the double-checked locking in getInstance work.
     */
    private static volatile ZLPermissionUtils instance = null;
    /**
     * Set by getPermissions and read by both result handlers and the refusal buttons.
     */
    private static ZLGetPermissionCallBack curGetPermissionCallBack = null;
    /**
     * Static, so it holds the last activity given to requestPermissions or checkSelfPermission
     * until another one replaces it.
     */
    private static Activity mActivity = null;
    /**
     * The permissions still missing in the current request, shrunk as each one is granted.
     */
    private static List<String> curRequestPermissions = null;

    /**
     * onFail receives the string form of the permissions still missing, or of the invalid list.
     */
    public interface ZLGetPermissionCallBack {
        void onSuccess();
        void onFail(String errMsg);
    }
}
