package de.calmelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import de.calmelor.firebase.FirebaseMessagingService;
import de.calmelor.system.os.QtActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does Android's part under Robolectric. It runs the activity through its lifecycle and
 * hands one push message, titled by -Dtitle and -Dbody, to the messaging service.
 * Run with: mvn test -Dtest=AppStart -Dtitle=Hello -Dbody=World
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        Robolectric.buildActivity(QtActivity.class).create().start().resume().pause().stop().destroy();

        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", System.getProperty("title", "Hello"));
        message.putString("gcm.n.body", System.getProperty("body", "World"));
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(message));

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
