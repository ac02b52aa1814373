/*
 * Static entry point that a game calls to initialise the account and payment SDK, log players in,
 * take payments, open the account screens and forward analytics events to Facebook App Events. Its
 * methods share one set of static fields: mContext is the activity used for dialogs, toasts,
 * resource lookups and launches, mListener receives the status codes, and the saved account store
 * holds signatures and tokens. init must come first: it checks its arguments, configures
 * HttpConstant, picks the pay channel, asks for storage permission and then runs getSignInfo to
 * fetch a signature from /api/sig. Most later calls go through checkSignature, so a stored
 * signature lets them continue at once, while a missing one makes them wait for a fresh one.
 * Server error codes come back through the checkErrorType overloads, and UI work is posted with
 * runOnMainThread.
 */
package com.fennolor.sdk.plugin;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.fennolor.log.ZLLog;
import com.fennolor.sdk.callback.ZLGetDeviceIdCallBack;
import com.fennolor.sdk.callback.ZLThirdLoginCallBack;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.constant.InitStatus;
import com.fennolor.sdk.constant.LoginType;
import com.fennolor.sdk.constant.UserExtInfoConstant;
import com.fennolor.sdk.core.open.SDKBase;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.TencenHttpDnsMgr;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.http.ZLPayCallbackListener;
import com.fennolor.sdk.http.ZLPayGetPriceCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.http.ZLShareCallbackListener;
import com.fennolor.sdk.http.ZLTimeCallbackListener;
import com.fennolor.sdk.pay.PayType;
import com.fennolor.sdk.pay.ZLPayFactory;
import com.fennolor.sdk.plugin.floatView.ZLSDKDialog;
import com.fennolor.sdk.plugin.floatView.ZLTipNoTitleDialog;
import com.fennolor.sdk.response.AccountCancelDeleteResponse;
import com.fennolor.sdk.response.CancelBillResponse;
import com.fennolor.sdk.response.GetSignResponse;
import com.fennolor.sdk.response.GetSignResponseNewThread;
import com.fennolor.sdk.response.GetUIConfigResponse;
import com.fennolor.sdk.response.GuestLoginResponse;
import com.fennolor.sdk.response.LoginWithTokenResponse;
import com.fennolor.sdk.response.WinStartLoginResponse;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.AccountSaveInfo;
import com.fennolor.sdk.util.AccountType;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.StringUtil;
import com.fennolor.sdk.util.TimerUtil;
import com.fennolor.sdk.util.ZLOperateImageUtils;
import com.fennolor.sdk.util.ZLPermissionUtils;
import com.fennolor.sharesdk.ZLThirdLogUtil;
import com.fennolor.sharesdk.ZLThirdParty;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; every member is static, so one process shares one SDK session, and any
 * entry point that takes an activity replaces mContext for all later calls.
 */
public class FennoLorSDK {

    public static final String TAG = "FennoLorSDK";
    /**
     * Current activity, replaced by init, start, bind, quickStart, pay, guestQuickLogin,
     * setCurContext and getDeviceId(Activity). Toasts, resource lookups and most launches use
     * whichever activity was stored last, so it must still be alive when an asynchronous callback
     * fires.
     */
    public static Activity mContext;
    /**
     * Receiver of the status codes from init, login, context errors and account refreshes. init
     * replaces it on every call, even a call that then returns early because init already ran or
     * is running.
     */
    public static ZLCallbackListener mListener;
    /**
     * Replaced by each pay call that supplies a callback; only the latest one is kept.
     */
    public static ZLPayCallbackListener mPayListener;
    /**
     * Only the listener from the latest shareGameAppWithType call is kept.
     */
    protected static ZLShareCallbackListener mShareListener;
    protected static boolean is_first_guest_login = true;//是否首次游客登陆
    /**
     * Set true when an SDK screen is launched, and cleared when the tracked activity stack empties
     * or clearActivitys runs; isSDKShowing() returns it as it stands.
     */
    protected static boolean sdk_show_flag;//SDK是否正在显示
    public static boolean is_get_show_plat = false;//标示是否请求过显示第三方平台
    public static boolean is_bind_account_flag = false;
    /**
     * Starts at 0, which equals ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, so isScreenLandscape
     * reports true until init copies the activity's requested orientation into it.
     */
    protected static int requestedOrientation;

    private static final String SDK_SVN_VERSION_FILE_NAME = "channelSvnVersion.json";     //保存SDK svn版本信息的文件名称

    /**
     * Last table stored through set_curPayInfo. getShowPlatform puts its request parameters here,
     * and isSDKShowing(String, String) later reads pay_type, bill_id, amount and the other order
     * fields from it.
     */
    protected static Hashtable<String, String> _curPayInfo;

    protected static Map<String, String> _curExtendInfo;

    /**
     * Account store backed by the SharedPreferences file named TAG. getAccountInfo creates it on
     * first use, and init always replaces it with a store built on the activity it was given.
     */
    protected static AccountSaveInfo _mAccountInfo;

    protected static String mScreenOrientation = "landscape";

    /**
     * The single loading dialog; showDailogLoading dismisses any earlier one before it creates
     * another, and dismiss() clears it.
     */
    private static Dialog dialog;
    /**
     * Top banner shown after a login by showLoginDailog. It is separate from dialog, so dismiss()
     * and closeDailog never close it.
     */
    private static Dialog loginDialog;
    public static String saveBindAccountOpenid = "";
    public static String saveBindAccountToken = "";
    public static String saveBindGuestOpenid = "";
    public static String saveBindGuestToken = "";

    protected static boolean is_guest_login_bind = false;//游客登录时，是否出现绑定选项(默认不出现)

    /*读取Archosaur_isSzn开关*/
    public static boolean isSznFlag() {
        // Looks up a string resource by name in the host app's package; only the exact text "true"
        // turns the switch on. A missing resource gives id 0, getString then throws, and the catch
        // returns false, as it does when no activity is stored and getCurContext() returns null.
        boolean isSzn = false;
        try {
            int strid = getCurContext().getResources().getIdentifier("Archosaur_isSzn", "string", getCurContext().getPackageName());
            String value = getCurContext().getResources().getString(strid);
            ZLLog.getInstance().d("Archosaur_isSzn = " + value);
            if ("true".equals(value)) {
                isSzn = true;
            } else {
                isSzn = false;
            }
        } catch (Exception e) {
            ZLLog.getInstance().d("Archosaur_isSzn, " + Log.getStackTraceString(e));
            isSzn = false;
        }

        return isSzn;
    }

    /*读取Archosaur_isFocent开关*/
    public static boolean isFocent() {
        // Same lookup as isSznFlag for a different resource name: only the exact text "true" gives
        // true, and any other value or any exception gives false.
        boolean isFocent = false;
        try {
            int strid = getCurContext().getResources().getIdentifier("Archosaur_isFocent", "string", getCurContext().getPackageName());
            String value = getCurContext().getResources().getString(strid);
            ZLLog.getInstance().d("Archosaur_isFocent = " + value);
            if ("true".equals(value)) {
                isFocent = true;
            } else {
                isFocent = false;
            }
        } catch (Exception e) {
            ZLLog.getInstance().d("Archosaur_isFocent, " + Log.getStackTraceString(e));
            isFocent = false;
        }

        return isFocent;
    }

    /*读取Archosaur_isDreamcube开关*/
    public static boolean isDreamcube() {
        // Same lookup as isSznFlag for a different resource name, with the same result rules:
        // exact "true" only, false on any exception.
        boolean isDreamcube = false;
        try {
            int strid = getCurContext().getResources().getIdentifier("Archosaur_isDreamcube", "string", getCurContext().getPackageName());
            String value = getCurContext().getResources().getString(strid);
            ZLLog.getInstance().d("Archosaur_isDreamcube = " + value);
            if ("true".equals(value)) {
                isDreamcube = true;
            } else {
                isDreamcube = false;
            }
        } catch (Exception e) {
            ZLLog.getInstance().d("Archosaur_isDreamcube, " + Log.getStackTraceString(e));
            isDreamcube = false;
        }

        return isDreamcube;
    }


    /**
     * SDK activities registered through addActivity, the most recent on top; getActivity peeks it
     * and both finishActivity overloads remove entries from it.
     */
    private static Stack<Activity> activityStack = new Stack<Activity>();
    /**
     * init moves it from UNINITED to INITING when it accepts its arguments; getSignInfo sets it to
     * INITED or back to UNINITED, and a refused permission also resets it. While it is INITING or
     * INITED, init returns early with a status code.
     */
    public static InitStatus mInitStatus = InitStatus.UNINITED;
    /**
     * Created lazily by the three addLoggerWihtFaceBook methods and then shared by them;
     * sendFacebookEvent builds a fresh logger on every call instead.
     */
    private static AppEventsLogger faceBookLogger = null;
    public static boolean isDebug() {
        return bDebug;
    }

    /*
     * 是否为激活SDK时的debug模式 默认是false;
     */
    private static boolean bDebug = false;


    public static Hashtable<String, String> get_curPayInfo() {
        return _curPayInfo;
    }

    /**
     * Replaces the whole table instead of merging keys, so isSDKShowing(String, String) sees only
     * the keys of the last stored table.
     */
    public static void set_curPayInfo(Hashtable<String, String> _curPayInfo) {
        FennoLorSDK._curPayInfo = _curPayInfo;
    }

    /**
     * Returns null only when no store exists yet and checkCurContext fails; that failed check also
     * sends CONTEXT_ERROR and clears SDK screens. Callers that dereference the result directly,
     * such as getUserId, need init or a stored activity first.
     */
    public static AccountSaveInfo getAccountInfo() {
        if (_mAccountInfo == null && checkCurContext()) {
            _mAccountInfo = new AccountSaveInfo(mContext.getSharedPreferences(FennoLorSDK.TAG, Context.MODE_PRIVATE));
        }
        return _mAccountInfo;
    }

    /**
     * autoLogin sets it just before it starts a GPG login, and its onSuccess and onFail forward to
     * mListener; start and bind reset it to null.
     */
    protected static ZLThirdLoginCallBack mZLThirdLoginCallBack = null;

    /**
     * Also sets ZLThirdLogUtil's debug flag, so both share one setting.
     */
    public static void setDebug(boolean _debug) {
        bDebug = _debug;
        ZLThirdLogUtil.setIsDebug(_debug);
    }

    //提交自定义usrinfo
    public static void submitExtendInfo(Map<String, String> extendInfo) {
        _curExtendInfo = extendInfo;
    }

    //分享
    public static void shareGameAppWithType(final Map<String, String> shareParams, final String platformType, final int showtype, final ZLShareCallbackListener shareListener) {
        // shareParams must be non-null, because toString is called on it for the two log lines.
        // Only the latest shareListener is kept in mShareListener, and the share runs on the
        // activity stored in mContext.
        String logInfo = "{platform=" + platformType + ",sharetype=" + showtype + ",params=" + shareParams.toString() + "}";
        ZLLog.getInstance().i("11000001", logInfo);
        mShareListener = shareListener;
        ZLLog.getInstance().d(TAG + " shareGameAppWithType shareParams " + shareParams.toString() + " platformType " + platformType + " platformType " + showtype);
        ThirdSDKUtils.shareGameWithType(mContext, shareParams, platformType, showtype);
    }

    ////////////////////////////////接口组件///////////////////////////////////////////////////

    public static String getUserId() {
        // Reads the userid entry of the last logged-in account and returns "" when there is no
        // current account or no stored map for it. The account store must exist here, since its
        // result is dereferenced without a check.
        ZLLog.getInstance().d(TAG + " getUserId  ");
        // 取得最后登陆账号
        AccountKey accountKey = getAccountInfo().getCurAccount();
        if (accountKey != null) {
            Map<String, String> account = getAccountInfo().getAccountMap(accountKey);
            if (account != null) {
                return StringUtil.formatString(account.get("userid"));
            }
        }

        return "";
    }

    /**
     * Joins the asset file's lines without separators and parses the result as JSON. A missing
     * file, bad JSON or an absent svn_version key all give 0. The value is sent as the version
     * parameter of /api/sig and passed to the log setup in init.
     */
    public static int getSdkSvnVersion(Context context) {
        //从json文件中提取SDK svn版本
        int versionCode = 0;
        try {
            StringBuilder content = new StringBuilder();
            AssetManager assetManager = context.getAssets();
            BufferedReader jsonReader = new BufferedReader(
                    new InputStreamReader(assetManager.open(SDK_SVN_VERSION_FILE_NAME)));
            String line;
            while ((line = jsonReader.readLine()) != null) {
                content.append(line);
            }
            jsonReader.close();

            JSONObject jsonObject = new JSONObject(content.toString());
            versionCode = jsonObject.optInt("svn_version", 0);
        } catch (IOException ioe) {
            Log.e(TAG, SDK_SVN_VERSION_FILE_NAME + " file is not exist");
            Log.e("", "", ioe);
        } catch (JSONException je) {
            Log.e(TAG, SDK_SVN_VERSION_FILE_NAME + " file is not json data");
            Log.e("", "", je);
        }

        return versionCode;
    }

    /**
     * Delegates to the stored login flag; returns false when no account store can be made.
     */
    protected static boolean isLogined() {
        ZLLog.getInstance().d(TAG + " isLogined  ");
        if (getAccountInfo() != null) {
            return getAccountInfo().isLogined();
        }
        return false;
    }

    /**
     * Same lookup as getUserId but for the token entry. It returns "" rather than null when no
     * account is current, which winLoginStart and the bill-cancel request rely on.
     */
    public static String getAccessToken() {
        ZLLog.getInstance().d(TAG + " getAccessToken  ");
        // 取得最后登陆账号
        AccountKey accountKey = getAccountInfo().getCurAccount();
        if (accountKey != null) {
            Map<String, String> account = getAccountInfo().getAccountMap(accountKey);
            if (account != null) {
                return StringUtil.formatString(account.get("token"));
            }
        }

        return "";
    }

    /**
     * Recreates the stack if it is null. Duplicates are not checked: adding the same activity
     * twice leaves two entries, and finishActivity(Activity) then removes only one of them.
     */
    protected static void addActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }

        activityStack.add(activity);
    }

    /**
     * Removes the activity from the stack and finishes it; once the stack is empty, sdk_show_flag
     * drops to false. An activity that was never added is still finished, and the flag is then
     * cleared only if the stack was already empty.
     */
    public static void finishActivity(Activity activity) {
        if (activity != null && activityStack != null) {
            activityStack.remove(activity);
            activity.finish();
            if (activityStack.size() == 0) {
                sdk_show_flag = false;
            }
        }
    }

    /**
     * Iterates over a copy, because finishActivity removes entries from activityStack, and
     * changing a Stack while iterating it directly would throw ConcurrentModificationException.
     * Afterwards it dismisses the loading dialog and clears sdk_show_flag, even when no screen was
     * open.
     */
    public static void clearActivitys() {
        if (activityStack != null && !activityStack.equals("")) {
            Stack<Activity> cacheStack = new Stack<Activity>();
            cacheStack.addAll(activityStack);
            for (Activity activity : cacheStack) {
                if (activity != null) {
                    finishActivity(activity);
                }
            }
        }
        dismiss();
        sdk_show_flag = false;
    }

    /**
     * Finishes each tracked activity whose class equals aClass exactly, so subclasses do not
     * match. It iterates over a copy for the same reason as clearActivitys.
     */
    protected static void finishActivity(Class<?> aClass) {
        if (aClass == null) return;

        Stack<Activity> cacheStack = new Stack<Activity>();
        cacheStack.addAll(activityStack);
        for (Activity activity : cacheStack) {
            if (activity.getClass().equals(aClass)) {
                finishActivity(activity);
            }
        }
    }

    /**
     * Returns the most recently added SDK activity, or null when none is tracked.
     */
    public static Activity getActivity() {
        if (activityStack == null || activityStack.isEmpty()) return null;
        return activityStack.peek();
    }

    /**
     * Holds the most recent toast; each show call replaces it without cancelling the earlier one.
     */
    private static Toast zlsdk_toast;

    //显示短Toast
    public static void showShortToast(final String toastStr) {
        // Does nothing when no valid activity is stored or the text is null, and a failed context
        // check also sends CONTEXT_ERROR. The toast is built inside the posted runnable, because
        // Toast needs a thread with a Looper.
        if (!checkCurContext()) return;
        if (toastStr == null) return;
        FennoLorSDK.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                // The text given to makeText is empty, because setView swaps the default layout
                // for the TextView from getToastView.
                zlsdk_toast = Toast.makeText(mContext, "",
                        Toast.LENGTH_SHORT);
                zlsdk_toast.setDuration(Toast.LENGTH_SHORT);
                zlsdk_toast.setView(getToastView(toastStr));
                zlsdk_toast.show();
            }
        });

    }

    //显示长Toast
    public static void showLongToast(final String toastStr) {
        // Same as showShortToast, but the toast uses LENGTH_LONG.
        if (!checkCurContext()) return;
        if (toastStr == null) return;
        FennoLorSDK.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                zlsdk_toast = Toast.makeText(mContext, "",
                        Toast.LENGTH_LONG);
                zlsdk_toast.setDuration(Toast.LENGTH_LONG);
                zlsdk_toast.setView(getToastView(toastStr));
                zlsdk_toast.show();
            }
        });
    }

    //自定义Toast样式
    private static View getToastView(String toastStr) {
        // Padding values are raw pixels while the text size of 15 is in dp, so the padding does
        // not scale with screen density. The text is white and start-aligned on the
        // zl_sdk_toast_background_shape drawable, which is looked up by name.
        TextView textView = new TextView(mContext);
        textView.setGravity(Gravity.START);
        textView.setPadding(50, 30, 50, 30);
        textView.setTextColor(Color.WHITE);
        textView.setText(toastStr);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setBackground(FennoLorSDK.mContext.getDrawable(FennoLorSDK.getResourceId("zl_sdk_toast_background_shape", "drawable")));

        return textView;
    }


    /**
     * Posts to the main thread and shows a ZLTipNoTitleDialog only when curActivity exists and its
     * root view is shown; otherwise the error is only logged and listener is never called.
     * Pressing yes reports SDK_SELF_USE_DIALOG_CONFIRM with an empty message.
     */
    public static void showDailogError(final Activity curActivity, final String error, final String type, final ZLCallbackListener listener) {
        FennoLorSDK.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (curActivity == null) {
                        ZLLog.getInstance().d("showDailogError curActivity is null!");
                        return;
                    }

                    if (!curActivity.getWindow().getDecorView().getRootView().isShown()) {
                        ZLLog.getInstance().d("showDailogError curActivity is not show!");
                        return;
                    }

                    ZLTipNoTitleDialog errorDialog = new ZLTipNoTitleDialog(curActivity);
                    errorDialog.setContent(error);
                    errorDialog.setOnYesClickListener(new ZLTipNoTitleDialog.OnYesClickListener() {
                        @Override
                        public void onYesClick() {
                            if (listener != null) {
                                listener.onResponse(ZLSDKStatusCode.SDK_SELF_USE_DIALOG_CONFIRM, "");
                            }
                        }
                    });
                    errorDialog.show();
                } catch (Exception e) {
                    Log.e("", "", e);
                    ZLLog.getInstance().d(TAG + "showDailogWithType error!");
                }
            }
        });

    }


    //显示加载loading状态
    public static void showDailogLoading(final Activity curActivity, final int msg) {
        // msg is a string resource id, not text; callers pass the results of getResourceMsg. Only
        // one loading dialog exists at a time, because any earlier one is dismissed and replaced.
        // The dialog cannot be cancelled by the user, so it stays until dismiss or closeDailog
        // runs or another loading dialog replaces it.
        FennoLorSDK.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (curActivity == null) {
                        ZLLog.getInstance().d("showDailogWithType curActivity is null!");
                        return;
                    }

                    if (!curActivity.getWindow().getDecorView().getRootView().isShown()) {
                        ZLLog.getInstance().d("showDailogWithType curActivity is not show!");
                        return;
                    }

                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    int style = FennoLorSDK.getResStyleId("dialog_style");

                    dialog = new Dialog(curActivity, style);
                    LayoutInflater layoutInflater = LayoutInflater.from(curActivity);
                    View view = layoutInflater.inflate(getResourceId("sdk_loading", "layout"), null);
                    TextView loadingText = (TextView) view.findViewById(getResourceId("txt_loading"));
                    // setText(int) resolves msg as a resource; an id of 0 from a missing name
                    // throws Resources.NotFoundException, which the catch below only logs.
                    loadingText.setText(msg);
                    dialog.setContentView(view);
                    dialog.setCancelable(false);
                    dialog.show();
                } catch (Exception e) {
                    ZLLog.getInstance().d("dialog show exception " + e.getMessage());
                    ZLLog.getInstance().d(TAG + "showDailogLoading error!");
                }
            }
        });
    }

    /**
     * Runs on the main thread. The field is cleared only when the dialog was showing, so a
     * reference to a hidden dialog stays until the next showDailogLoading replaces it.
     */
    protected static void dismiss() {
        FennoLorSDK.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                } catch (Exception e) {
                    ZLLog.getInstance().d("FennoLorSDK dismiss Exception " + e.getMessage());
                    ZLLog.getInstance().d(TAG + "dismiss error!");
                }
            }
        });
    }

    /**
     * Main-looper handler created once by init; until then runOnMainThread falls back to the
     * stored activity.
     */
    protected static Handler sMainThreadHandler = null;

    /**
     * With the handler, the runnable is always queued, even when the caller is already on the main
     * thread. Without it, Activity.runOnUiThread runs the runnable at once when called on the UI
     * thread. With neither a handler nor an activity, the runnable is dropped without notice.
     * mContext is already typed as Activity, so the instanceof test only rules out null.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (sMainThreadHandler != null) {
            sMainThreadHandler.post(runnable);
        } else {
            if (mContext != null && (mContext instanceof Activity)) {
                mContext.runOnUiThread(runnable);
            }

        }
    }

    ///////////////////////////////获取图片id 字符串////////////////////////////////////////

    public static int getResourceId(String name, String type) {
        // Resolves a resource by name in the host app's package. It returns 0 for a missing
        // resource or when no valid activity is stored, and Android lookups given 0 throw.
        if (!checkCurContext()) return 0;
        try {
            DeviceUtil.getCurLanguage();
            return mContext.getResources().getIdentifier(name, type,
                    mContext.getPackageName());
        } catch (Exception e) {
            ZLLog.getInstance().d(TAG + " " + e.getMessage());
        }

        return 0;
    }

    /**
     * Returns "" for a missing name: the 0 id makes getString throw, and the catch swallows the
     * exception.
     */
    public static String getResourceString(String name) {
        if (!checkCurContext()) return "";
        try {
            int id = getResourceMsg(name);
            return mContext.getResources().getString(id);
        } catch (Exception e) {
            ZLLog.getInstance().d(TAG + " " + e.getMessage());
        }

        return "";
    }

    /**
     * This helper and the two below only fix the resource type: string, style or id.
     */
    public static int getResourceMsg(String name) {
        return getResourceId(name, "string");
    }

    protected static int getResStyleId(String name) {
        return getResourceId(name, "style");
    }

    protected static int getResourceId(String name) {
        return getResourceId(name, "id");
    }

    ///////////////////////////////外系统组件///////////////////////////////////////////////////

    /**
     * 登出统计
     */
    protected static void logout() {
        // Only clears the stored login flag; this method removes no saved account, token or
        // signature.
        ZLLog.getInstance().i("40000004", "{platform=fennolor}");
        getAccountInfo().setIsLogined(false);
    }

    //账户切换
    public static void accountSwitch() {
        // Opens the account switch screen from mContext and marks the SDK as showing. The flag is
        // set right after startActivity returns, not when the screen appears.
        if (!checkCurContext()) return;
        FennoLorSDK.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(mContext,
                        ZLSDKSwitchAccountActivity.class);
                mContext.startActivity(intent);
                ZLLog.getInstance().d("sdk 启动成功!");
                sdk_show_flag = true;
            }
        });
    }

    //获取设备ID
    public static String getDeviceId() {
        // Prefers DeviceUtil's current id, falls back to the cached id when that is empty, and
        // then to "", so the result is never null. The requests built in this class send this
        // value as device_uuid.
        ZLLog.getInstance().d(TAG + " getDeviceId()");
        if (!checkCurContext()) return "";
        String deviceId = DeviceUtil.getInstance().getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {

            deviceId = getCacheDeviceId();
            if (deviceId == null) {
                deviceId = "";
            }
        }

        return deviceId;
    }

    /**
     * 得到设备品牌
     */
    protected static String getDeviceSys() {
        // Returns the Build.BRAND string, or "" when no valid activity is stored.
        ZLLog.getInstance().d(TAG + " getDeviceSys");
        if (!checkCurContext()) return "";
        try {
            return Build.BRAND;
        } catch (Exception e) {
            ZLLog.getInstance().d(TAG + " getDeviceSys error!");
        }

        return "";
    }

    /**
     * A stored signature with a non-empty lifetime lets the caller go on at once: the listener
     * runs synchronously and true is returned. Otherwise a fresh signature is requested and false
     * is returned; the listener is handed to GetSignResponse and is never called when there is no
     * network. Callers must not assume the callback has already run when this returns.
     */
    public static Boolean checkSignature(ZLGetHttpInfoCallbackListener listener) {
        if (!checkCurContext()) return false;

        String sign = getLocalSignature();
        if (sign != null && !sign.equals("")) {
            if (listener != null) {
                listener.onResponse();
            }
            return true;
        }

        getSignaInfo(listener);

        return false;
    }

    /**
     * Always asks the server, even when a signature is stored; quickLoginWithAccount and
     * guestQuickLogin call it to refresh before a login. Without a network it shows a toast and
     * returns without calling listener. The request is started from the UI thread through
     * HttpUtil.httpGetAsync.
     */
    public static void getSignaInfo(ZLGetHttpInfoCallbackListener listener) {
        ZLLog.getInstance().d(TAG + " getSignaInfo callback");
        if (!checkCurContext()) return;
        /**判断网络**/
        if (!DeviceUtil.isNetworkAvailable(mContext)) {
            ZLLog.getInstance().d("has no network!");
            showShortToast(getResourceString("info_msg_has_no_network"));
            return;
        }

        final Hashtable<String, String> params = StringUtil.ofTable(
                "appid", HttpConstant.getZlAppId(),
                "appkey", HttpConstant.getAppKey(),
                "device_uuid", getDeviceId(),
                "version", String.valueOf(getSdkSvnVersion(mContext))
        );

        final GetSignResponse httpResponse = new GetSignResponse(mContext, listener);

        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                HttpUtil.httpGetAsync(HttpConstant.getZlSvrUrl() + "/api/sig", params, httpResponse);
            }
        });
    }

    //初始化获取签名
    public static void getSignInfo() {
        // Init-time signature fetch that also settles mInitStatus: a missing context or network
        // resets it to UNINITED and reports the matching init code. On success, the first run asks
        // for the third-party platform list and logs DNS timing, and this callback does not set
        // INITED in that case. A later run, with is_get_show_plat already true, sets INITED and
        // reports INIT_SUCCESS.
        ZLLog.getInstance().i("10000016", "");
        ZLLog.getInstance().d(TAG + " getSignInfo");
        if (!checkCurContext()) {
            ZLLog.getInstance().e("10000017", "");
            mInitStatus = InitStatus.UNINITED;
            if (mListener != null) {
                mListener.onResponse(ZLSDKStatusCode.INIT_PARAMETER_ERROR, "context null! init error!");
            }
            return;
        }

        /**判断网络**/
        if (!DeviceUtil.isNetworkAvailable(mContext)) {
            ZLLog.getInstance().d("has no network!");
            showShortToast(getResourceString("info_msg_has_no_network"));
            mInitStatus = InitStatus.UNINITED;
            if (mListener != null) {
                mListener.onResponse(ZLSDKStatusCode.INIT_NO_NETWORK, String.valueOf(HttpConstant.getZlSvrIndex()));
            }
            return;
        }

        // The loading dialog appears only when the server index is 0. The same index is sent as
        // the message of INIT_NO_NETWORK and INIT_SUCCESS.
        if (HttpConstant.getZlSvrIndex() == 0) {
            showDailogLoading(mContext, getResourceMsg("info_msg_loading"));
        }

        final Hashtable<String, String> params = StringUtil.ofTable(
                "appid", HttpConstant.getZlAppId(),
                "appkey", HttpConstant.getAppKey(),
                "device_uuid", getDeviceId(),
                "version", String.valueOf(getSdkSvnVersion(mContext))
        );

        final GetSignResponseNewThread httpResponse = new GetSignResponseNewThread(mContext, new ZLGetHttpInfoCallbackListener() {
            @Override
            public void onResponse() {
                if (!is_get_show_plat) {//获取需要显示的三方
                    getShowPlatform();
                    logDns();
                } else {
                    mInitStatus = InitStatus.INITED;
                    if (mListener != null) {
                        mListener.onResponse(ZLSDKStatusCode.INIT_SUCCESS, String.valueOf(HttpConstant.getZlSvrIndex()));
                    }
                }
            }
        });

        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                HttpUtil.httpGetAsync(HttpConstant.getZlSvrUrl() + "/api/sig", params, httpResponse);
            }
        });
    }

    /**
     * Measures name lookup on a separate thread, because getdnstime blocks until the curl process
     * ends; the result is written to the log under the given event code.
     */
    private static void logDns() {
        Runnable networkTask = new Runnable() {
            @Override
            public void run() {
                double dnstime = getdnstime();
                ZLLog.getInstance().important("10000025", "{dns=" + dnstime + "}");
            }
        };

        Thread dnsThread = new Thread(networkTask);
        dnsThread.start();
    }

    /**
     * Runs curl with its %{time_namelookup} write-out, which prints the name lookup time in
     * seconds, and discards the response body. The value becomes milliseconds with two decimals:
     * an output of 0.012345 gives 0.012345 × 100000 = 1234.5, Math.round gives 1235, and 1235 /
     * 100.0 is 12.35. A missing curl binary, a read failure, running out of memory or unparsable
     * output all give 0.
     */
    private static double getdnstime() {
        String curlOutput = "";
        Runtime runtime = Runtime.getRuntime();
        Process process = null;

        try {
            process = runtime.exec("curl -o /dev/null -s -w %{time_namelookup} " + HttpConstant.getZlSvrUrl());

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuffer output = new StringBuffer();
            char[] buffer = new char[1024];

            int readCount = 0;
            while ((readCount = bufferedReader.read(buffer)) != -1) {
                output.append(buffer, 0, readCount);
            }

            curlOutput = output.toString();

            bufferedReader.close();
        } catch (OutOfMemoryError | IOException e) {
            Log.e("", "", e);
            return 0;
        } finally {
            // Also closes the child's streams, the reader's among them.
            if (process != null) {
                process.destroy();
            }
        }

        long runTime = 0;
        try {
            runTime = Math.round(Double.parseDouble(curlOutput) * 1000 * 100);
        } catch (Exception e) {
            Log.e("", "", e);
            return 0;
        }

        return runTime / 100.0;
    }

    /**
     * Public alias for dismiss; it closes only the loading dialog, not the login banner.
     */
    public static void closeDailog() {
        dismiss();
    }

    /**
     * Returns the stored signature only when both it and its saved lifetime are non-empty; the
     * lifetime is not compared with any clock here. Otherwise it returns "", which callers then
     * send as the sig parameter.
     */
    public static String getLocalSignature() {
        if (getAccountInfo() != null) {
            String sign = getAccountInfo().getSaveSignature();
            String signLife = getAccountInfo().getSaveSignLife();
            if (sign != null && signLife != null && !sign.equals("") && !signLife.equals("")) {
                return sign;
            }
        }
        ZLLog.getInstance().d(TAG + " getLocalSignature error!");
        return "";
    }

    /**
     * 设置appScreenOrientation
     */
    protected static void setScreenOrientation(int screenOrientation) {
        // The value is stored only when an activity exists and the current value is at least
        // SCREEN_ORIENTATION_UNSPECIFIED (-1). Starting from 0, the first call from init always
        // applies; a stored value below -1 would block all later updates.
        ZLLog.getInstance().d(TAG + " setScreenOrientation");
        if (mContext != null && requestedOrientation >= ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            requestedOrientation = screenOrientation;
        }
    }

    /**
     * Counts only the four landscape constants. Sensor, unspecified and all portrait values give
     * false, so an app that lets the sensor choose is treated as portrait.
     */
    public static boolean isScreenLandscape() {
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ||
                requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ||
                requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE) {
            return true;
        }
        return false;
    }

    /**
     * Only writes a log line; the activity's orientation is left unchanged.
     */
    protected static void setActivityScreenOrientation(Activity curActivity) {
        ZLLog.getInstance().d(TAG + " setActivityScreenOrientation");
    }

    /**
     * 点击窗口外部关闭窗口按下按钮时触发
     *
     * @param context 上下文对象
     * @param event   触屏事件
     */
    protected static boolean isOutOfBounds(Activity context, MotionEvent event) {
        // Event coordinates are relative to the window, and the test allows the scaled window
        // touch slop beyond each edge. With a slop of 16 and a decor width of 1080, x = 1100 is
        // outside (1100 > 1096), while x = -10 is inside (-10 is not below -16).
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = context.getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    /**
     * The suffix is always "_landscape", whatever the orientation. The checkCurContext call
     * matters only for its side effects: with no activity stored it sends CONTEXT_ERROR and clears
     * SDK screens.
     */
    protected static String getLayoutPostfix() {
        checkCurContext();
        return "_landscape";
    }


    /**
     * 检查error type，如果是内部可以自动处理完毕returnw为true
     *
     * @param errortype
     */
    public static boolean checkErrorType(final Activity activity, String errortype, final Map<String, String> accountMap, AccountKey accountKey, final ZLCallbackListener loginFailListener) {
        // Handles two account states from a login reply and returns true when it took over the
        // error; an empty code or any other code returns false. For 10212 the account key is
        // removed, through the switch screen's own removeAccount when that screen is the caller,
        // and an error dialog whose confirm goes to loginFailListener is shown. For 10211 a
        // confirm dialog offers to cancel the pending deletion; activity must be non-null there,
        // because its resources are read.
        ZLLog.getInstance().d(TAG + " checkErrorType " + errortype);
        if (errortype == null || errortype.equals("")) return false;
        if (errortype.equals("10212")) {
            if (accountKey != null) {
                if (activity instanceof ZLSDKSwitchAccountActivity) {
                    ((ZLSDKSwitchAccountActivity) activity).removeAccount(accountKey);
                } else {
                    getAccountInfo().removeAccountType(accountKey);
                }
            }
            String error_msg = ErrorConstant.GetErrorDesc("10212", "");
            showDailogError(activity, error_msg, "", loginFailListener);
            return true;
        } else if (errortype.equals("10211")) {

            final ZLSDKDialog delectDialog = new ZLSDKDialog(activity);    //删除时的对话框
            String accountCanceledDeleteTip = activity.getString(activity.getResources().getIdentifier("account_cancel_delete_tip", "string", activity.getPackageName()));
            delectDialog.setContent(accountCanceledDeleteTip);
            delectDialog.setOnYesClickListener(new ZLSDKDialog.OnYesClickListener() {

                @Override
                public void onYesClick() {
                    delectDialog.dismiss();

                    // Read when the button is clicked, so accountMap must still be non-null then,
                    // and any change made after the dialog opened is seen.
                    final String token = StringUtil.formatString(accountMap.get("token"));
                    final String openid = StringUtil.formatString(accountMap.get("openid"));

                    // Yes posts openid, token, the current signature and the stored extra user
                    // info to /v2/cancelDeleteApply, and AccountCancelDeleteResponse receives
                    // loginFailListener for the outcome.
                    final Hashtable<String, String> params = StringUtil.ofTable(
                            "appid", HttpConstant.getZlAppId(),
                            "openid", openid,
                            "device_uuid", getDeviceId(),
                            "token", token,
                            "sig", getLocalSignature(),
                            "ext_info", UserExtInfoConstant.getUserAuanyExtInfoStr()
                    );
                    final AccountCancelDeleteResponse httpResponse = new AccountCancelDeleteResponse(activity, loginFailListener);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/v2/cancelDeleteApply", params, httpResponse);
                        }
                    });

                }

            });
            delectDialog.setOnNoClickListener(new ZLSDKDialog.OnNoClickListener() {
                @Override
                public void onNoClick() {
                    // No reports SDK_SELF_USE_DIALOG_CANCEL, and nothing is sent to the server.
                    delectDialog.dismiss();
                    if (loginFailListener != null) {
                        loginFailListener.onResponse(ZLSDKStatusCode.SDK_SELF_USE_DIALOG_CANCEL, "");
                    }
                }
            });

            delectDialog.show();

            return true;
        }
        return false;
    }

    /**
     * Variant without an activity, for general replies. Codes 10071, 10101 and 10004 drop an
     * account (accountKeyParam, or the current one when it is null), close SDK screens and reopen
     * the bind screen with the error text; they return false only when no account store exists.
     * 10038 shows a toast and reruns getSignInfo, and 10146 shows an error dialog on mContext with
     * no listener. Any other code returns false, so the caller handles it.
     */
    public static boolean checkErrorType(String errortype, AccountKey accountKeyParam) {
        ZLLog.getInstance().d(TAG + " checkErrorType " + errortype);
        if (errortype == null || errortype.equals("")) return false;

        //token错误，账号被重新登陆，退出sdk
        if ((errortype.equals("10071")
                || errortype.equals("10101")
                || errortype.equals("10004"))) {
            ZLLog.getInstance().d("token error restart sdk!");
            if (getAccountInfo() == null) {
                ZLLog.getInstance().d("checkErrorType:" + errortype + " account info is null");
                return false;
            }

            AccountKey accountKey = accountKeyParam == null ? getAccountInfo().getCurAccount() : accountKeyParam;
            //删除当前账号，在直接调用登陆的时候，会自动登陆之前的账号
            getAccountInfo().removeAccountType(accountKey);
            // clearActivitys also dismisses the loading dialog and clears sdk_show_flag before the
            // bind screen is posted.
            ZLSDKActivity.finishAll();
            clearActivitys();
            // With no valid activity the error still counts as handled, but no screen or toast
            // appears.
            if (!checkCurContext()) return true;
            FennoLorSDK.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Intent it = new Intent(mContext, ZLSDKBindFennolorAccountActivity.class);
                    mContext.startActivity(it);
                    // 重新绑定账号
                    String errorStr = ErrorConstant.GetErrorDesc(errortype, "");
                    showShortToast(errorStr);
                }
            });

            return true;
        } else if (errortype.equals("10038")) {//签名错误
            ZLLog.getInstance().d("sign error reget sign!");
            String errorStr = ErrorConstant.GetErrorDesc("10038", "");
            showShortToast(errorStr);
            if (!checkCurContext()) return true;
            // getSignInfo also drives mInitStatus and the init callbacks, so mListener may receive
            // INIT_SUCCESS or an init error code after this.
            getSignInfo();
            return true;
        } else if (errortype.equals("10146")) {
            showDailogError(mContext, ErrorConstant.GetErrorDesc("10146", ""), "", null);
            return true;
        }
        return false;
    }

    //加入一条相同的错误类型（可以fix其他返回类型）
    public static boolean checkErrorType(Activity activity, String errortype, String showtype, AccountKey accountKeyParam) {
        ZLLog.getInstance().d(TAG + " checkErrorType " + errortype + " showtype " + showtype);
        if (activity == null) return false;
        if (errortype == null || errortype.equals("")) return false;

        //token错误，账号被重新登陆，退出sdk
        if ((errortype.equals("10071")
                || errortype.equals("10101")
                || errortype.equals("10004"))) {
            ZLLog.getInstance().d("token error restart sdk!");
            if (getAccountInfo() == null) {
                ZLLog.getInstance().d("checkErrorType:" + errortype + " account info is null");
                return false;
            }

            AccountKey accountKey = accountKeyParam == null ? getAccountInfo().getCurAccount() : accountKeyParam;
            //删除当前账号，在直接调用登陆的时候，会自动登陆之前的账号
            getAccountInfo().removeAccountType(accountKey);
            ZLSDKActivity.finishAll();
            clearActivitys();
            if (!checkCurContext()) return true;
            FennoLorSDK.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Intent it = new Intent(activity, ZLSDKBindFennolorAccountActivity.class);
                    activity.startActivity(it);
                    // 重新绑定账号
                    String errorStr = ErrorConstant.GetErrorDesc(errortype, "");
                    showShortToast(errorStr);
                }
            });

            return true;
        } else if (errortype.equals("10038")) {//签名错误
            ZLLog.getInstance().d("sign error reget sign!");
            String errorStr = ErrorConstant.GetErrorDesc("10038", "");
            showShortToast(errorStr);
            if (!checkCurContext()) return true;
            getSignInfo();
            return true;
        } else if (errortype.equals("10170") && (showtype != null && !TextUtils.isEmpty(showtype))) {
            showDailogError(activity, "" + getResourceString("bind_account_already_existed"), "", null);
            return true;
        } else if (errortype.equals("10146")) {
            showDailogError(activity, ErrorConstant.GetErrorDesc("10146", ""), "", null);
            return true;
        }
        return false;
    }

    /**
     * 获取sdk是否要显示的第三方登陆平台
     */
    private static void getShowPlatform() {
        // Posts the current signature and device id to /api/get_thirdplat_hide;
        // GetUIConfigResponse receives only mContext, so no listener goes with the request. The
        // same table is stored as the current pay info, replacing any earlier one, and it holds no
        // pay_type or bill_id key for isSDKShowing(String, String) to match.
        ZLLog.getInstance().i("10000021", "");
        ZLLog.getInstance().d(TAG + " getShowPlatform called");
        final Hashtable<String, String> params = StringUtil.ofTable(
                "appid", HttpConstant.getZlAppId(),
                "sig", getLocalSignature(),
                "device_uuid", getDeviceId()
        );
        set_curPayInfo(params);
        final GetUIConfigResponse httpResponse = new GetUIConfigResponse(mContext);
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/api/get_thirdplat_hide", params, httpResponse);
            }
        });
    }

    //初始化sdk
    public static void init(final Context curContext, final ZLCallbackListener zlCommonCallbackListener, final String zl_appId, final String app_key, final ArrayList<String> payServerList, final ArrayList<String> apiDomainsList, boolean isAndroid) {
        // curContext must be an Activity, because it is cast before any check, and apiDomainsList
        // must be non-null as well. When arguments are rejected, mInitStatus keeps its value and
        // the caller gets INIT_PARAMETER_ERROR.
        ZLLog.getInstance().d(TAG + " init start!");
        mListener = zlCommonCallbackListener;
        mContext = (Activity) curContext;

        // These early returns run after mListener and mContext have been replaced, so a repeated
        // call still sends later callbacks to the new listener.
        if (InitStatus.INITED.equals(mInitStatus)) {
            if (mListener != null) {
                mListener.onResponse(ZLSDKStatusCode.INIT_SUCCESS, "inited");
            }
            return;
        } else if (InitStatus.INITING.equals(mInitStatus)) {
            if (mListener != null) {
                mListener.onResponse(ZLSDKStatusCode.INIT_INITING, "initing");
            }
            return;
        }

        //判断参数是否合法
        if (curContext != null
                && zlCommonCallbackListener != null
                && app_key != null
                && zl_appId != null
                && payServerList != null
                && !app_key.equals("")
                && !zl_appId.equals("")
                && !payServerList.isEmpty()
                && !apiDomainsList.isEmpty()) {
            // Setting INITING here makes repeated init calls return INIT_INITING until getSignInfo
            // or a refused permission settles the state.
            mInitStatus = InitStatus.INITING;
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("zl_appId", zl_appId);
            params.put("app_key", app_key);

            // HttpConstant must be configured before anything below reads the app id or server
            // URL, including the log setup and the signature request.
            HttpConstant.init(params, payServerList, apiDomainsList);
            HttpConstant.setIsAndroid(isAndroid);

            SDKBase.getGpuTypeAsync(mContext);
            ZLLog.getInstance().setDaizongParameter(HttpConstant.getZlAppId(), mContext.getPackageName(), DeviceUtil.getApplicationVersion(mContext), String.valueOf(getSdkSvnVersion(mContext)));
            ZLLog.getInstance().i("10000001", "{appid=" + zl_appId + "}");
            ZLLog.getInstance().d("FennoLorSDK isAndroid is " + isAndroid);
            // Created once; from here on runOnMainThread always posts through the main looper.
            if (sMainThreadHandler == null) {
                sMainThreadHandler = new Handler(Looper
                        .getMainLooper());
            }
            if (HttpConstant.useDns) {
                TencenHttpDnsMgr.initTencenHttpDns(curContext);
            }
            // Replaces any store created earlier, so account data is read from this activity's
            // preferences file named TAG.
            _mAccountInfo = new AccountSaveInfo(mContext.getSharedPreferences(FennoLorSDK.TAG, Context.MODE_PRIVATE));
            FennoLorSDK.setScreenOrientation(mContext.getRequestedOrientation());
            // Loading the class runs its static initialiser on the calling thread; a missing class
            // is only logged.
            try {
                Class.forName("android.os.AsyncTask");
            } catch (ClassNotFoundException e) {
                //AsyncTask class not found
                Log.e("", "", e);
            }
            //初始化第三方sdk
            ThirdSDKUtils.initThirdSDK(mContext, ThirdSDKUtils.PLATFORM_FB);

            /*-------------------获取支付方式---------------------*/
            try {
                // Reads assets/fennolor/third_platform_support.json and picks one pay channel in a
                // fixed order: Huawei, Xsolla, Xiaomi, Flexion. If HuaweiPay and MiPay are both
                // true, HUAWEI wins. With no flag set, a missing file or bad JSON, setPayType is
                // not called and ZLPayFactory keeps its current type, which initPay below then
                // uses.
                boolean isHuaweiPay = false;
                boolean isXsollaPay = false;
                boolean isXiaomiPay = false;
                boolean isFlexionPay = false;

                StringBuilder content = new StringBuilder();
                AssetManager assetManager = mContext.getAssets();
                BufferedReader jsonReader = new BufferedReader(
                        new InputStreamReader(assetManager.open("fennolor/third_platform_support.json")));
                String line;
                while ((line = jsonReader.readLine()) != null) {
                    content.append(line);
                }
                jsonReader.close();

                JSONObject jsonObject = new JSONObject(content.toString());
                isHuaweiPay = jsonObject.optBoolean("HuaweiPay", false);
                isXsollaPay = jsonObject.optBoolean("XsollaPay", false);
                isXiaomiPay = jsonObject.optBoolean("MiPay", false);
                isFlexionPay = jsonObject.optBoolean("FlexionPay", false);

                if (isHuaweiPay) {
                    ZLPayFactory.setPayType(PayType.HUAWEI);
                } else if (isXsollaPay) {
                    ZLPayFactory.setPayType(PayType.XSOLLA);
                } else if (isXiaomiPay) {
                    ZLPayFactory.setPayType(PayType.XIAOMI);
                } else if (isFlexionPay) {
                    ZLPayFactory.setPayType(PayType.FLEXION);
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }


            //初始化支付
            ZLPayFactory.getPay().initPay(FennoLorSDK.getCurContext());
            // Only the Android path asks for a storage permission before the signature fetch;
            // otherwise getSignInfo runs at once.
            if (HttpConstant.getIsAndroid()) {
                ZLLog.getInstance().i("10000002", "");
                List<String> permissions = new ArrayList<String>();
                // Android 13 or later with a target SDK of 33 or later asks for READ_MEDIA_IMAGES;
                // every other combination asks for WRITE_EXTERNAL_STORAGE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && curContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                    permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
                } else {
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

                ZLPermissionUtils.getInstance().requestPermissions(mContext, permissions, new ZLPermissionUtils.ZLGetPermissionCallBack() {
                    @Override
                    public void onFail(String permission) {
                        ZLLog.getInstance().w("10000003", "");
                        ZLLog.getInstance().d(TAG + "requestPermissions onFail! permission = " + permission);
                        mInitStatus = InitStatus.UNINITED;
                        if (mListener != null) {
                            mListener.onResponse(ZLSDKStatusCode.INIT_PERMISSION_ERROR, "requestPermissions error! init error!");
                        }
                        // A refusal reports INIT_PERMISSION_ERROR and then ends the whole process
                        // with System.exit(0), so the listener must finish its work inside
                        // onResponse.
                        System.exit(0);
                    }

                    @Override
                    public void onSuccess() {
                        ZLLog.getInstance().i("10000005", "");
                        ZLLog.getInstance().d(TAG + " requestPermissions onSuccess!");
                        // When permission is granted, init goes on with the signature fetch, which
                        // settles mInitStatus.
                        getSignInfo();
                    }
                });
            } else {
                getSignInfo();
            }
        } else {
            // Invalid arguments leave mInitStatus untouched, so a later init with valid arguments
            // is still accepted.
            // Without an activity there is nothing to show the toast on.
            if (mContext != null) {
                Toast.makeText(mContext, getResourceString("init_sdk_error"), Toast.LENGTH_SHORT).show();
            }
            if (mListener != null) {
                mListener.onResponse(ZLSDKStatusCode.INIT_PARAMETER_ERROR, "init sdk params error!");
            }
        }
    }

    //启动sdk
    public static void start(Context curContext) {

        // A null context reports CONTEXT_ERROR and closes SDK screens; otherwise curContext must
        // be an Activity. The account store is then pointed at this activity's preferences, any
        // pending third-party login callback is dropped and the switch-account screen opens.
        ZLLog.getInstance().i("40000005", "");
        ZLLog.getInstance().d(TAG + " zulongsdk start!");

        if (curContext == null) {
            ZLLog.getInstance().d(TAG + "start context is null!");

            if (mListener != null) {
                mListener.onResponse(ZLSDKStatusCode.CONTEXT_ERROR, "context error please start sdk!");
            }

            FennoLorSDK.clearActivitys();
            return;
        }
        mContext = (Activity) curContext;
        getAccountInfo().reSetSharedPreferences(mContext.getSharedPreferences(FennoLorSDK.TAG, Context.MODE_PRIVATE));

        FennoLorSDK.mZLThirdLoginCallBack = null;

        accountSwitch();
    }

    //账号绑定
    public static void bind(Context curContext) {

        // A null context reports CONTEXT_ERROR. Login is checked before mContext is replaced, so
        // the check uses the account store of the previously stored activity; a failed check
        // reports NOT_LOGIN_ERROR and leaves mContext unchanged.
        ZLLog.getInstance().d(TAG + " zulongsdk bind!");

        if (curContext == null) {
            ZLLog.getInstance().d(TAG + "bind context is null!");

            if (mListener != null) {
                mListener.onResponse(ZLSDKStatusCode.CONTEXT_ERROR, "context error please start sdk!");
            }

            FennoLorSDK.clearActivitys();
            return;
        }

        //只有登入成功才能绑定账号
        if ((getAccountInfo() == null) || !getAccountInfo().isLogined()) {
            if (mListener != null) {
                mListener.onResponse(ZLSDKStatusCode.NOT_LOGIN_ERROR, "");
            }
            return;
        }

        mContext = (Activity) curContext;
        getAccountInfo().reSetSharedPreferences(mContext.getSharedPreferences(FennoLorSDK.TAG, Context.MODE_PRIVATE));

        mZLThirdLoginCallBack = null;

        FennoLorSDK.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(mContext,
                        ZLSDKBindAccountActivity.class);
                mContext.startActivity(intent);
            }
        });

    }

    //引擎自动login调用(先检查本地数据保存，本地没有数据，调用对应的三方或者账户)
    public static void autoLogin(final LoginType type) {
        // Without a network it reports LOGIN_FAIL with the server index. Otherwise it picks one of
        // three paths on the UI thread: a saved current account logs in with its token;
        // GOOGLE_GAME with no saved account starts a GPG login whose result goes straight to
        // mListener; any other case does a guest login on Android or opens the switch screen
        // elsewhere. Each path except that last non-Android one first makes sure a signature
        // exists through checkSignature.
        ZLLog.getInstance().d(TAG + " zulongsdk autoLogin!");

        if (!checkCurContext()) return;

        /**判断网络**/
        if (!DeviceUtil.isNetworkAvailable(mContext)) {
            ZLLog.getInstance().d("has no network!");
            showShortToast(getResourceString("info_msg_has_no_network"));
            if (mListener != null) {
                mListener.onResponse(ZLSDKStatusCode.LOGIN_FAIL, String.valueOf(HttpConstant.getZlSvrIndex()));
            }
            return;
        }
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZLLog.getInstance().i("40000007", "");
                ZLLog.getInstance().d(TAG + "autoLogin is strart!");
                // 取得最后登陆账号
                final AccountKey curAccountKey = getAccountInfo().getCurAccount();
                if (curAccountKey != null) {
                    checkSignature(new ZLGetHttpInfoCallbackListener() {

                        @Override
                        public void onResponse() {
                            loginWithSaveAccount(curAccountKey);
                        }

                    });
                } else if (type == LoginType.GOOGLE_GAME) {
                    checkSignature(new ZLGetHttpInfoCallbackListener() {

                        @Override
                        public void onResponse() {
                            //开始使用gpg
                            mZLThirdLoginCallBack = new ZLThirdLoginCallBack() {
                                @Override
                                public void onSuccess(HashMap<String, String> accountInfo) {
                                    if (mListener != null) {
                                        mListener.onResponse(ZLSDKStatusCode.LOGIN_SUCCESS, getAccountInfo().getAccountInfoStr(accountInfo));
                                    }
                                }

                                @Override
                                public void onFail(String code, String msg) {
                                    if (mListener != null) {
                                        mListener.onResponse(ZLSDKStatusCode.LOGIN_FAIL, msg);
                                    }
                                }
                            };
                            ThirdSDKUtils.thirdLogin(mContext, ThirdSDKUtils.PLATFORM_GPG);
                        }
                    });
                } else {
                    if (HttpConstant.getIsAndroid()) {
                        checkSignature(new ZLGetHttpInfoCallbackListener() {
                            @Override
                            public void onResponse() {
                                guestQuickLoginNew();
                            }
                        });
                    } else {
                        accountSwitch();
                    }
                }
            }
        });

    }

    //快速启动(先检查本地保存账号，没有则打开账号切换界面)
    public static void quickStart(Context curContext) {

        // A null context reports INIT_PARAMS_ERROR. The network check runs with the activity
        // stored before this call; only afterwards is mContext replaced and the account store
        // pointed at the new activity's preferences.
        ZLLog.getInstance().i("40000006", "");
        ZLLog.getInstance().d(TAG + " zulongsdk quickStart!");

        if (curContext == null) {
            ZLLog.getInstance().d(TAG + "start context is null!");

            if (mListener != null) {
                mListener.onResponse(ZLSDKStatusCode.INIT_PARAMS_ERROR, "context error in quickStart sdk!");
            }

            FennoLorSDK.clearActivitys();
            return;
        }

        /**判断网络**/
        if (!DeviceUtil.isNetworkAvailable(mContext)) {
            ZLLog.getInstance().d("has no network!");
            showShortToast(getResourceString("info_msg_has_no_network"));
            if (mListener != null) {
                mListener.onResponse(ZLSDKStatusCode.LOGIN_FAIL, String.valueOf(HttpConstant.getZlSvrIndex()));
            }
            return;
        }
        mContext = (Activity) curContext;
        getAccountInfo().reSetSharedPreferences(mContext.getSharedPreferences(FennoLorSDK.TAG, Context.MODE_PRIVATE));
        DeviceUtil.getNetworkAccess(mContext);
        quickLoginWithAccount();
    }

    protected static void quickLoginWithAccount() {
        // Unlike autoLogin, it always requests a fresh signature through getSignaInfo before
        // logging in a saved account. On Android any saved account qualifies; elsewhere a saved
        // guest account is skipped, and the switch screen opens instead, as it does when nothing
        // is saved. sdk_show_flag is set in every branch that gets past the context checks, even
        // when the token login needs no screen.
        ZLLog.getInstance().d(TAG + " zulongsdk quickLoginWithAccount!");
        if (!checkCurContext()) return;

        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 取得最后登陆账号
                final AccountKey curAccountKey = getAccountInfo().getCurAccount();
                if (HttpConstant.getIsAndroid() && curAccountKey != null) {
                    if (!checkCurContext()) return;

                    getSignaInfo(new ZLGetHttpInfoCallbackListener() {

                        @Override
                        public void onResponse() {
                            loginWithSaveAccount(curAccountKey);
                        }

                    });
                } else {
                    if (!HttpConstant.getIsAndroid() && curAccountKey != null && !AccountType.isGuestUser(curAccountKey.getAccountType())) {
                        if (!checkCurContext()) return;

                        getSignaInfo(new ZLGetHttpInfoCallbackListener() {

                            @Override
                            public void onResponse() {
                                loginWithSaveAccount(curAccountKey);
                            }

                        });

                    } else {
                        if (!checkCurContext()) return;
                        FennoLorSDK.runOnMainThread(new Runnable() {

                            @Override
                            public void run() {
                                Intent intent = new Intent(mContext,
                                        ZLSDKSwitchAccountActivity.class);
                                mContext.startActivity(intent);
                            }
                        });
                    }
                }
                ZLLog.getInstance().d("sdk 启动成功!");
                sdk_show_flag = true;
            }
        });
    }

    protected static void loginWithSaveAccount(AccountKey key) {
        ZLLog.getInstance().d(TAG + " loginWithSaveAccount!");
        // With no saved token the switch screen opens and no request is sent. Otherwise a token
        // login posts to /v2/login_with_token with device details and an ext_info JSON holding
        // memory, network access and an empty idfa; LoginWithTokenResponse receives the key. The
        // loading dialog is shown before the request, and nothing here dismisses it.
        String token = getAccountInfo().getSaveToken(key);
        if (token == null || token.isEmpty()) {
            FennoLorSDK.runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(mContext,
                            ZLSDKSwitchAccountActivity.class);
                    mContext.startActivity(intent);
                }
            });
            return;
        }
        String memory = DeviceUtil.getSystemMemory(mContext);
        String network_access = DeviceUtil.getNetworkAccess(mContext);
        String idfa = "";
        // A null result from toJsonString is sent as "" in ext_info.
        String extInfo = JSONUtil.toJsonString(StringUtil.ofTable(
                "memory", memory,
                "network_access", network_access,
                "idfa", idfa
        ));

        final Hashtable<String, String> params = StringUtil.ofTable(
                "appid", HttpConstant.getZlAppId(),
                "sig", getLocalSignature(),
                "openid", key.getUserId(),
                "token", token,
                "device_uuid", getDeviceId(),
                "device_type", DeviceUtil.getDeviceType(mContext),
                "device_model", DeviceUtil.getDeviceModel(),
                "device_os", DeviceUtil.getAndroidSysVersion(),
                "ext_info", extInfo == null ? "" : extInfo
        );
        final LoginWithTokenResponse httpResponse = new LoginWithTokenResponse(mContext, key);
        showDailogLoading(mContext, getResourceMsg("info_msg_signing_in"));
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/v2/login_with_token", params, httpResponse);
            }
        });

    }

    //获取商品品详细信息
    public static void getProductPrice(Activity mActivity, List<String> productIds, ZLPayGetPriceCallbackListener priceCallbackListener) {
        // productIds must be non-null, because it is joined for the log line first. A null
        // callback shows parameter_error on mActivity and stops; otherwise the lookup goes to the
        // pay channel chosen in init.
        ZLLog.getInstance().d(TAG + " getProductPrice start!");
        ZLLog.getInstance().i("30000028", "{productid=" + TextUtils.join(",", productIds) + "}");

        //参数验证
        if (priceCallbackListener == null) {
            ZLLog.getInstance().d(TAG + " getProductPrice ZLPayGetPriceCallbackListener is null!");
            showDailogError(mActivity, getResourceString("parameter_error"), "", null);
            return;
        }

        ZLPayFactory.getPay().getProductPrice(mActivity, productIds, priceCallbackListener);

    }

    //获取订阅商品品详细信息
    public static void getSUBSProductPrice(Activity mActivity, List<String> productIds, ZLPayGetPriceCallbackListener priceCallbackListener) {
        // Subscription counterpart of getProductPrice, with the same null checks, logged under its
        // own event code.
        ZLLog.getInstance().d(TAG + " getProductPrice start!");
        ZLLog.getInstance().i("30000029", "{productid=" + TextUtils.join(",", productIds) + "}");

        //参数验证
        if (priceCallbackListener == null) {
            ZLLog.getInstance().d(TAG + " getProductPrice ZLPayGetPriceCallbackListener is null!");
            showDailogError(mActivity, getResourceString("parameter_error"), "", null);
            return;
        }

        ZLPayFactory.getPay().getSUBSProductPrice(mActivity, productIds, priceCallbackListener);

    }


    //查询订阅点及续订
    public static void queryGooglePayPurchases(Activity mActivity) {
        // A null activity is ignored without any callback; otherwise the query goes to the pay
        // channel selected in init.
        if (null == mActivity) {
            //mActivity 为空
            ZLLog.getInstance().d(TAG + "queryGooglePayPurchases params is null!");
            return;
        }
        ZLLog.getInstance().i("30000015", "");
        ZLPayFactory.getPay().queryPayPurchases(mActivity);
    }

    //调用支付sdk
    public static void pay(Context curContext, String productid, String productname, String amount
            , String currency, String billid, String extinfo, String paytype, String serverId, String roleId, ZLPayCallbackListener mCallbackListener) {

        // Steps in order: a null context reports CONTEXT_ERROR, the account store is pointed at
        // the new activity, a logged-out user sees error_pay_nouser, and a null callback or a
        // failed ZLPayInfo.checkPayInfo shows parameter_error. The order is placed only once
        // checkSignature succeeds, under a loading dialog, so with no stored signature it starts
        // later, or never when there is no network.
        ZLLog.getInstance().d(TAG + " pay start!");

        if (curContext == null) {
            ZLLog.getInstance().d(TAG + "start context is null!");

            if (mListener != null) {
                mListener.onResponse(ZLSDKStatusCode.CONTEXT_ERROR, "context error please start sdk!");
            }

            FennoLorSDK.clearActivitys();
            return;
        }
        mContext = (Activity) curContext;
        getAccountInfo().reSetSharedPreferences(mContext.getSharedPreferences(FennoLorSDK.TAG, Context.MODE_PRIVATE));

        //只有登入成功才能支付
        if ((getAccountInfo() == null) || !getAccountInfo().isLogined()) {

            showDailogError(mContext, getResourceString("error_pay_nouser"), "", null);
            return;
        }


        if (mCallbackListener != null) {
            mPayListener = mCallbackListener;

            // The user id, not a display name, is passed as the username of the order.
            String username = getUserId();

            final ZLPayInfo mPayInfo = new ZLPayInfo(productid, productname, amount
                    , currency, billid, extinfo, username, paytype, serverId, roleId);

            ZLLog.getInstance().i("30000004",
                    mPayInfo.toString());
            if (!mPayInfo.checkPayInfo()) {
                ZLLog.getInstance().e("30000005", "");
                showDailogError(mContext, getResourceString("parameter_error"), "", null);
                return;
            }

            //校验签名后开始下单
            checkSignature(new ZLGetHttpInfoCallbackListener() {
                @Override
                public void onResponse() {
                    showDailogLoading(mContext, getResourceMsg("info_msg_paying"));
                    ZLPayFactory.getPay().order(mPayInfo);
                }
            });

            // This log line runs right after checkSignature returns, whether or not the order has
            // started.
            ZLLog.getInstance().d("启动支付!");
        } else {
            showDailogError(mContext, getResourceString("parameter_error"), "", null);
        }


    }

    /////////////////////////////权限回调Activity相关/////////////

    //Permissions回调
    public static void handleRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Host activities must pass onRequestPermissionsResult here; the permission requests made
        // in init and getDeviceId get their answers through ZLPermissionUtils, which this call
        // feeds.
        ZLLog.getInstance().d(TAG + " handleRequestPermissionsResult requestCode " + requestCode + " permissions " + Arrays.toString(permissions) + " grantResults " + Arrays.toString(grantResults));
        //Permission回调
        ZLPermissionUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //ActivityResult回调
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every result to the permission, third-party login, image and payment handlers in
        // that order. It always returns true, so the caller cannot tell whether any handler used
        // the result.
        ZLLog.getInstance().d(TAG + " handleActivityResult requestCode " + requestCode + " resultCode " + resultCode + " data " + (data == null ? "" : data.toString()));
        //Permission回调
        ZLPermissionUtils.getInstance().onActivityResult(requestCode, resultCode, data);
        //第三方回调
        ZLThirdParty.getInstance().onActivityResult(getCurContext(), requestCode, resultCode, data);
        //程序图片回调
        ZLOperateImageUtils.getInstance().onActivityResult(requestCode, resultCode, data);
        //支付回调
        ZLPayFactory.getPay().onActivityResult(requestCode, resultCode, data);
        return true;
    }

    public static String getCurUserName() {
        // Returns the current account's nickname from the store, and "" only when no account store
        // exists.
        ZLLog.getInstance().d(TAG + " getCurUserName ");
        if (getAccountInfo() == null) {
            ZLLog.getInstance().d("getCurUserName error getAccountInfo() is null!");
            return "";
        }

        return getAccountInfo().getNickname(getAccountInfo().getCurAccount());
    }

    /**
     * An activity counts as valid when one is stored and it reports resources and a package name.
     * A failure has side effects: mListener gets CONTEXT_ERROR and the SDK screens and loading
     * dialog are cleared, on every failing call, including calls from the resource and toast
     * helpers.
     */
    public static boolean checkCurContext() {
        if (FennoLorSDK.mContext != null && FennoLorSDK.mContext.getResources() != null && FennoLorSDK.mContext.getPackageName() != null) {
            return true;
        }

        if (mListener != null) {
            mListener.onResponse(ZLSDKStatusCode.CONTEXT_ERROR, "context error please start sdk!");
        }

        FennoLorSDK.clearActivitys();

        ZLLog.getInstance().d("context error restart sdk!");

        return false;
    }

    /**
     * Replaces mContext only with an activity that reports resources and a package name; otherwise
     * it returns false and keeps the old one. Unlike checkCurContext, it sends no callback.
     */
    public static boolean setCurContext(Activity curContext){
        if (curContext == null){
            ZLLog.getInstance().d("setCurContext mActivity error!");
            return false;
        }

        if (curContext != null && curContext.getResources() != null && curContext.getPackageName() != null) {
            mContext = curContext;
            ZLLog.getInstance().d("setCurContext success!");
            return true;
        }

        return false;
    }

    public static void winLoginStart(String winLoginStr) {
        // Needs an initialised SDK (an activity and a listener), a current account with a
        // non-empty token and a non-empty winLoginStr. Each failure shows a toast, except a
        // missing activity, which is only logged.
        if (mContext == null || mListener == null) {
            ZLLog.getInstance().d("winLoginStart start context is null!");
            if (mContext != null){
                showShortToast(getResourceString("error_win_login_need_sdk_inited"));
            }
            return;
        }

        //只有登入成功才能发起win登录
        if ((getAccountInfo() == null) || FennoLorSDK.getAccessToken() == null || FennoLorSDK.getAccessToken().isEmpty()) {
            ZLLog.getInstance().d("winLoginStart sdk cur account is null!");
            showShortToast(getResourceString("error_win_login_need_account_info_error"));
            return;
        }

        if (winLoginStr == null || winLoginStr.isEmpty()){
            ZLLog.getInstance().d("winLoginStart winLoginStr is error!");
            showShortToast(getResourceString("error_win_login_info_error"));
            return;
        }

        try {
            checkSignature(new ZLGetHttpInfoCallbackListener() {
                @Override
                public void onResponse() {
                    // winLoginStr must contain "uuid=". The request URL is everything before the
                    // first "?", and uuid is everything after the first "uuid=" up to any second
                    // one: "a/login?uuid=ab12&x=1" gives the URL "a/login" and the uuid
                    // "ab12&x=1".
                    final String winLoginUrl = winLoginStr.split("\\?")[0];
                    final String uuid = winLoginStr.split("uuid=")[1];
                    final Hashtable<String, String> params = StringUtil.ofTable(
                            "appid", HttpConstant.getZlAppId(),
                            "sig", getLocalSignature(),
                            "device_uuid", getDeviceId(),
                            "uuid", uuid
                    );
                    ZLLog.getInstance().d("winLoginStart winLoginStr will start!");
                    // The loading dialog and the POST both run on the main thread, and
                    // WinStartLoginResponse receives the uuid.
                    FennoLorSDK.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            showDailogLoading(mContext, getResourceMsg("info_msg_signing_in"));
                            final WinStartLoginResponse httpResponse = new WinStartLoginResponse(mContext, uuid);
                            HttpUtil.httpPostAsync(winLoginUrl, params, httpResponse);
                        }
                    });

                    ZLLog.getInstance().d("winLoginStart winLoginStr start send http!");
                }
            });
        }catch (Exception e){
            ZLLog.getInstance().d("winLoginStart winLoginStr exists exception error!" + e.getMessage());
        }


    }

    /**
     * Requires a valid context, a set login flag and a current account key; the web screen gets
     * that account's token and user id as extras.
     */
    public static void startUserCenter() {

        ZLLog.getInstance().d(TAG + " startUserCenter ");
        if (!checkCurContext()) return;

        if (!isLogined()) {
            showShortToast(getResourceString("error_need_login_first"));
            return;
        }

        if (getAccountInfo() == null) {
            ZLLog.getInstance().w("40000011", "");
            ZLLog.getInstance().d("Account Info is null");
            return;
        }

        AccountKey accountKey = getAccountInfo().getCurAccount();

        if (accountKey == null) {
            ZLLog.getInstance().w("40000012", "");
            ZLLog.getInstance().d("current account key is null");
            return;
        }

        final String token = getAccountInfo().getToken(accountKey);
        final String userid = accountKey.getUserId();

        FennoLorSDK.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(mContext, ZLUserCenterWebActivity.class);
                intent.putExtra("token", token);
                intent.putExtra("userid", userid);
                mContext.startActivity(intent);
            }
        });
    }

    //添加参数的uc入口
    public static void startUserCenterWithAPI(final String urlFunAddStr) {
        // Same checks as startUserCenter, plus a non-empty urlFunAddStr, which is passed to the
        // web screen under urlfunadd.
        ZLLog.getInstance().d(TAG + " startUserCenterWithAPI " + urlFunAddStr);

        if (urlFunAddStr == null || urlFunAddStr.isEmpty()) {
            ZLLog.getInstance().d("start usercenter urlFunAdd is error!");
            return;
        }

        if (!checkCurContext()) return;

        if (!isLogined()) {
            showShortToast(getResourceString("error_need_login_first"));
            return;
        }

        if (getAccountInfo() == null) {
            ZLLog.getInstance().d("Account Info is null");
            return;
        }

        AccountKey accountKey = getAccountInfo().getCurAccount();

        if (accountKey == null) {
            ZLLog.getInstance().d("current account key is null");
            return;
        }

        final String token = getAccountInfo().getToken(accountKey);
        final String userid = accountKey.getUserId();

        FennoLorSDK.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(mContext, ZLUserCenterWebActivity.class);
                intent.putExtra("weburl", token);
                intent.putExtra("userid", userid);
                intent.putExtra("urlfunadd", urlFunAddStr);
                mContext.startActivity(intent);
            }
        });
    }

    /*判断sdk是否弹出的接口*/
    public static boolean isSDKShowing() {
        return sdk_show_flag;
    }

    public static void isSDKShowing(final String pay_type, final String cancel_type) {
        // Sends a cancel request for the bill held in the current pay info, but only when that
        // info has a non-empty pay_type equal to pay_type and a non-empty bill_id; pay_type must
        // be non-null. The other fields come from the same table, and the request is a GET to
        // /api/cancel_billid_with_openid with cancel_type added.
        ZLLog.getInstance().d(TAG + " isSDKShowing ");

        if (get_curPayInfo() == null) return;
        if (!((get_curPayInfo().get("pay_type") != null) && (!"".equals(get_curPayInfo().get("pay_type")))) || !(pay_type.equals(get_curPayInfo().get("pay_type")))) return;
        if (!((get_curPayInfo().get("bill_id") != null) && (!"".equals(get_curPayInfo().get("bill_id"))))) return;

        checkSignature(new ZLGetHttpInfoCallbackListener() {
            @Override
            public void onResponse() {
                final Hashtable<String, String> params = StringUtil.ofTable(
                        "appid", HttpConstant.getZlAppId(),
                        "username", get_curPayInfo().get("username"),
                        "sig", getLocalSignature(),
                        "token", getAccessToken(),
                        "product_id", get_curPayInfo().get("product_id"),
                        "amount", get_curPayInfo().get("amount"),
                        "currency", get_curPayInfo().get("currency"),
                        "pay_type", pay_type,
                        "bill_id", get_curPayInfo().get("bill_id"),
                        "device_uuid", getDeviceId(),
                        "device_type", DeviceUtil.getDeviceType(mContext),
                        "device_os", DeviceUtil.getAndroidSysVersion(),
                        "ext_info", get_curPayInfo().get("ext_info"),
                        "cancel_type", cancel_type
                );
                final CancelBillResponse httpResponse = new CancelBillResponse(mContext);
                mContext.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        HttpUtil.httpGetAsync(HttpConstant.getZlSvrUrl() + "/api/cancel_billid_with_openid", params, httpResponse);
                    }
                });
            }
        });
    }

    /**
     * Returns without logging an event when there is no valid context, the Facebook SDK is not
     * initialised or the event name is empty. A non-empty map becomes a Bundle of string
     * parameters; a null or empty map logs the event with no parameters.
     */
    public static void addLoggerWihtFaceBook(String eventName, Map<String, String> param) {
        ZLLog.getInstance().d(TAG + " addLoggerWihtFaceBook ");
        if (!checkCurContext()) {
            ZLLog.getInstance().d("addLoggerWihtFaceBook:curcontext not exist");
            return;
        }

        if (!FacebookSdk.isInitialized()) {
            ZLLog.getInstance().d("addLoggerWihtFaceBook:facebook did not init");
            return;
        }

        if (eventName == null || eventName.isEmpty()) {
            ZLLog.getInstance().d("addLoggerWihtFaceBook:LogType is empty");
            return;
        }

        if (faceBookLogger == null) {
            faceBookLogger = AppEventsLogger.newLogger(mContext);
        }
        Bundle params = null;
        if (param != null && !param.isEmpty()) {
            params = new Bundle();
            for (Map.Entry<String, String> entry : param.entrySet()) {
                params.putString(entry.getKey(), entry.getValue());
            }
        }

        if (params != null) {
            faceBookLogger.logEvent(eventName, params);
        } else {
            faceBookLogger.logEvent(eventName);
        }

    }

    /**
     * An amount of 0 is allowed; only negative amounts are rejected. The float is converted to
     * BigDecimal exactly, so 0.99f is logged as 0.9900000095367431640625. currency must be a code
     * that Currency.getInstance accepts, such as USD, or it throws IllegalArgumentException.
     */
    public static void addLoggerWihtFaceBookPurchese(float amount, String currency, Map<String, String> param) {
        ZLLog.getInstance().d(TAG + " addLoggerWihtFaceBookPurchese ");

        if (!checkCurContext()) {
            ZLLog.getInstance().d("addLoggerWihtFaceBookPurchese:curcontext not exist");
            return;
        }

        if (!FacebookSdk.isInitialized()) {
            ZLLog.getInstance().d("addLoggerWihtFaceBookPurchese:facebook did not init");
            return;
        }

        if (amount < 0 || currency == null || currency.isEmpty()) {
            ZLLog.getInstance().d("addLoggerWihtFaceBookPurchese:params is empty");
            return;
        }

        if (faceBookLogger == null) {
            faceBookLogger = AppEventsLogger.newLogger(mContext);
        }
        Bundle params = null;
        if (param != null && !param.isEmpty()) {
            params = new Bundle();
            for (Map.Entry<String, String> entry : param.entrySet()) {
                params.putString(entry.getKey(), entry.getValue());
            }
        }

        if (params != null) {
            faceBookLogger.logPurchase(new BigDecimal(amount), Currency.getInstance(currency), params);
        } else {
            faceBookLogger.logPurchase(new BigDecimal(amount), Currency.getInstance(currency));
        }
    }

    /**
     * Same checks as addLoggerWihtFaceBook. value is logged as the event's value to sum, and any
     * value, including 0 or a negative one, is accepted.
     */
    public static void addLoggerWihtFaceBookToalNum(String eventName, Map<String, String> param, double value) {
        ZLLog.getInstance().d(TAG + " addLoggerWihtFaceBookToalNum ");

        if (!checkCurContext()) {
            ZLLog.getInstance().d("addLoggerWihtFaceBook:curcontext not exist");
            return;
        }

        if (!FacebookSdk.isInitialized()) {
            ZLLog.getInstance().d("addLoggerWihtFaceBook:facebook did not init");
            return;
        }

        if (eventName == null || eventName.isEmpty()) {
            ZLLog.getInstance().d("addLoggerWihtFaceBook:LogType is empty");
            return;
        }

        if (faceBookLogger == null) {
            faceBookLogger = AppEventsLogger.newLogger(mContext);
        }
        Bundle params = null;
        if (param != null && !param.isEmpty()) {
            params = new Bundle();
            for (Map.Entry<String, String> entry : param.entrySet()) {
                params.putString(entry.getKey(), entry.getValue());
            }
        }

        if (params != null) {
            faceBookLogger.logEvent(eventName, value, params);
        } else {
            faceBookLogger.logEvent(eventName, value);
        }
    }

    public static void showLoginDailog(final int showType, final String username, final AccountKey loginSuccessAccount) {
        // Shows a top banner with the user name and the icon for showType, then waits on
        // TimerUtil. When the timer stops, the banner closes, SDK screens are cleared and
        // mListener gets LOGIN_SUCCESS with the stored account map; no callback is sent if that
        // account has no stored map. Any earlier banner that is still showing is closed first.
        ZLLog.getInstance().d(TAG + " showLoginDailog");
        FennoLorSDK.runOnMainThread(new Runnable() {

            @Override
            public void run() {

                try {
                    if (!checkCurContext()) return;

                    if (loginDialog != null && loginDialog.isShowing()) {
                        loginDialog.dismiss();
                        loginDialog = null;
                    }
                    loginDialog = new Dialog(mContext);
                    LayoutInflater layoutInflater = LayoutInflater.from(mContext);
                    View view = layoutInflater.inflate(getResourceId("sdk_activity_login_msg", "layout"), null);
                    view.setClickable(true);

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (loginSuccessAccount == null) return;

                            if (loginDialog != null && loginDialog.isShowing()) {
                                loginDialog.dismiss();
                            }//关闭登陆提醒,需要停止定时器
                            TimerUtil.stopTimer();
                        }
                    });

                    TextView userNameTV = (TextView) view.findViewById(getResourceId("text_username"));
                    userNameTV.setText(username);
                    ImageView img_icon = (ImageView) view.findViewById(getResourceId("img_icon"));
                    img_icon.setImageResource(getResourceId(AccountType.getShowTypeIcon(showType), "drawable"));

                    TimerUtil.startTimer(0.5f, 0.5f, new ZLTimeCallbackListener() {
                        @Override
                        public void onStartTimer() {

                        }

                        @Override
                        public void onStopTimer() {
                            if (loginDialog != null && loginDialog.isShowing()) {
                                loginDialog.dismiss();
                            }

                            clearActivitys();
                            Map<String, String> loginSuccessAccountInfoMap = getAccountInfo().getAccountMap(loginSuccessAccount);
                            if (mListener != null && loginSuccessAccountInfoMap != null) {
                                mListener.onResponse(ZLSDKStatusCode.LOGIN_SUCCESS, getAccountInfo().getAccountInfoStr(loginSuccessAccountInfoMap));
                            }
                        }

                        @Override
                        public void onPerTimeChange() {

                        }
                    });

                    loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    loginDialog.setContentView(view);
                    loginDialog.getWindow().getAttributes().gravity = Gravity.TOP;
                    // 70 pixels is the fallback when the platform's status_bar_height dimen is
                    // absent. The banner sits 20 pixels below the status bar, so a 63-pixel bar
                    // puts it at y = 83.
                    int statusBarHeight = 70;
                    int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
                    if (resourceId > 0) {
                        statusBarHeight = mContext.getResources().getDimensionPixelSize(resourceId);
                    }
                    loginDialog.getWindow().getAttributes().y = statusBarHeight + 20;
                    loginDialog.getWindow().setWindowAnimations(getResourceId("sdk_dialog_anim", "style"));
                    loginDialog.getWindow().getDecorView().setPadding(0, 50, 0, 0);//top 默认padding 50
                    WindowManager.LayoutParams layoutParams = loginDialog.getWindow().getAttributes();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    loginDialog.getWindow().setAttributes(layoutParams);
                    // The cancel settings are applied after show. Touching outside or pressing
                    // back closes the banner without stopping the timer, so onStopTimer still runs
                    // later.
                    loginDialog.show();
                    loginDialog.setCanceledOnTouchOutside(true);
                    loginDialog.setCancelable(true);
                } catch (Exception e) {
					Log.e("","",e);
                    ZLLog.getInstance().d(TAG + "login tip error = " + loginSuccessAccount);
                }

            }
        });
    }

    /*
     * 设置自定义Agreement URL.
     */
    public static void setAgreementUrl(String agreementUrl) {
        ZLLog.getInstance().d(TAG + " setAgreementUrl");
        HttpConstant.setAgreementUrl(agreementUrl);
    }

    public static Activity getCurContext() {
        return mContext;
    }

    //提交usrextraInfo接口
    public static boolean setUserAuanyExtInfo(String userExtInfoStr) {
        // Rejects null or empty text with false. Accepted text is stored in UserExtInfoConstant
        // and later sent as ext_info by the cancel-deletion request in checkErrorType.
        ZLLog.getInstance().d(TAG + " setUserAuanyExtInfo");
        if (userExtInfoStr == null || userExtInfoStr.isEmpty()) {
            ZLLog.getInstance().d("userAuanyExtInfoStr is error!");
            return false;
        }

        ZLLog.getInstance().i("40000001", "{extinfo=" + userExtInfoStr + "}");

        UserExtInfoConstant.setUserAuanyExtInfoStr(userExtInfoStr);

        return true;
    }

    public static void guestQuickLogin(Context curContext) {
        // Always fetches a fresh signature before the guest login. A null context reports
        // INIT_PARAMS_ERROR; on non-Android builds only a log line is written and mListener is not
        // called.
        ZLLog.getInstance().d(TAG + " guestQuickLogin");

        if (curContext == null) {
            ZLLog.getInstance().d(TAG + " guestQuickLogin context is null!");

            if (mListener != null) {
                mListener.onResponse(ZLSDKStatusCode.INIT_PARAMS_ERROR, "context error in guestQuickLogin sdk!");
            }

            FennoLorSDK.clearActivitys();
            return;
        }
        mContext = (Activity) curContext;
        getAccountInfo().reSetSharedPreferences(mContext.getSharedPreferences(FennoLorSDK.TAG, Context.MODE_PRIVATE));


        if (HttpConstant.getIsAndroid()) {
            getSignaInfo(new ZLGetHttpInfoCallbackListener() {
                @Override
                public void onResponse() {
                    guestQuickLoginNew();
                }
            });
        } else {
            ZLLog.getInstance().d("Google play for pc not support guestQuickLogin function");
        }
    }

    protected static void guestQuickLoginNew() {
        // Marks the first guest login as done, shows the signing-in dialog and posts to
        // /v2/guest_login with an empty token, device details and the same ext_info JSON as
        // loginWithSaveAccount. GuestLoginResponse receives only mContext.
        ZLLog.getInstance().d(TAG + " guestQuickLoginNew !");
        is_first_guest_login = false;

        showDailogLoading(mContext, getResourceMsg("info_msg_signing_in"));
        String memory = DeviceUtil.getSystemMemory(mContext);
        String network_access = DeviceUtil.getNetworkAccess(mContext);
        String idfa = "";
        String extInfo = JSONUtil.toJsonString(StringUtil.ofTable(
                "memory", memory,
                "network_access", network_access,
                "idfa", idfa
        ));

        final Hashtable<String, String> params = StringUtil.ofTable(
                "appid", HttpConstant.getZlAppId(),
                "token", "",
                "device_uuid", getDeviceId(),
                "device_type", DeviceUtil.getDeviceType(mContext),
                "device_model", DeviceUtil.getDeviceModel(),
                "device_os", DeviceUtil.getAndroidSysVersion(),
                "ext_info", extInfo == null ? "" : extInfo,
                "sig", getLocalSignature());
        final GuestLoginResponse httpResponse = new GuestLoginResponse(mContext);
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/v2/guest_login", params, httpResponse);
            }
        });
    }

    public static ZLCallbackListener getCommonLinstener() {
        return mListener;
    }

    //Facebook事件上报
    public static void sendFacebookEvent(String platformType, Map<String, String> params) {
        // Maps a fixed set of event names to Facebook standard events and passes any other name
        // through as a custom event. platformType must be non-null, and params must be non-null
        // for every named type. Purchase, Initiated Checkout, Spent Credits, Rate and Complete
        // Tutorial need a ContentId or a Content. Purchase, Initiated Checkout and Spent Credits
        // are also dropped when their amount parses to 0.
        ZLLog.getInstance().d(TAG + " sendFacebookEvent !");
        AppEventsLogger logger = AppEventsLogger.newLogger(FennoLorSDK.getCurContext());
        if (platformType.equals("Purchase")) {
            Bundle parametersContent = new Bundle();
            // Missing values get defaults: NumItems 1, ContentType product and Currency USD. An
            // unparsable PurchaseAmount counts as 0 and stops the event.
            parametersContent.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS,//NumItems int
                    convertInteger(params.get("NumItems")));
            parametersContent.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, //ContentType
                    convertContentType(params.get("ContentType")));
            String contentId = params.get("ContentId");
            String content = params.get("Content");
            if (!contentOrIdNotEmpty(contentId, content)) {
                ZLLog.getInstance().d(TAG + "sendFacebookEvent - Purchase - ContentId & Content is empty");
                return;
            }

            if (!TextUtils.isEmpty(contentId)) {
                parametersContent.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);//ContentId String
            }
            if (!TextUtils.isEmpty(content)) {
                parametersContent.putString(AppEventsConstants.EVENT_PARAM_CONTENT, content);//Content String
            }
            parametersContent.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, //Currency String
                    convertCurrency(params.get("Currency")));

            double purchaseAmount = convertDouble(params.get("PurchaseAmount"));//PurchaseAmount double
            if (purchaseAmount == 0) {
                ZLLog.getInstance().d(TAG + "sendFacebookEvent - Purchase - purchaseAmount is zero!");
                return;
            }

            logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED,
                    purchaseAmount,
                    parametersContent);
        } else if (platformType.equals("Initiated Checkout")) {
            Bundle parametersContent = new Bundle();
            parametersContent.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, //ContentType String
                    convertContentType(params.get("ContentType")));
            String contentId = params.get("ContentId");
            String content = params.get("Content");
            if (!contentOrIdNotEmpty(contentId, content)) {
                ZLLog.getInstance().d(TAG + "sendFacebookEvent - Purchase - ContentId & Content is empty");
                return;
            }

            if (!TextUtils.isEmpty(contentId)) {
                parametersContent.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);//ContentId String
            }
            if (!TextUtils.isEmpty(content)) {
                parametersContent.putString(AppEventsConstants.EVENT_PARAM_CONTENT, content);//Content String
            }
            parametersContent.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS,//NumItems int
                    convertInteger(params.get("NumItems")));
            // PaymentInfoAvailable is limited to 0 or 1 by convertPaymentInfoAvailable.
            parametersContent.putInt(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE,//PaymentInfoAvailable int
                    convertPaymentInfoAvailable(params.get("PaymentInfoAvailable")));
            parametersContent.putString(AppEventsConstants.EVENT_PARAM_CURRENCY,//Currency String
                    convertCurrency(params.get("Currency")));

            double valueToSum = convertDouble(params.get("ValueToSum"));//ValueToSum double
            if (valueToSum == 0) {
                ZLLog.getInstance().d(TAG + "sendFacebookEvent - Initiated Checkout - ValueToSum is zero!");
                return;
            }

            logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT,
                    valueToSum,
                    parametersContent);
        } else if (platformType.equals("Complete Tutorial")) {
            Bundle parametersContent = new Bundle();
            String contentId = params.get("ContentId");
            String content = params.get("Content");

            if (!contentOrIdNotEmpty(contentId, content)) {
                ZLLog.getInstance().d(TAG + "sendFacebookEvent - Purchase - ContentId & Content is empty");
                return;
            }

            if (!TextUtils.isEmpty(contentId)) {
                parametersContent.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);//ContentId
            }
            if (!TextUtils.isEmpty(content)) {
                parametersContent.putString(AppEventsConstants.EVENT_PARAM_CONTENT, content);//Content String
            }
            // Success is limited to 0 or 1 by convertSuccess.
            parametersContent.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, convertSuccess(params.get("Success")));//Success int
            logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL,
                    parametersContent);
        } else if (platformType.equals("Achieve Level")) {
            Bundle parametersContent = new Bundle();
            String level = params.get("Level");//Level String
            // A blank level is sent as "0".
            parametersContent.putString(AppEventsConstants.EVENT_PARAM_LEVEL, TextUtils.isEmpty(level) ? "0" : level);
            logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL,
                    parametersContent);
        } else if (platformType.equals("Spent Credits")) {
            Bundle parametersContent = new Bundle();
            parametersContent.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, //ContentType String
                    convertContentType(params.get("ContentType")));
            String contentId = params.get("ContentId");//ContentId
            String content = params.get("Content");//Content

            if (!contentOrIdNotEmpty(contentId, content)) {
                ZLLog.getInstance().d(TAG + "sendFacebookEvent - Purchase - ContentId & Content is empty");
                return;
            }

            if (!TextUtils.isEmpty(contentId)) {
                parametersContent.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
            }
            if (!TextUtils.isEmpty(content)) {
                parametersContent.putString(AppEventsConstants.EVENT_PARAM_CONTENT, content);
            }

            double valueToSum = convertDouble(params.get("ValueToSum"));//ValueToSum double
            if (valueToSum == 0) {
                ZLLog.getInstance().d(TAG + "sendFacebookEvent - Spent Credits - ValueToSum is zero!");
                return;
            }

            logger.logEvent(AppEventsConstants.EVENT_NAME_SPENT_CREDITS,
                    valueToSum,
                    parametersContent);

        } else if (platformType.equals("Complete Registration")) {
            Bundle parametersContent = new Bundle();
            String registrationMethod = params.get("RegistrationMethod");//RegistrationMethod
            parametersContent.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD,
                    registrationMethod == null ? "" : registrationMethod);
            logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION,
                    parametersContent);
        } else if (platformType.equals("Rate")) {
            Bundle parametersContent = new Bundle();
            parametersContent.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, //ContentType String
                    convertContentType(params.get("ContentType")));
            String contentId = params.get("ContentId");//ContentId
            String content = params.get("Content");//Content

            if (!contentOrIdNotEmpty(contentId, content)) {
                ZLLog.getInstance().d(TAG + "sendFacebookEvent - Purchase - ContentId & Content is empty");
                return;
            }

            if (!TextUtils.isEmpty(contentId)) {
                parametersContent.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
            }
            if (!TextUtils.isEmpty(content)) {
                parametersContent.putString(AppEventsConstants.EVENT_PARAM_CONTENT, content);
            }
            parametersContent.putInt(AppEventsConstants.EVENT_PARAM_MAX_RATING_VALUE, //MaxRatingValue int
                    convertInteger(params.get("MaxRatingValue")));

            // Rate sends its value to sum even when it is 0, unlike the other events that carry a
            // value.
            double valueToSum = convertDouble(params.get("ValueToSum"));//ValueToSum double

            logger.logEvent(AppEventsConstants.EVENT_NAME_RATED,
                    valueToSum,
                    parametersContent);
        } else {//其余自定义事件，无需区分字段
            // Custom events copy every entry as a string parameter; a null map logs the bare event
            // name.
            if (params != null) {//Map中的所有参数放在bundle里面传到Facebook
                Bundle parametersCustom = new Bundle();
                for (String keyItem : params.keySet()) {
                    parametersCustom.putString(keyItem, params.get(keyItem));
                }
                logger.logEvent(platformType, parametersCustom);
            } else {
                logger.logEvent(platformType);
            }
        }
    }

    /**
     * Blank or unparsable text gives 1: "3" gives 3, while "3.5" and "abc" give 1. Negative
     * numbers are kept.
     */
    private static int convertInteger(String content) {
        if (TextUtils.isEmpty(content)) {
            return 1;
        }

        int commitValue = 1;

        try {
            commitValue = Integer.valueOf(content);
        } catch (Exception e) {
        }

        return commitValue;
    }

    /**
     * Blank text becomes "product"; anything else passes through unchanged.
     */
    private static String convertContentType(String contentType) {
        if (TextUtils.isEmpty(contentType)) {
            return "product";
        }

        return contentType;
    }

    /**
     * Blank text becomes "USD"; other text is not checked against currency codes here.
     */
    private static String convertCurrency(String currency) {
        if (TextUtils.isEmpty(currency)) {
            return "USD";
        }

        return currency;
    }

    /**
     * Blank or unparsable text gives 0, which the Purchase, Initiated Checkout and Spent Credits
     * events treat as a reason to drop the event. "9.99" gives 9.99, and "1e2" gives 100.0,
     * because Double.valueOf accepts exponent notation.
     */
    private static double convertDouble(String valueStr) {
        if (TextUtils.isEmpty(valueStr)) {
            return 0;
        }

        double commitValue = 0;

        try {
            commitValue = Double.valueOf(valueStr);
        } catch (Exception e) {
        }

        return commitValue;
    }

    /**
     * Blank, unparsable or any number other than 0 or 1 gives 1: "0" stays 0, "2" becomes 1.
     */
    private static int convertPaymentInfoAvailable(String content) {
        if (TextUtils.isEmpty(content)) {
            return 1;
        }

        try {
            Integer valueInt = Integer.valueOf(content);
            if (valueInt != 1 && valueInt != 0) {
                return 1;
            }
            return valueInt;
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Blank, unparsable or any number other than 0 or 1 gives 0: "1" stays 1, "5" becomes 0.
     */
    private static int convertSuccess(String success) {
        if (TextUtils.isEmpty(success)) {
            return 0;
        }

        try {
            Integer valueInt = Integer.valueOf(success);
            if (valueInt != 1 && valueInt != 0) {
                return 0;
            }
            return valueInt;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * True when at least one of the two is non-empty; null and "" both count as empty.
     */
    private static boolean contentOrIdNotEmpty(String contentId, String content) {
        if (TextUtils.isEmpty(contentId) && TextUtils.isEmpty(content)) {
            return false;
        }
        return true;
    }

    //设置Facebook Logger时的debug模式,设置true即为debug模式,此时可查看到Facebook上报的内容
    public static void setFacebookLoggerDebug(boolean isDebug) {
        // Adds the APP_EVENTS logging behaviour on every call, whatever value isDebug has.
        FacebookSdk.setIsDebugEnabled(isDebug);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
    }

    //设置是否开启Facebook自动上报
    public static void setFacebookAutoLogger(boolean isAuto) {
        // Passes the switch straight to the Facebook SDK's automatic event logging.
        FacebookSdk.setAutoLogAppEventsEnabled(isAuto);
    }

    //打开Google Play商店页面
    public static void openGooglePlayStore(String appPackageName) {
        // A blank name falls back to the host app's own package. The market: URI is tried first,
        // then the web store page; resolveActivity checks that some app can open each one before
        // it is started, and a toast reports when neither can.
        ZLLog.getInstance().d(TAG + " openGooglePlayStore !");
        if(!checkCurContext()) return;

        if(appPackageName == null || TextUtils.isEmpty(appPackageName)){
            appPackageName = mContext.getPackageName();
            ZLLog.getInstance().d(TAG + "openGooglePlayStore appPackageName error use CurAppPackageName = " + appPackageName);
        }

        ZLLog.getInstance().i("40000003", "{packagename={" + appPackageName + "}");
        final String usePackageName = appPackageName;
        mContext.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW); //跳转到Google Play页面
                    intent.setData(Uri.parse("market://details?id=" + usePackageName));
                    if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                        mContext.startActivity(intent);
                    } else {
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + usePackageName));
                        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                            mContext.startActivity(intent);
                        } else {//没有找到GoogleMarket并且没找到Google Play网页
                            FennoLorSDK.showShortToast("openGooglePlayStore Fail!");
                            ZLLog.getInstance().d(TAG + "openGooglePlayStore open google play web error!");
                        }
                    }
                } catch (Exception e) {
					Log.e("","",e);
                    ZLLog.getInstance().d(TAG + "openGooglePlayStore catch excepion!");
                }
            }
        });
    }

    //sdcard和data下的deviceid不一致,回调给调用方
    public static void changedSavedDeveiceId(String curDeviceId, String cacheDeviceId) {
        // Sends both ids to mListener under CHANGE_DEVICEID_NOTICE as a JSON object with the keys
        // curDeviceId and cacheDeviceId; without a listener the notice is only logged.
        ZLLog.getInstance().d(TAG + " changedSavedDeveiceId !");
        if (mListener != null){
            ZLLog.getInstance().d(TAG + "changedSdcardDeveiceId onResponse!");
            try {
                JSONObject infoJson = new JSONObject();
                infoJson.put("curDeviceId", curDeviceId);
                infoJson.put("cacheDeviceId", cacheDeviceId);

                mListener.onResponse(ZLSDKStatusCode.CHANGE_DEVICEID_NOTICE, infoJson.toString());

            }catch (Exception e) {
                Log.e("", "", e);
                ZLLog.getInstance().d(TAG + "changedSdcardDeveiceId make params error!");
            }
        }else {
            ZLLog.getInstance().d(TAG + "changedSdcardDeveiceId FennoLorSDK.mListener error!");
        }
    }

    //刷新account_info回调
    public static void refreshAccountInfoCallBcak(Map<String, String> accountInfoMap) {
        // A null or empty map sends nothing; otherwise every entry becomes a string field of one
        // JSON object, sent under REFRESH_ACCOUNTINFO.
        ZLLog.getInstance().d(TAG + " refreshAccountInfoCallBcak !");
        if (accountInfoMap == null || accountInfoMap.size() <= 0){
            ZLLog.getInstance().d(TAG + " refreshAccountInfoCallBcak accountInfo data error!");
            return;
        }

        if (mListener != null){
            try {
                JSONObject infoJson = new JSONObject();

                for (Map.Entry<String, String> entry : accountInfoMap.entrySet()) {
                    infoJson.put(entry.getKey(), entry.getValue());
                }

                mListener.onResponse(ZLSDKStatusCode.REFRESH_ACCOUNTINFO, infoJson.toString());
            }catch (Exception e) {
                Log.e("","", e);
                ZLLog.getInstance().d(TAG + " refreshAccountInfoCallBcak error ! message = " + e.getMessage());
            }
        }else {
            ZLLog.getInstance().d(TAG + " refreshAccountInfoCallBcak mListener is null!");
        }
    }

    /**
     * Returns "" when no valid activity is stored, and that failed check sends CONTEXT_ERROR like
     * every other checkCurContext failure.
     */
    protected static String getCacheDeviceId(){
        if(!checkCurContext()) return "";
        return DeviceUtil.getInstance().getCacheDeviceId();
    }

    /**
     * Replaces mContext with activity. State "-1" means bad arguments. State "1" means the
     * storage permission was refused or could not be requested, and the cached id, or "", is
     * attached. Once permission is held, DeviceUtil answers the callback.
     */
    public static void getDeviceId(Activity activity, ZLGetDeviceIdCallBack zlGetDeviceIdCallBack) {
        ZLLog.getInstance().d(TAG + " getDeviceId start!");
        HashMap<String, String> curHashMap = new HashMap<>();

        //参数验证
        if (activity == null || zlGetDeviceIdCallBack == null) {
            ZLLog.getInstance().d(TAG + " getDeviceId params error!");
            if (zlGetDeviceIdCallBack != null) {
                curHashMap.put("state", "-1");
                curHashMap.put("msg", "getDeviceId params error!");
                zlGetDeviceIdCallBack.onGetDeviceIdCallBack(curHashMap);
            }
            return;
        }

        mContext = activity;
        // Same permission rule as init: READ_MEDIA_IMAGES on Android 13 or later when the target
        // SDK is 33 or later, WRITE_EXTERNAL_STORAGE otherwise.
        String request_permission = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && getCurContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            request_permission = Manifest.permission.READ_MEDIA_IMAGES;
        } else {
            request_permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }

        if (ZLPermissionUtils.getInstance().checkSelfPermission(getCurContext(), request_permission)) {
            ZLLog.getInstance().d(TAG + " getDeviceId has permission!");
            // With the permission already held, DeviceUtil answers the callback and nothing is
            // requested.
            DeviceUtil.getInstance().getDeviceId(activity, zlGetDeviceIdCallBack);
        } else {
            ZLLog.getInstance().d(TAG + " getDeviceId need request permission!");
            try {
                List<String> permissions = new ArrayList<String>();
                permissions.add(request_permission);
                ZLPermissionUtils.getInstance().requestPermissions(mContext, permissions, new ZLPermissionUtils.ZLGetPermissionCallBack() {
                    @Override
                    public void onFail(String permission) {
                        ZLLog.getInstance().d(TAG + " requestPermissions onFail! permission = " + permission);
                        if (zlGetDeviceIdCallBack != null) {
                            HashMap<String, String> curHashMap = new HashMap<>();
                            curHashMap.put("state", "1");
                            curHashMap.put("msg", "fail request sdcard permission!");
                            String cacheDeviceId = getCacheDeviceId();
                            curHashMap.put("deviceId", cacheDeviceId == null ? "" : cacheDeviceId);
                            zlGetDeviceIdCallBack.onGetDeviceIdCallBack(curHashMap);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        ZLLog.getInstance().d(TAG + " getDeviceId request permission success!");
                        DeviceUtil.getInstance().getDeviceId(activity, zlGetDeviceIdCallBack);
                    }
                });
            } catch (Exception e) {
                Log.e("","", e);
                ZLLog.getInstance().d(TAG + "getDeviceId requestPermissions error!");
                if (zlGetDeviceIdCallBack != null) {
                    curHashMap.put("state", "1");
                    curHashMap.put("msg", "getDeviceId requestPermissions exception!");
                    String cacheDeviceId = getCacheDeviceId();
                    curHashMap.put("deviceId", cacheDeviceId == null ? "" : cacheDeviceId);
                    zlGetDeviceIdCallBack.onGetDeviceIdCallBack(curHashMap);
                }
            }
        }
        // This log line runs before a requested permission is answered, so the callback may still
        // be pending at this point.
        ZLLog.getInstance().d(TAG + "getDeviceId end!");
    }

}
