package flipboard.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import flipboard.io.NetworkManager;
import flipboard.service.FlipboardManager;
import flipboard.service.SectionFetcher;
import flipboard.service.User;

public class FlipboardWidgetManager$AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        FlipboardWidgetManager.log.debug("FlipboardWidgetManager.onReceive: %s", intent);
        FlipboardWidgetManager instance = FlipboardWidgetManager.getInstance();
        String action = intent.getAction();

        long minute = instance.getUpdateInterval();
        // The widget count is read from AppWidgetManager only while it is still unknown.
        if (instance.widgetCount == -1) {
            instance.countWidgets();
        }

        boolean result;
        boolean valid;
        // Nothing is done, including rescheduling, unless periodic updates are enabled and at
        // least one widget exists.
        if (minute > 0 && instance.widgetCount > 0) {
            result = true;
        } else {
            result = false;
        }

        if (result && !TextUtils.isEmpty(action)) {
            if ("android.intent.action.BOOT_COMPLETED".equals(action)) {
                long now = System.currentTimeMillis();
                // With no stored time, the elapsed time is 0, so the boot case reschedules and
                // does not refresh.
                now = now - instance.prefs.getLong("pref_key_last_widget_alarm_update", now);
                // After boot, the alarm fires for the remaining time. For example, with an
                // interval of 900000 ms and 300000 ms elapsed, it is scheduled 600000 ms ahead.
                if (now < minute) {
                    valid = false;
                    minute = minute - now;
                } else {
                    valid = true;
                }
            } else {
                valid = false;
            }
            if (valid || "widget_alarm_update".equals(action)) {
                instance.prefs.edit().putLong("pref_key_last_widget_alarm_update", System.currentTimeMillis()).apply();
                User user = FlipboardManager.instance.user;
                long currentTime = System.currentTimeMillis();
                // A refresh that happened within the last interval, from any cause, suppresses
                // this one. The alarm is still rescheduled below.
                if (currentTime - user.lastCoverStoriesRefresh < minute) {
                    User.log.info("not performing refresh cover stories: only %,d sec since last",
                            (currentTime - user.lastCoverStoriesRefresh) / 1000L);
                } else if (!NetworkManager.instance.isConnected()) {
                    User.log.warning("network not connected");
                } else if (!user.manager.isPaused() && !NetworkManager.instance.isNetworkRestricted()) {
                    SectionFetcher fetcher = user.manager.getFlap().createFetcher(user, false);
                    fetcher.addSection(user.coverStories, null, null);
                    fetcher.start();
                    user.onCoverStoriesRefreshStarted();
                }
                FlipboardWidgetManager.log.debug("updating cover stories: %s", intent);
            }

            // On the boot path, minute may have been reduced to the remaining time, which becomes
            // the first trigger delay.
            instance.scheduleAlarm(minute);
        }
    }
}
