package com.fennolor.sdk.plugin.floatView;

import android.app.Activity;

/**
 * A notice with one confirm button and no title (layout zl_tip_no_title_dialog_*).
 */
public class ZLTipNoTitleDialog extends ZLDialog {
    public ZLTipNoTitleDialog(Activity activity) {
        super(activity, "zl_tip_no_title_dialog", "zl_tip_dialog");
    }
}
