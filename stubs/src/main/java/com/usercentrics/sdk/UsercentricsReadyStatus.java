// Stand-in for the Usercentrics consent SDK's ready status (see Usercentrics.java).
package com.usercentrics.sdk;

import java.util.List;

public class UsercentricsReadyStatus {
    private final boolean shouldCollectConsent;
    private final List<UsercentricsServiceConsent> consents;

    UsercentricsReadyStatus(boolean shouldCollectConsent, List<UsercentricsServiceConsent> consents) {
        this.shouldCollectConsent = shouldCollectConsent;
        this.consents = consents;
    }

    public boolean getShouldCollectConsent() {
        return shouldCollectConsent;
    }

    public List<UsercentricsServiceConsent> getConsents() {
        return consents;
    }

    /**
     * Unlike the SDK's data class, equals and hashCode are not overridden, so equal statuses
     * differ.
     */
    @Override
    public String toString() {
        return "UsercentricsReadyStatus(shouldCollectConsent=" + shouldCollectConsent + ", consents=" + consents + ")";
    }
}
