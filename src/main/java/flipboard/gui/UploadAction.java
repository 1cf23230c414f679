/*
 * On subscribe, resolves the stored source with CoverPromotionService.getFilePath, signals
 * onStart, then requests an upload URL from the flap service. UploadCallback later emits a
 * PendingImage that pairs the upload URL with that path, or emits an error.
 */
package flipboard.gui;

import flipboard.service.FlipboardManager;

import flipboard.util.CoverPromotionService;
import rx.Observable;
import rx.Subscriber;

final class UploadAction implements Observable.OnSubscribe {
    final MagazineFlipper owner;
    final String url;

    UploadAction(MagazineFlipper owner, String sourceUrl) {
        this.owner = owner;
        this.url = sourceUrl;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void call(Object o) {
        Subscriber subscriber = (Subscriber) o;
        String url = CoverPromotionService.getFilePath(owner.activity, this.url);
        FlipboardManager manager = FlipboardManager.instance;
        subscriber.onStart();
        manager.getFlap().requestImageUploadUrl(new UploadCallback(this, subscriber, url));
    }
}
