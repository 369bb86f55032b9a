/*
 * Turns incoming Firebase data messages into system notifications that open MainActivity.
 * onMessageReceived loads a persisted counter and reads the payload keys, and only messages
 * carrying tipo reach sendNotification. That method forwards tipo, pedido and url as extras, posts
 * the notification and saves the next counter value.
 */
package br.com.tortevio.racco.modules.base;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import br.com.tortevio.racco.R;
import br.com.tortevio.racco.modules.main.MainActivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Counter shared by both methods: it is loaded in onMessageReceived, used as both notification
     * id and PendingIntent request code, then incremented and saved.
     */
    int notify_no;
    private SharedPreferences settings;
    public static final String TIPO = "tipo";
    public static final String PEDIDO = "pedido";
    public static final String URL = "url";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Must run before sendNotification, which takes its editor from settings.
        settings = getSharedPreferences(getString(R.string.sharedPrefs), MODE_PRIVATE);
        notify_no = settings.getInt("pushMandados", 0);

        String tipo = remoteMessage.getData().get(TIPO);
        String pedido = remoteMessage.getData().get(PEDIDO);
        String titulo = remoteMessage.getData().get("titulo");
        String mensagem = remoteMessage.getData().get("mensagem");
        String url = remoteMessage.getData().get(URL);

        // Messages without tipo are dropped; titulo and mensagem may still be null when tipo is
        // present.
        if (tipo != null) {
            sendNotification(titulo, mensagem, tipo, pedido, url);
        }

    }

    /**
     * Expects tipo to be non-null; pedido and url are optional.
     */
    private void sendNotification(String title, String messageBody, String tipo, String pedido, String url) {
        SharedPreferences.Editor editor = settings.edit();

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(TIPO, tipo);
        if (pedido != null) intent.putExtra(PEDIDO, pedido);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        if (url != null) {
            intent.putExtra(URL, url);
        }

        // If MainActivity is already in the task, the activities above it are closed instead of a
        // new copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A distinct request code per notification keeps each PendingIntent separate, so
        // FLAG_UPDATE_CURRENT does not overwrite an earlier notification's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notify_no,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setLargeIcon(bm)
                        .setSmallIcon(R.drawable.ic_notif)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notify_no, notificationBuilder.build());

        // With a stored counter of 4, this notification uses id 4 and 5 is saved, so the next
        // message gets a new id rather than replacing this one.
        notify_no = notify_no + 1;
        editor.putInt("pushMandados", notify_no);
        editor.commit();
    }

}
