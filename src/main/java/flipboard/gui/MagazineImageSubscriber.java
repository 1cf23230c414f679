/*
 * Receives the uploaded image URL during flipIntoMagazine. It stores the URL on the flipper,
 * clears needsUpload and calls flipIntoMagazine again with the same magazine, which then takes the
 * direct path.
 */
package flipboard.gui;

import flipboard.model.Magazine;
import flipboard.toolbox.lifecycle.ResponseSubscriber;

final class MagazineImageSubscriber extends ResponseSubscriber<String> {
    final MagazineFlipper owner;
    final Magazine magazine;

    MagazineImageSubscriber(MagazineFlipper owner, Magazine magazine) {
        this.owner = owner;
        this.magazine = magazine;
    }

    @Override
    public void onNext(String uploadedImageUrl) {
        owner.sourceUrl = uploadedImageUrl;
        owner.needsUpload = false;
        owner.flipIntoMagazine(magazine);
    }
}
