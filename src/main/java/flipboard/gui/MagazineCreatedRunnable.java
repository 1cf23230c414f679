/*
 * Flips the item into a newly created magazine; it is posted to the main thread after the create
 * request succeeds.
 */
package flipboard.gui;

import flipboard.model.Magazine;

final class MagazineCreatedRunnable implements Runnable {
    final MagazineCreateCallback parent;
    final Magazine magazine;

    MagazineCreatedRunnable(MagazineCreateCallback parent, Magazine magazine) {
        this.parent = parent;
        this.magazine = magazine;
    }

    @Override
    public void run() {
        parent.owner.submitFlip(magazine);
    }
}
