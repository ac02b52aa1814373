/*
 * Opens the system share chooser for text, an image or a video described by a string map, and
 * reports missing content to one static listener. share reads "shareType" to pick the MIME type
 * and extras, and turns file paths into URIs through ZLSystemShareUtil. It then wraps the send
 * intent in a chooser whose pick is broadcast to ZLSystemShareReceiver. init must run first for
 * the listener to receive codes 1, 2 or 3; without it those cases pass without notice.
 */
package com.zalmemex.systemsharesdk;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.zalmemex.systemsharesdk.listeners.ZLSystemShareListener;
import com.zalmemex.systemsharesdk.utils.ZLSystemShareReceiver;
import com.zalmemex.systemsharesdk.utils.ZLSystemShareUtil;

import java.util.HashMap;

public class ZLSystemShareManager {
    private static final int REQUEST_SYSTEM_SHARE_THIRD_APP_CODE = 100001;
    public static final String TAG = "ZLSystemShareManager";
    private static ZLSystemShareListener sListener;

    /**
     * A null listener is ignored, so once set the listener can be replaced but never cleared.
     */
    public static void init(ZLSystemShareListener listener) {
        if (listener != null) {
            sListener = listener;
        }
    }

    public static ZLSystemShareListener getListener() {
        return sListener;
    }

    public static void share(Context activity, HashMap<String, String> params) {
        Log.d(TAG, "ZLSystemShareManager shareParams:" + params);
        final String shareType = params.get("shareType");
        Intent sendIntent = new Intent();
        sendIntent.setAction("android.intent.action.SEND");
        // FLAG_ACTIVITY_NEW_TASK | FLAG_GRANT_READ_URI_PERMISSION
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Any other or missing shareType leaves the send intent with no type or extras, yet the
        // chooser is still started.
        if ("shareText".equals(shareType)) {
            String shareSummary = params.get("shareSummary");
            String sharePreviewDesc = params.get("sharePreviewDesc");
            sendIntent.setType("text/plain");
            if (shareSummary != null) {
                sendIntent.putExtra("android.intent.extra.TEXT", shareSummary);
            } else {
                // Copied to a local so that the null check and the call see the same listener. A
                // missing summary is reported with code 1 but does not stop the share.
                ZLSystemShareListener listener = sListener;
                if (listener != null) {
                    listener.onListener(1);
                }
            }
            if (sharePreviewDesc != null) {
                sendIntent.putExtra("android.intent.extra.TITLE", sharePreviewDesc);
            }
        } else if ("shareImage".equals(shareType)) {
            String shareImagePath = params.get("shareImagePath");
            sendIntent.setType("image/*");
            Uri shareImageUri = ZLSystemShareUtil.getShareFileUri(activity, shareImagePath);
            if (shareImageUri != null) {
                sendIntent.putExtra("android.intent.extra.STREAM", shareImageUri);
            } else {
                ZLSystemShareListener listener = sListener;
                if (listener != null) {
                    listener.onListener(2);
                }
            }
            // Intent grant flags also cover URIs in ClipData, so the read permission reaches the
            // stream URI this way. This step runs even when the URI is null, after code 2 has been
            // sent.
            ClipDescription clipDescription = new ClipDescription(TAG, new String[]{"text/uri-list"});
            ClipData clipData = new ClipData(clipDescription, new ClipData.Item(shareImageUri));
            sendIntent.setClipData(clipData);
        } else if ("shareVideo".equals(shareType)) {
            String shareVideoPath = params.get("shareVideoPath");
            sendIntent.setType("video/*");
            Uri shareVideoUri = ZLSystemShareUtil.getShareFileUri(activity, shareVideoPath);
            if (shareVideoUri != null) {
                sendIntent.putExtra("android.intent.extra.STREAM", shareVideoUri);
            } else {
                ZLSystemShareListener listener = sListener;
                if (listener != null) {
                    listener.onListener(3);
                }
            }
            // Same as the image branch, with code 3 sent for a missing video URI.
            ClipDescription clipDescription = new ClipDescription(TAG, new String[]{"text/uri-list"});
            ClipData clipData = new ClipData(clipDescription, new ClipData.Item(shareVideoUri));
            sendIntent.setClipData(clipData);
        }
        String shareTitle = "Share to...";
        // The receiver is notified of the chosen target; flags are FLAG_MUTABLE | FLAG_UPDATE_CURRENT
        Intent receiverIntent = new Intent(activity, ZLSystemShareReceiver.class);
        // FLAG_MUTABLE lets the chooser add the chosen component to this broadcast. Because the
        // request code is fixed and FLAG_UPDATE_CURRENT is set, every share reuses one
        // PendingIntent and updates it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, REQUEST_SYSTEM_SHARE_THIRD_APP_CODE, receiverIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Intent shareIntent = Intent.createChooser(sendIntent, shareTitle, pendingIntent.getIntentSender());
        activity.startActivity(shareIntent);
    }
}
