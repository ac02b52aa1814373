// Stand-in for the Flexion billing SDK (not served): the billing service. No Flexion store is on this
// device, so it answers unpaid: billing is supported, the catalog and the owned purchases are empty, and
// every purchase flow ends with the user cancelling. Answers arrive on the main thread.
package com.flexionmobile.sdk.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;

public class FlexionBillingServiceAsync {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public FlexionBillingServiceAsync(Context context) {
    }

    public void isBillingSupported(final ItemType itemType, final OnQueryBillingSupportedCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(itemType);
            }
        });
    }

    public void getItemDetails(final ItemType itemType, List<String> itemIds, final OnQueryItemDetailsFinishedCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(itemType, new HashMap<String, Item>());
            }
        });
    }

    public void getPurchases(final ItemType itemType, List<String> itemIds, final OnQueryGetPurchasesFinishedCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(itemType, new HashMap<String, Purchase>());
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String itemId, ItemType itemType, String developerPayload,
                                   final OnPurchaseFinishedCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onUserCanceled();
            }
        });
    }

    public void consumePurchase(String token, final OnConsumeFinishedCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(new BillingError(BillingError.ResponseType.ITEM_NOT_OWNED, "nothing to consume: " + token));
            }
        });
    }
}
