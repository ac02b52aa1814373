package com.fennolor.sdk.plugin.floatView;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fennolor.sdk.plugin.FennoLorSDK;

/**
 * The SDK's dialog: a title, a text and a confirm and a cancel button (layout zl_dialog_*). Either
 * button closes it, then tells its listener. The other SDK dialogs are this one on their own
 * layouts, without the parts those lack.
 */
public class ZLDialog extends Dialog {

    public interface OnYesClickListener {
        void onYesClick();
    }

    public interface OnNoClickListener {
        void onNoClick();
    }

    private final TextView mTitle;
    private final TextView mContent;
    private final TextView mConfirmBtn;
    private final TextView mCancelBtn;
    private OnYesClickListener mYesListener;
    private OnNoClickListener mNoListener;

    public ZLDialog(Activity activity) {
        this(activity, "zl_dialog", "zl_dialog");
    }

    /**
     * layout is the layout's name without its orientation suffix; ids prefix the names of its
     * views (_title, _content, _confirm_btn, _cancel_btn), any of which it may lack.
     */
    protected ZLDialog(Activity activity, String layout, String ids) {
        super(activity, resId(activity, "dialog_style", "style"));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        String suffix = FennoLorSDK.isScreenLandscape() ? "_landscape" : "_portrait";
        View view = getLayoutInflater().inflate(resId(activity, layout + suffix, "layout"), null);
        setContentView(view);
        mTitle = view.findViewById(resId(activity, ids + "_title", "id"));
        mContent = view.findViewById(resId(activity, ids + "_content", "id"));
        mConfirmBtn = view.findViewById(resId(activity, ids + "_confirm_btn", "id"));
        mCancelBtn = view.findViewById(resId(activity, ids + "_cancel_btn", "id"));
        if (mConfirmBtn != null) {
            mConfirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mYesListener != null) {
                        mYesListener.onYesClick();
                    }
                }
            });
        }
        if (mCancelBtn != null) {
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mNoListener != null) {
                        mNoListener.onNoClick();
                    }
                }
            });
        }
    }

    private static int resId(Activity activity, String name, String type) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    public void setTitle(String title) {
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    public void setContent(String content) {
        if (mContent != null) {
            mContent.setText(content);
        }
    }

    public void setConfirmBtnText(String text) {
        if (mConfirmBtn != null) {
            mConfirmBtn.setText(text);
        }
    }

    public void setCancelBtnText(String text) {
        if (mCancelBtn != null) {
            mCancelBtn.setText(text);
        }
    }

    public void setOnYesClickListener(OnYesClickListener listener) {
        mYesListener = listener;
    }

    public void setOnNoClickListener(OnNoClickListener listener) {
        mNoListener = listener;
    }
}
