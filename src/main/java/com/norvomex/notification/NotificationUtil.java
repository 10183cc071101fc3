/*
 * Builds and shows the notification, and checks or opens the settings of the single channel it
 * posts to. createNotification makes sure the channel exists and wraps the app's launch intent so
 * a tap opens the app. isChanelClosed and openChannel look up the same CHANNEL_ID, so changing
 * that id moves all three onto a different channel.
 */
package com.norvomex.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.norvomex.sdk.common.R;

public class NotificationUtil {
    private static final String CHANNEL_ID = "test";
    private static final String CHANNEL_NAME = "test";

    public static void createNotification(Context context, String title, String subtitle, String action, boolean autoClose) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Recreating an existing channel does not change the
        // importance the user has set for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        // 作用是点击通知时启动指定的组件
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // 参数1：上下文
        // 参数2：请求码，可以通过PendingIntent取消
        // 参数3：点击通知时启动的组件（Intent）
        // 参数4：启动模式，多次请求则取消旧的再重新创建
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(title) // 设置通知标题
                .setContentText(subtitle)// 设置通知内容
                .setWhen(System.currentTimeMillis())//设置通知时间
                .setSmallIcon(R.mipmap.img_info)     //设置通知小图标
                .setAutoCancel(autoClose)
                .setContentIntent(pendingIntent)   //点击执行操作
                .build();
        // With the fixed id 1, a second notification replaces the one still shown instead of
        // adding another beside it.
        notificationManager.notify(1, notification);
    }

    public static boolean isChanelClosed(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean isClosed = false;
        // Below API 26 there are no channels, so the result stays false. A channel that was never
        // created also counts as open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = notificationManager.getNotificationChannel(CHANNEL_ID);
            isClosed = channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE;
        }
        return isClosed;
    }

    /**
     * Opens the system settings screen for this app's channel.
     */
    public static void openChannel(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, CHANNEL_ID);//这里的id即为该通知渠道的id
            // Any exception from starting the activity is swallowed, so the call then does
            // nothing.
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }
}
