package flipboard.widget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import flipboard.service.FlipboardManager;
import flipboard.util.Log;

/**
 * Started once per widget to render it. activeCount counts starts, and every start ends in exactly
 * one reportDone: on a null intent, on a failure to build the task, or in the finally block of
 * UpdateTask.run.
 */
public class FlipboardWidget$UpdateService extends Service {
    int activeCount;

    final void reportDone() {
        FlipboardWidget.log.debug("UpdateService.done, count=%d", Integer.valueOf(this.activeCount));
        FlipboardManager.instance.runInBackground("FlipboardWidget:UpdateService:done", new FlipboardWidget$UpdateService$2(this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        FlipboardWidget.log.debug("UpdateService.onBind: %s", new Object[]{intent});
        return null;
    }

    @Override
    public void onCreate() {
        FlipboardWidget.log.debug("UpdateService.onCreate 0x%x", new Object[]{Integer.valueOf(hashCode())});
    }

    @Override
    public void onDestroy() {
        FlipboardWidget.log.debug("UpdateService.onDestroy 0x%x", new Object[]{Integer.valueOf(hashCode())});
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (this) {
            activeCount++;
        }
        if (intent == null) {
            FlipboardWidget.log.info("onStartCommand got null intent");
            reportDone();
        } else {
            // A missing id reads as -1. A missing or unknown class name makes forName throw, which
            // is caught below.
            int id = intent.getIntExtra("id", -1);
            String className = intent.getStringExtra("widget");
            int item = intent.getIntExtra("item_selection", 0);
            try {
                FlipboardWidget widget = (FlipboardWidget) Class.forName(className).newInstance();
                FlipboardWidget.log.debug("UpdateService.onStartCommand, intent=%s, flags=%d, startId=%d, id=%d, count=%d, widget=%s", new Object[]{intent, Integer.valueOf(flags), Integer.valueOf(startId), Integer.valueOf(id), Integer.valueOf(activeCount), className});
                FlipboardManager.instance.runInBackground("FlipboardWidget:UpdateService:onStartCommand", new UpdateTask(this, widget, id, item));
            } catch (Throwable e) {
                Log.main.error("%-e", e);
                reportDone();
            }
        }
        // 1 is START_STICKY. The system may restart the service with a null intent, which the null
        // branch above handles.
        return 1;
    }
}
