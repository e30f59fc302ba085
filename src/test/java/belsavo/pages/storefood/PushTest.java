/*
 * Robolectric tests that push fake messages into the messaging service, where the "delevary" data
 * value carries an order status. They then check the title of notification id 1, the shared
 * preferences written by the service and the static fields on talabaklocation. Each call to
 * deliver builds a fresh service.
 */
package belsavo.pages.storefood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTest {

    /**
     * Returns null when no notification with id 1 exists, so a test can assert that nothing was
     * posted.
     */
    static String title() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1);
        return n == null ? null : n.extras.getString(Notification.EXTRA_TITLE);
    }

    static void deliver(String status) {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        RemoteMessage.Builder message = new RemoteMessage.Builder("x@gcm.googleapis.com");
        // A null status sends a message without the "delevary" key.
        if (status != null) {
            message.addData("delevary", status);
        }
        service.onMessageReceived(message.build());
    }

    @Test
    public void orderStatusMessagesChangeTheOrderAndNotify() {
        // A message with no status must post no notification.
        deliver(null);
        assertNull(title());

        deliver("ok");
        assertEquals("تم تسجيل طلبك", title());

        // Seeds a pending order whose line entry is keyed by the order value "201", so cancel must
        // clear both "order" and "201".
        prefs().edit().putBoolean("delev", true).putString("order", "201").putString("201", "201,كباب,5000,1,5000")
                .putString("store_id", "2").putString("Subtutals", "5000").putString("latlngs", "1_2")
                .putString("fatura_id", "8").commit();
        deliver("cancel");
        assertEquals("مع الأسف تم رفض طلبك", title());
        for (String key : new String[]{"order", "201", "store_id", "Subtutals", "latlngs", "fatura_id"}) {
            // Passing the key as the assertion message names whichever entry survived.
            assertNull(key, prefs().getString(key, null));
        }
        assertFalse(prefs().getBoolean("delev", true));

        prefs().edit().putBoolean("delev", true).commit();
        deliver("block");
        assertTrue(prefs().getBoolean("block", false));

        // With tra set, a "start" message is expected to set tatabo3 to 1.
        talabaklocation.tra = true;
        deliver("start");
        assertEquals(1, talabaklocation.tatabo3);
    }

    @Test
    public void newTokenIsReceivedWithoutWritingAnything() {
        Robolectric.buildService(MyAndroidFirebaseInstanceIdService.class).create().get().onNewToken("token");
        // An empty map shows onNewToken wrote nothing to this preferences file.
        assertTrue(prefs().getAll().isEmpty());
    }
}
