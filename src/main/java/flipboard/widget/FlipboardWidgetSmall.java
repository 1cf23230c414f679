/*
 * Supplies the small home-screen widget's three layouts to the FlipboardWidget base class: the
 * story view, the loading view and the sample view, each built as RemoteViews from the app's own
 * package.
 */
package flipboard.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import flipboard.app.R;

/**
 * The small home-screen widget: one story with its image and title.
 */
public class FlipboardWidgetSmall extends FlipboardWidget {

    @Override
    RemoteViews createItemViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Unlike the medium widget, the size the widget is placed at is not checked here, so the
        // story layout is the same at every size.
        return new RemoteViews(context.getPackageName(), R.layout.widget_small);
    }

    @Override
    RemoteViews createLoadingLayout(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        return new RemoteViews(context.getPackageName(), R.layout.widget_loading);
    }

    @Override
    RemoteViews createSampleLayout(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        return new RemoteViews(context.getPackageName(), R.layout.widget_sample);
    }
}
