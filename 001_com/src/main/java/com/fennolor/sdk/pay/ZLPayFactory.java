package com.fennolor.sdk.pay;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.plugin.ZLGooglePay;

/**
 * Hands out the pay channel chosen at init (Google Play unless the game's settings name another).
 */
public class ZLPayFactory {
    private static PayType sPayType = PayType.GOOGLE;

    public static void setPayType(PayType payType) {
        if (payType != null) {
            sPayType = payType;
        }
    }

    /**
     * Xiaomi and Flexion have their own channel; every other type pays through Google Play.
     */
    public static IZLPay getPay() {
        switch (sPayType) {
            case XIAOMI:
                return MiPay.getInstance();
            case FLEXION:
                return ZLFlexionPay.getInstance();
            case GOOGLE:
                return ZLGooglePay.getInstance();
            default:
                ZLLog.getInstance().d("ZLPayFactory pay type " + sPayType + " has no channel, Google Play is used");
                return ZLGooglePay.getInstance();
        }
    }
}
