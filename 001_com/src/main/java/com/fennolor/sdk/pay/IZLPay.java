package com.fennolor.sdk.pay;

import android.app.Activity;
import android.content.Intent;

import com.fennolor.sdk.http.ZLPayGetPriceCallbackListener;
import com.fennolor.sdk.plugin.ZLPayInfo;

import java.util.List;

/**
 * Description: 支付接口
 */
public interface IZLPay {
    /**
     * 初始化支付
     * @param activity 游戏activity
     */
    void initPay(Activity activity);
    /**
     * 获取商品价格
     * @param activity  游戏activity
     * @param productList  游戏存在的商品
     */
    void getProductPrice(Activity activity, List<String> productList, ZLPayGetPriceCallbackListener callbackListener);
    /**
     * 发起支付
     * @param activity         游戏activity
     * @param productId        商品id
     * @param productName      商品名
     * @param price            商品价格
     * @param developload      游戏透传参数
     */
    void pay(Activity activity, String productId, String productName, String price, boolean type, String developload);

    /**
     * Takes the same parameters as Activity.onActivityResult, so a host activity can pass its
     * result straight through; the interface does not say which request codes belong to payment.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Returns nothing, so any purchases found must be reported by the implementation itself.
     */
    void queryPayPurchases(Activity activity);

    /**
     * 检查和处理错误码
     */
    boolean checkPayErrorCode(String result);
    /**
     * 下单
     * @param payParam 请求对象
     */
    void order(ZLPayInfo payParam);
    /**
     * 获取订阅商品价格
     * @param activity  游戏activity
     * @param productList  游戏存在的商品
     */
    void getSUBSProductPrice(Activity activity, List<String> productList, ZLPayGetPriceCallbackListener callbackListener);

}
