package flipboard.gui;

import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.service.Section;
import flipboard.util.AccountFlowLauncher;

/**
 * The "back to" button of a detail page opened from another app: opens the section the reader
 * came from.
 */
public final class SocialBarTablet$1 implements View.OnClickListener {
    final SocialBarTablet socialBar;
    final Section originSection;
    final String source;

    public SocialBarTablet$1(SocialBarTablet socialBar, Section originSection, String source) {
        this.socialBar = socialBar;
        this.originSection = originSection;
        this.source = source;
    }

    @Override
    public final void onClick(View view) {
        AccountFlowLauncher.openSection((FlipboardActivity) socialBar.getContext(), originSection, source);
    }
}
