// Stand-in for the Usercentrics consent SDK's answer to the banner (see Usercentrics.java).
package com.usercentrics.sdk;

import java.util.List;

public class UsercentricsConsentUserResponse {
    private final List<UsercentricsServiceConsent> consents;

    UsercentricsConsentUserResponse(List<UsercentricsServiceConsent> consents) {
        this.consents = consents;
    }

    public List<UsercentricsServiceConsent> getConsents() {
        return consents;
    }

    @Override
    public String toString() {
        return "UsercentricsConsentUserResponse(consents=" + consents + ")";
    }
}
