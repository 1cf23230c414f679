package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;

import flipboard.gui.FlipCompletionListener;
import flipboard.gui.MagazineFlipper;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * Flips the address shared to the app ({@link Intent#EXTRA_TEXT}) into one of the user's
 * magazines, then closes. "extra_section_id" is the section it was seen in and
 * "flipboard.extra.navigating.from" where the share came from.
 */
public class ShareActivity extends FlipboardActivity implements FlipCompletionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String url = intent.getStringExtra(Intent.EXTRA_TEXT);
        // With no shared text there is nothing to flip, so the screen closes at once.
        if (url == null) {
            finish();
            return;
        }
        // The shared address becomes a new "post" item; its section and partner ids come from
        // their own extras and may be null.
        FeedItem item = new FeedItem("post");
        item.sourceURL = url;
        item.sectionID = intent.getStringExtra("flipboard.extra.magazine.share.item.section.id");
        item.partnerID = intent.getStringExtra("flipboard.extra.magazine.share.item.partner.id");
        String sectionId = intent.getStringExtra("extra_section_id");
        // Without "extra_section_id", or with an unknown id, the flipper gets a null section.
        Section section = sectionId != null ? flipboardManager.user.getSection(sectionId) : null;
        MagazineFlipper flipper = new MagazineFlipper(this, section, item,
                intent.getStringExtra("flipboard.extra.navigating.from"), this);
        setContentView(flipper.flipView);
    }

    /**
     * The screen closes as soon as the flipper reports the flip done.
     */
    @Override
    public void onFlipFinished() {
        finish();
    }

    @Override
    public String getPageName() {
        return "share";
    }
}
