/*
 * Subscriber for paginated item loads that handles only failures. Each error is wrapped in a
 * RuntimeException whose message is the error's class name plus "during pagination", with the
 * original kept as the cause, and is reported as a warning.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;
import flipboard.toolbox.Format;
import flipboard.toolbox.lifecycle.ResponseSubscriber;
import flipboard.util.FlipboardUtil;

import java.util.List;

final class SectionFragment$21 extends ResponseSubscriber<List<FeedItem>> {
    final SectionFragment fragment;

    SectionFragment$21(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void onError(Throwable e) {
        FlipboardUtil.reportError(new RuntimeException(Format.format("%s during pagination", e.getClass().getSimpleName()), e), FlipboardUtil.ErrorSeverity.WARNING, null);
    }

}
