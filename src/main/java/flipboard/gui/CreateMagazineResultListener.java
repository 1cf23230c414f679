/*
 * Handles the result of the create-magazine activity. On an OK result with data, it searches the
 * user's magazines for one whose remote id equals the created-magazine id extra, flips the item
 * into it, then reports completion.
 */
package flipboard.gui;

import android.app.Activity;
import android.content.Intent;

import flipboard.activities.ActivityResultListener;
import flipboard.model.Magazine;
import flipboard.service.FlipboardManager;

final class CreateMagazineResultListener implements ActivityResultListener {
    final MagazineFlipper owner;

    CreateMagazineResultListener(MagazineFlipper owner) {
        this.owner = owner;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            for (Magazine magazine : FlipboardManager.instance.user.getAllMagazines()) {
                // The extra is read on each pass and the loop stops at the first match, so an
                // absent or unmatched id flips nothing and never calls flipCallback.
                if (magazine.remoteid.equals(data.getStringExtra("extra_created_magazine_id"))) {
                    owner.submitFlip(magazine);
                    owner.flipCallback.onFlipFinished();
                    break;
                }
            }
        }
    }
}
