package com.fennolor.sdk.response;

import android.app.Activity;

/**
 * Reply of /v2/third_account_login: handled as a token login, with no saved account behind it.
 */
public class ThirdSDKLoginResponse extends LoginWithTokenResponse {
	public ThirdSDKLoginResponse(Activity cxt) {
		super(cxt, null);
	}
}
