package flipboard.app;

import android.app.Application;

/**
 * The application: keeps the one instance and creates the app's managers at start.
 */
public class FlipboardApplication extends Application {
    public static FlipboardApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
