package flipboard.widget;

import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$SectionsAndAccountMessage;
import flipboard.toolbox.Observer;

final class FlipboardWidgetManager$1 implements Observer {
    final FlipboardWidgetManager manager;

    FlipboardWidgetManager$1(FlipboardWidgetManager manager) {
        this.manager = manager;
    }

    @Override
    public final void update(Object first, Object second, Object third) {
        // On RESET_SECTIONS the observer moves from the old cover-stories section to the new
        // user's section. Without this, updates from the old user's section would keep arriving.
        if ((FlipboardManager$SectionsAndAccountMessage) second == FlipboardManager$SectionsAndAccountMessage.RESET_SECTIONS) {
            this.manager.section.removeObserver(this.manager);
            this.manager.section = FlipboardManager.instance.user.coverStories;
            this.manager.section.addObserver(this.manager);
            FlipboardWidgetManager.log.debug("switch user/section: %s", this.manager.section);
            // Widgets are not refreshed here, so they keep their old content until the next
            // update.
            this.manager.rebuildItems(this.manager.section);
            this.manager.resetAlarm();
        }
    }
}
