/*
 * After the local image upload, stores the remote URL on the flipper, clears needsUpload and calls
 * startFlip again, which then takes the path that needs no upload.
 */
package flipboard.gui;

import flipboard.toolbox.lifecycle.ResponseSubscriber;

final class ImageUrlSubscriber extends ResponseSubscriber<String> {
    final MagazineFlipper owner;

    ImageUrlSubscriber(MagazineFlipper owner) {
        this.owner = owner;
    }

    @Override
    public void onNext(String uploadedImageUrl) {
        owner.sourceUrl = uploadedImageUrl;
        owner.needsUpload = false;
        owner.startFlip();
    }
}
