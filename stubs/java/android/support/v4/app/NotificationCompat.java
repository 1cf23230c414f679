// Stand-in for the Android support library (android.support.v4.app.NotificationCompat), handing
// on to the framework's Notification.Builder and Notification.BigPictureStyle.
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

/**
 * Builds notifications through the framework. On systems that need a channel the notifications
 * go to one default channel, which is created on first use.
 */
public final class NotificationCompat {
    static final String DEFAULT_CHANNEL = "default";

    private NotificationCompat() {
    }

    /**
     * Collects the parts of a notification; every setter returns the builder.
     */
    public static class Builder {
        final Notification.Builder builder;

        public Builder(Context context) {
            // Unlike the support library, whose builder from a bare context carries no channel,
            // from API 26 this one posts to a default channel, made on first use.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager.getNotificationChannel(DEFAULT_CHANNEL) == null) {
                    manager.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL,
                            context.getApplicationInfo().loadLabel(context.getPackageManager()),
                            NotificationManager.IMPORTANCE_DEFAULT));
                }
                builder = new Notification.Builder(context, DEFAULT_CHANNEL);
            } else {
                builder = new Notification.Builder(context);
            }
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder addAction(int icon, CharSequence title, PendingIntent intent) {
            builder.addAction(icon, title, intent);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setColor(int argb) {
            builder.setColor(argb);
            return this;
        }

        public Builder setStyle(BigPictureStyle style) {
            builder.setStyle(style.style);
            return this;
        }

        public Notification build() {
            return builder.build();
        }
    }

    /**
     * Shows a large picture when the notification is expanded.
     */
    public static class BigPictureStyle {
        final Notification.BigPictureStyle style = new Notification.BigPictureStyle();

        public BigPictureStyle bigLargeIcon(Bitmap icon) {
            style.bigLargeIcon(icon);
            return this;
        }

        public BigPictureStyle bigPicture(Bitmap picture) {
            style.bigPicture(picture);
            return this;
        }
    }
}
