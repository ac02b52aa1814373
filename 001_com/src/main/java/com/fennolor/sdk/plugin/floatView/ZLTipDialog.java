package com.fennolor.sdk.plugin.floatView;

import android.app.Activity;

/**
 * A notice with a title and one confirm button (layout zl_tip_dialog_*).
 */
public class ZLTipDialog extends ZLDialog {
    public ZLTipDialog(Activity activity) {
        super(activity, "zl_tip_dialog", "zl_tip_dialog");
    }
}
