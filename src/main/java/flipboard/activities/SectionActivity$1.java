package flipboard.activities;

import android.content.Intent;
import android.view.View;

import flipboard.model.GiftOfFlipboardObject;

/**
 * Create-account tap on the first-launch bottom bar: opens the topic picker without its cover,
 * carrying the gift extra (may be null), and records the tap for the exit usage event.
 */
final class SectionActivity$1 implements View.OnClickListener {
    final SectionActivity activity;
    final String giftExtra;

    SectionActivity$1(SectionActivity activity, String extra) {
        this.activity = activity;
        this.giftExtra = extra;
    }

    @Override
    public final void onClick(View view) {
        Intent topicPickerIntent = new Intent(this.activity, FirstLaunchTopicPickerActivity.class);
        topicPickerIntent.putExtra("extra_hide_cover", true);
        topicPickerIntent.putExtra("extra_force_new_topic_picker", true);
        topicPickerIntent.putExtra(GiftOfFlipboardObject.EXTRA_GIFT_OF_FLIPBOARD, this.giftExtra);
        this.activity.startActivity(topicPickerIntent);
        // Set after starting the activity so onPause of this activity reports success.
        this.activity.createAccountTapped = true;
    }
}
