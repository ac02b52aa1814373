package com.fennolor.sdk.response;

import android.app.Activity;

/**
 * Reply of /v2/guest_login: handled as a token login, with no saved account behind it.
 */
public class GuestLoginResponse extends LoginWithTokenResponse {
	public GuestLoginResponse(Activity cxt) {
		super(cxt, null);
	}
}
