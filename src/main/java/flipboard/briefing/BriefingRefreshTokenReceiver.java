package flipboard.briefing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import flipboard.service.FlipboardManager;

/**
 * Refreshes the briefing token with no callback whenever the broadcast arrives.
 */
public class BriefingRefreshTokenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        FlipboardManager.instance.refreshBriefingToken(null);
    }
}
