/*
 * Handles the reply to a payment initialization request. The JSON body becomes a string map, the
 * SDK progress dialog is closed, and retcode decides the path. Code "0" hands the webHookUrl field
 * to MiPayInitCallback on the main thread. Any other code, including a missing one, goes to
 * FennoLorSDK.checkErrorType and otherwise to an error dialog, and transport failures also end in
 * a dialog.
 */
package com.fennolor.sdk.response;

import android.app.Activity;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Map;

public class MiPayInitResponse extends HttpResponseListener {
    protected Activity mContext;
    private MiPayInitCallback mCallback;

    public MiPayInitResponse(Activity cxt,MiPayInitCallback callback) {
        mContext = cxt;
        this.mCallback = callback;
    }

    @Override
    public void onResponse(String respMsg) {
        ZLLog.getInstance().d("MiPayInitResponse=" + respMsg);
        Map<String, String> map = JSONUtil.getStringMap(respMsg);
        if (map.size() <= 0) {
            ZLLog.getInstance().w("90000003", "{url=" + url + ",requestParam=" + requestParam + "}");
        }
        FennoLorSDK.closeDailog();
        String retcode = map.get("retcode");
        if (!"0".equals(retcode)) {// 返回状态错误
            ZLLog.getInstance().i("90000002",
                    "{url=" + url + ",requestParam=" + requestParam + ",responseParam=" + respMsg + "}");
            // When checkErrorType returns true it has dealt with the code, and no generic error
            // dialog is shown.
            if (FennoLorSDK.checkErrorType(retcode, null)) {
                return;
            }

            String errorMsg = "";
            if (map.containsKey("errormsg")) {
                errorMsg = map.get("errormsg");
            }
            
            FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(retcode, errorMsg), "", null);

        } else {// 返回状态正确
            try {

                // The value is final so the Runnable can capture it. The callback runs later on
                // the main thread through runOnMainThread, not inside this call.
                final String webHookUrl = StringUtil.formatString(map.get("webHookUrl"));
                FennoLorSDK.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onResult(webHookUrl);
                    }
                });
            } catch (Exception e) {
                ZLLog.getInstance().d(e.getMessage());
                FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"), "", null);
            }
        }
    }

    @Override
    public void onError(String errorMsg) {
        FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString(errorMsg), "", null);
    }
    
    /**
     * onResult is called only on the success path; no error path ever reaches the callback.
     */
    public interface MiPayInitCallback {
        void onResult(String webHookUrl);
    }
}
