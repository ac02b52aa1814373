// Stand-in for Firebase In-App Messaging, which no registry here serves. Messages come from campaigns
// that the Firebase console sends; here there is no console, so a message is "displayed" for each
// event the app triggers, and every display is handed to the listeners.
package com.google.firebase.inappmessaging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseInAppMessaging {

    public interface DisplayListener {
        void messageDisplayed(String campaignName, String triggerEvent);
    }

    private static final FirebaseInAppMessaging INSTANCE = new FirebaseInAppMessaging();
    private final List<DisplayListener> listeners = new CopyOnWriteArrayList<>();

    public static FirebaseInAppMessaging getInstance() {
        return INSTANCE;
    }

    public void addDisplayListener(DisplayListener listener) {
        listeners.add(listener);
    }

    public void triggerEvent(String eventName) {
        for (DisplayListener listener : listeners) {
            listener.messageDisplayed(eventName, eventName);
        }
    }
}
