/*
 * Receives push messages and turns each into a local notification via
 * MeinMainView.setNotification, the same path the page reaches through
 * JsInterface.setNotification. Title and body come from the notification part, and action, num and
 * actionid come from the data map. Missing or malformed numbers fall back to 0 and are logged.
 */
package com.ak.meinTRAINMain;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "MyFcmListenerService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        Map data = remoteMessage.getData();
        // a data-only message has no notification part, and so no text to show
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        String message = notification == null ? null : notification.getBody();
        String title = notification == null ? null : notification.getTitle();
        // A missing action becomes "" rather than null.
        String action = data.get("action") == null ? "" : data.get("action").toString();
        int collaps_num = 0;
        try {
            // A missing num makes toString throw a NullPointerException, which is caught like a
            // parse error, so collaps_num stays 0. actionid is handled the same way below.
            collaps_num = Integer.parseInt(data.get("num").toString());
        } catch (Exception e) {
            Log.e(TAG, "num is not a number!");
        }
        int actionid = 0;
        try {
            actionid = Integer.parseInt(data.get("actionid").toString());
        } catch (Exception e) {
            Log.e(TAG, "actionid is not a number!");
        }

        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Title: " + title);
        Log.d(TAG, "Message: " + message);
        Log.d(TAG, "Action: " + action);
        Log.d(TAG, "ActionID: " + actionid);
        Log.d(TAG, "Collaps_Num: " + collaps_num);

        // The application context is passed, since a service has no activity to show from.
        MeinMainView.setNotification(getApplicationContext(), title, message, collaps_num, actionid, action);
    }
}
