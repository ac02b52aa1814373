// Stand-in for the Flexion billing SDK (not served): callback of the billing service.
package com.flexionmobile.sdk.billing;

public interface OnConsumeFinishedCallback {
    void onSuccess();

    void onError(BillingError error);
}
