/*
 * Ad manager observer registered by refreshAds. On AD_RECEIVED it logs the ad's minimum pages
 * before showing and posts insertAdPage to the main thread, which that method requires. Every
 * other message is ignored.
 */
package flipboard.activities;

import flipboard.model.Ad;
import flipboard.service.FLAdManager;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Observer;

final class DetailActivity$9 implements Observer {
    final DetailActivity activity;

    DetailActivity$9(DetailActivity _activity) {
        activity = _activity;
    }

    @Override
    public final void update(Object source, Object msg, Object arg) {
        FLAdManager.Message message = (FLAdManager.Message) msg;
        Ad ad = (Ad) arg;
        switch (message) {
            case AD_RECEIVED:
                FLAdManager.log.debug("AD_RECEIVED callback with offset %s", Integer.valueOf(ad.min_pages_before_shown));
                FlipboardManager.instance.postOnMainThread(new DetailActivity$9$1(this));
                break;
            default:
                break;
        }
    }
}
