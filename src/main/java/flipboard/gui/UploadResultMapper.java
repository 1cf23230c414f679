/*
 * Used in flatMap to turn each PendingImage into the observable from FlapService.uploadImage,
 * which emits the uploaded image URL string.
 */
package flipboard.gui;

import flipboard.service.FlapService;
import flipboard.util.PendingImage;
import rx.functions.Func1;

final class UploadResultMapper implements Func1 {
    final MagazineFlipper owner;

    UploadResultMapper(MagazineFlipper owner) {
        this.owner = owner;
    }

    @Override
    public Object call(Object o) {
        return FlapService.uploadImage((PendingImage) o);
    }
}
