/*
 * Turns Firebase data messages about an order into a local notification. onMessageReceived reads
 * the delevary field from the data payload and passes it to notifyStatus through a field.
 * notifyStatus updates static state in talabaklocation, picks a title and body, and changes stored
 * flags for the status. It then posts a notification that opens Launcher. After a cancel or end
 * status, fini clears the stored order data.
 */
package belsavo.pages.storefood;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "deaaaa";
    NotificationManager mNotificationManager;
    /**
     * Kept between messages: when no status branch matches, or delev is false, the notification
     * reuses the previous title and body, or null ones on the first message.
     */
    String title;
    String body;
    Context mcontext;
            Application context;
    String delevary;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // The data map becomes a JSON object; a message without a delevary key throws at
        // getString, the exception is printed and no notification is posted.
        JSONObject json = new JSONObject(remoteMessage.getData());
        try {
            delevary=json.getString("delevary");
           notifyStatus();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void notifyStatus() {
        // When talabaklocation.tra is set, both start and wait set tatabo3 to 1; other statuses
        // leave it unchanged, whatever delev holds.
        if(talabaklocation.tra){
            if(delevary.equals("start")){
                talabaklocation.tatabo3=1;
            }else if(delevary.equals("wait")){
                talabaklocation.tatabo3=1;
            }
        }
        Intent notificationIntent = new Intent(this, Launcher.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent be sent only once, and FLAG_ACTIVITY_CLEAR_TOP
        // closes activities above an existing Launcher instead of stacking a new one.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true here, whereas Launcher defaults to false, so a device that never stored
        // delev still gets status text.
        boolean delev=prefs.getBoolean("delev",true);
        SharedPreferences.Editor editor=prefs.edit();
        if(delev){
                if (delevary.equals("cancel")) {
                    title = "مع الأسف تم رفض طلبك";
                    body = "يسعدنا في أي وقت تلقي طلبك مرة اخرى";
                    // Cancel and end both clear the stored order through fini, whose own editor is
                    // applied before this method's editor.
                    fini();
                } else if (delevary.equals("ok")) {
                    title = "تم تسجيل طلبك";
                    body = "طلبك قيد التحضير";
                } else if (delevary.equals("start")) {
                    title = "رسالة من طلبك";
                    body = "طلبك على الطريق";
                } else if (delevary.equals("wait")) {
                    title = "طلبك وصل";
                    body = "طلبك بانتظارك - وصل السائق";
                } else if (delevary.equals("end")) {
                    title = "تم تسليم طلبك";
                    body = "شكرا لثقتك بنا يسعدنا في أي وقت تلقي طلبك مرة اخرى";
                    fini();
                }else if(delevary.equals("block")){
                    // The block flag is written through this method's editor and takes effect at
                    // the apply below. fini is not called, so fatura_id stays stored for the
                    // Launcher block screen to show.
                    editor.putBoolean("block",true);
                    title = "تم حظرك من استخدام طلبك";
                    body = "لم تستلم طلبك";
                }

        }
        editor.apply();
        Uri soundUri = Uri.parse("android.resource://"
                + getApplicationContext().getPackageName() + "/" + R.raw.alert);
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),R.mipmap.ic_launchers);
        mNotificationManager = (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);
        NotificationManager NM = (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and up, sound, lights and vibration belong to the channel. Creating it
            // again with the same id is allowed, but the system keeps the sound and importance the
            // channel first received.
            NotificationChannel notificationChannel = new NotificationChannel("my_channel_id_01", "My Notifications", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("Channel description");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.WHITE);
            // Starts at once, vibrates for 1000 ms, pauses for 500 ms, then vibrates for another
            // 1000 ms.
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(true);
            notificationChannel.setSound(soundUri,new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build());
            NM.createNotificationChannel(notificationChannel);
        }
        // The channel id is passed on all versions; before API 26 it is ignored and the builder's
        // sound and defaults apply instead.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,"my_channel_id_01");
        builder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker("Hearty365")
                .setLargeIcon(bitmap)
                .setSound(soundUri)
                .setContentTitle(title)
                .setContentText(body)
                .setContentInfo("عرض")
                .setContentIntent(contentIntent);

        // Uses the fixed id 1, so each status replaces the previous notification instead of adding
        // another.
        NM.notify(1, builder.build());


    }

    /**
     * The order value is a comma-separated list of preference keys, and each key is removed:
     * "12,15" removes keys 12 and 15. Then the list itself, the store keys, Subtutals, latlngs and
     * fatura_id are removed. talabak is reset to 0 and delev to false, so Launcher goes to city on
     * its next start.
     */
    public void fini(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor prefEditor=prefs.edit();
        String order=prefs.getString("order",null);
        if(order!=null) {
            String[] o = order.split(",");
            for (int i = 0; i < o.length; i++) {
                prefEditor.remove(o[i]);
            }
        }
        prefEditor.remove("order");
        prefEditor.putInt("talabak",0);
        prefEditor.remove("store_id");
        prefEditor.remove("store_title");
        prefEditor.remove("store_image");
        prefEditor.remove("Subtutals");
        prefEditor.remove("latlngs");
        prefEditor.remove("fatura_id");
        prefEditor.putBoolean("delev",false);
        prefEditor.apply();
    }


}
