// Stand-in for the ad mediation SDK behind ZLIronSourceAdsManager, which no registry here serves (ad
// services are not rebuilt). It loads and shows plain local ads: a full-screen dialog with a close
// button for rewarded videos, interstitials and the offerwall, a bottom strip view for banners; each
// step (loaded, opened, rewarded, closed, showFailed, destroyed) and an impression are reported to
// the listeners. No ad network, revenue or reward server is behind it.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class IronSource {
    public static final String VERSION = "stand-in-1.0";

    public enum AdUnit { REWARDED_VIDEO, INTERSTITIAL, OFFERWALL, BANNER }

    public interface AdListener {
        void onAdEvent(AdUnit adUnit, String event, String placement);
    }

    public interface ImpressionListener {
        void onImpression(Map<String, String> data);
    }

    private static AdListener listener;
    private static final List<ImpressionListener> IMPRESSION_LISTENERS = new CopyOnWriteArrayList<>();
    private static final EnumSet<AdUnit> LOADED = EnumSet.noneOf(AdUnit.class);
    private static final Map<String, String> SEGMENT = new HashMap<>();
    private static String appKey;
    private static String userId;
    private static boolean paused;
    private static TextView banner;

    private IronSource() {
    }

    /** Loads the full-screen ad units at once. */
    public static void init(Activity activity, String key, AdListener adListener) {
        // The activity passed to init is not read here, though the real SDK needs it as its
        // context; any non-null key counts as inited, with no check against a server.
        appKey = key;
        listener = adListener;
        load(AdUnit.REWARDED_VIDEO);
        load(AdUnit.INTERSTITIAL);
        load(AdUnit.OFFERWALL);
    }

    public static boolean isInited() {
        return appKey != null;
    }

    public static synchronized boolean isAvailable(AdUnit adUnit) {
        return LOADED.contains(adUnit);
    }

    public static void load(AdUnit adUnit) {
        if (!isInited()) {
            return;
        }
        synchronized (IronSource.class) {
            LOADED.add(adUnit);
        }
        event(adUnit, "loaded", "");
    }

    /** A full-screen ad; the unit loads again after it is closed. */
    public static void show(Activity activity, final AdUnit adUnit, final String placement) {
        if (!isAvailable(adUnit) || paused) {
            event(adUnit, "showFailed", placement);
            return;
        }
        synchronized (IronSource.class) {
            LOADED.remove(adUnit);
        }
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout layout = new FrameLayout(activity);
        TextView text = new TextView(activity);
        text.setText("Ad: " + adUnit + " " + placement);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        layout.addView(text, new FrameLayout.LayoutParams(-1, -1));
        Button close = new Button(activity);
        close.setText("Close");
        layout.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        close.setOnClickListener(v -> {
            dialog.dismiss();
            if (adUnit == AdUnit.REWARDED_VIDEO) {
                event(adUnit, "rewarded", placement);
            }
            event(adUnit, "closed", placement);
            load(adUnit);
        });
        dialog.show();
        event(adUnit, "opened", placement);
        impression(adUnit, placement);
    }

    public static void showBanner(Activity activity, String placement) {
        if (!isInited()) {
            event(AdUnit.BANNER, "showFailed", placement);
            return;
        }
        destroyBanner();
        banner = new TextView(activity);
        banner.setText("Ad banner " + placement);
        banner.setBackgroundColor(Color.DKGRAY);
        banner.setTextColor(Color.WHITE);
        banner.setGravity(Gravity.CENTER);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(banner, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        event(AdUnit.BANNER, "loaded", placement);
        impression(AdUnit.BANNER, placement);
    }

    public static void destroyBanner() {
        if (banner != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
            banner = null;
            event(AdUnit.BANNER, "destroyed", "");
        }
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static synchronized void setSegment(Map<String, String> segment) {
        SEGMENT.putAll(segment);
    }

    public static void addImpressionListener(ImpressionListener impressionListener) {
        IMPRESSION_LISTENERS.add(impressionListener);
    }

    public static void onPause(Activity activity) {
        paused = true;
    }

    public static void onResume(Activity activity) {
        paused = false;
    }

    private static void event(AdUnit adUnit, String event, String placement) {
        if (listener != null) {
            listener.onAdEvent(adUnit, event, placement);
        }
    }

    private static void impression(AdUnit adUnit, String placement) {
        Map<String, String> data = new HashMap<>();
        data.put("adUnit", adUnit.name());
        data.put("placement", placement);
        data.put("userId", String.valueOf(userId));
        synchronized (IronSource.class) {
            data.put("segment", SEGMENT.toString());
        }
        for (ImpressionListener impressionListener : IMPRESSION_LISTENERS) {
            impressionListener.onImpression(new HashMap<>(data));
        }
    }
}
