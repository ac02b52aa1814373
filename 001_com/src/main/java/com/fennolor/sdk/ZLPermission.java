/*
 * Asks for one runtime permission in steps, with optional explanation dialogs. GetPermission picks
 * the dialog by state: index 0 before a first request, 1 when the system says to show a rationale,
 * 2 when a request was made before but no rationale is due, which leads to the app's settings
 * page. A per-permission flag in private preferences records that a request was made. Granted (1)
 * and dialog-cancel (0) results reach ZLUtility.onPermissionResult only when isNativeReq is true.
 */
package com.fennolor.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fennolor.ZLUtility.ZLUtility;
import com.fennolor.log.ZLLog;

import java.util.List;

/**
 * 引擎的分步权限申请：申请前说明（第 1 个弹窗），拒绝后再次说明（第 2 个），永久拒绝后引导去设置（第 3 个）。
 * 申请结果由游戏转给 ZLUtility.onRequestPermissionsResult，再以 onPermissionResult 报给引擎；
 * isNativeReq 为 true 时，已授权和弹窗里的取消也报给引擎。
 */
public class ZLPermission {
    private static final String TAG = "ZLPermission";
    /**
     * The same code goes with the system request and with each result reported to ZLUtility.
     */
    private static final int REQUEST_CODE = 10002;
    private static final String PREFS = "zl_permission";

    private final Activity mActivity;

    public ZLPermission(Activity activity) {
        mActivity = activity;
    }

    /**
     * Texts for one dialog; an entry with empty title and content means no dialog is shown.
     */
    public static class AlterDialogStr {
        private final String title;
        private final String content;
        private final String confirmButtonStr;
        private final String cancelButtonStr;

        public AlterDialogStr(String title, String content, String confirmButtonStr, String cancelButtonStr) {
            this.title = title;
            this.content = content;
            this.confirmButtonStr = confirmButtonStr;
            this.cancelButtonStr = cancelButtonStr;
        }
    }

    /**
     * 返回 1 表示已有权限，0 表示已弹窗或已发起申请，结果稍后回调。
     */
    public int GetPermission(final boolean isNativeReq, final String permission, List<AlterDialogStr> alterDialogStrs) {
        ZLLog.getInstance().d(TAG + " GetPermission " + permission + " isNativeReq " + isNativeReq);
        // Already granted: reports 1 and returns without touching preferences or showing a dialog.
        if (ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED) {
            report(isNativeReq, permission, 1);
            return 1;
        }
        final SharedPreferences prefs = mActivity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        // Marks the permission as requested before asking, so a later call with no rationale due
        // is read as a permanent denial.
        Runnable request = new Runnable() {
            @Override
            public void run() {
                prefs.edit().putBoolean(permission, true).apply();
                ActivityCompat.requestPermissions(mActivity, new String[]{permission}, REQUEST_CODE);
            }
        };
        // The rationale check comes first because after one denial the flag is also set and would
        // otherwise send the user to settings.
        if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) {
            // 拒绝过一次：再次说明后申请
            showDialog(dialogStr(alterDialogStrs, 1), isNativeReq, permission, request);
        } else if (prefs.getBoolean(permission, false)) {
            // 申请过且系统不再弹框（永久拒绝）：引导去设置
            showDialog(dialogStr(alterDialogStrs, 2), isNativeReq, permission, new Runnable() {
                @Override
                public void run() {
                    GetAppDetailSettingIntent();
                }
            });
        } else {
            showDialog(dialogStr(alterDialogStrs, 0), isNativeReq, permission, request);
        }
        // 0 also covers the case where no dialog shows and the request or settings page starts at
        // once.
        return 0;
    }

    /**
     * Unlike GetPermission, this posts its dialog to the UI thread, so it may be called from any
     * thread; confirm opens the settings page.
     */
    public void ShowAppDetailSettingAlterDialog(final boolean isNativeReq, final String permission, final String title, final String content,
                                                final String confirmButtonStr, final String cancelButtonStr) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialog(new AlterDialogStr(title, content, confirmButtonStr, cancelButtonStr), isNativeReq, permission, new Runnable() {
                    @Override
                    public void run() {
                        GetAppDetailSettingIntent();
                    }
                });
            }
        });
    }

    public void GetAppDetailSettingIntent() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // NEW_TASK lets the settings screen start as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
        mActivity.startActivity(intent);
    }

    private static AlterDialogStr dialogStr(List<AlterDialogStr> alterDialogStrs, int index) {
        // A null list, or one too short for index, gives null, which showDialog treats as no
        // dialog.
        return alterDialogStrs != null && alterDialogStrs.size() > index ? alterDialogStrs.get(index) : null;
    }

    /**
     * 没有文字的弹窗不显示，直接执行确认操作；取消时报告未授权。
     */
    private void showDialog(AlterDialogStr str, final boolean isNativeReq, final String permission, final Runnable onConfirm) {
        // Example: a list holding only index 0 makes step 2 skip its dialog and open the settings
        // page directly.
        if (str == null || (TextUtils.isEmpty(str.title) && TextUtils.isEmpty(str.content))) {
            onConfirm.run();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        // Not cancelable, so back and outside taps do not dismiss it; only its two buttons end it.
        builder.setTitle(str.title).setMessage(str.content).setCancelable(false);
        builder.setPositiveButton(str.confirmButtonStr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                onConfirm.run();
            }
        });
        builder.setNegativeButton(str.cancelButtonStr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancel reports 0; confirm reports nothing here, since it only starts the request
                // or the settings page.
                report(isNativeReq, permission, 0);
            }
        });
        builder.create().show();
    }

    private void report(boolean isNativeReq, String permission, int result) {
        ZLLog.getInstance().d(TAG + " result " + permission + " " + result);
        if (isNativeReq) {
            ZLUtility.onPermissionResult(REQUEST_CODE, permission, result);
        }
    }
}
