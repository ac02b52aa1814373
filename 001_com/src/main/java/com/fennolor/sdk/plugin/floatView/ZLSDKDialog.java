package com.fennolor.sdk.plugin.floatView;

import android.app.Activity;

/**
 * A question with a confirm and a cancel button (layout zl_sdk_dialog_*).
 */
public class ZLSDKDialog extends ZLDialog {
    public ZLSDKDialog(Activity activity) {
        super(activity, "zl_sdk_dialog", "zl_sdk_dialog");
    }
}
