// Stand-in for the Flexion billing SDK (not served): entry point that creates the billing service.
package com.flexionmobile.sdk;

import android.content.Context;

import com.flexionmobile.sdk.billing.FlexionBillingServiceAsync;

public class Flexion {
    public static FlexionBillingServiceAsync createBillingService(Context context) {
        return new FlexionBillingServiceAsync(context);
    }
}
