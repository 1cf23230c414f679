package flipboard.widget;

import java.util.List;

import rx.functions.Action1;

final class FlipboardWidgetManager$3 implements Action1 {
    final FlipboardWidgetManager manager;

    FlipboardWidgetManager$3(FlipboardWidgetManager manager) {
        this.manager = manager;
    }

    @Override
    public final void call(Object result) {
        // An empty list starts a fetch, and its END_UPDATE leads onEvent to rebuild and refresh. A
        // non-empty list is used right away.
        if (((List) result).isEmpty()) {
            this.manager.section.fetch(false, null, null);
        } else {
            this.manager.rebuildItems(this.manager.section);
            this.manager.refreshWidgets();
        }
    }
}
