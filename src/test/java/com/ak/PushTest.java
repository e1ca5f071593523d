/*
 * Drives MyFcmListenerService with hand-built Firebase messages and checks what gets posted. A
 * message with a title and a non-blank body becomes a notification, and tapping that notification
 * carries the action data back into the main activity, which reloads the start page with that
 * data. A blank body or a data-only message posts nothing.
 */
package com.ak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.ak.meinTRAINMain.MyFcmListenerService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A push becomes a notification whose tap starts the app with its action. */
public class PushTest extends AppTestBase {

    /**
     * Builds the message as the Bundle that RemoteMessage reads its notification and data keys
     * from. It then hands the message straight to a freshly created service, so no real delivery
     * is involved.
     */
    private void push(String body) {
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Gym");
        message.putString("gcm.n.body", body);
        message.putString("action", "news");
        message.putString("num", "3");
        message.putString("actionid", "12");
        Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(new RemoteMessage(message));
    }

    @Test
    public void aPushPostsANotificationWhoseTapCarriesItsAction() {
        push("The course starts");
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Id 3 is the num value that push() sends.
        Notification note = shadowOf(manager).getNotification(3);
        assertEquals("Gym", note.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The course starts", note.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getResources().getIdentifier("ic_notification", "drawable", app.getPackageName()),
                note.getSmallIcon().getResId());
        assertEquals(Color.parseColor("#2e7d32"), note.color);

        // The content intent is a PendingIntent; its shadow gives back the Intent it wraps, and
        // that Intent must carry the push's data keys.
        Intent tap = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals("12", tap.getStringExtra("actionid"));
        assertEquals("news", tap.getStringExtra("action"));
        start();
        // Handing the tap to the running activity as a new intent must reload the start page, with
        // ActionID and Action taken from the extras.
        controller.newIntent(tap);
        assertEquals(StartTest.MAIN_URL + "?ActionID=12&Action=news", lastPage());
    }

    @Test
    public void aPushWithoutTextPostsNothing() {
        // A body of only a space counts as no text.
        push(" ");
        // a data-only push has no notification part
        Bundle data = new Bundle();
        data.putString("action", "news");
        Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(new RemoteMessage(data));
        // Neither message may have posted anything, so the manager holds no notification at all.
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }
}
