package flipboard.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import flipboard.app.R;

/**
 * The medium home-screen widget: one story with image, title, author and sharer; placed at the
 * large size it also lists the cover stories' authors.
 */
public class FlipboardWidgetMedium extends FlipboardWidget {

    @Override
    RemoteViews createItemViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The large size is served by this class with its own layout, the one that also lists the
        // cover stories' authors.
        boolean large = getWidgetSize(appWidgetManager, appWidgetId) == FlipboardWidget.FLWidgetSize.Large;
        return new RemoteViews(context.getPackageName(), large ? R.layout.widget_large : R.layout.widget_medium);
    }

    @Override
    RemoteViews createLoadingLayout(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Loading and sample layouts do not depend on the widget's size.
        return new RemoteViews(context.getPackageName(), R.layout.widget_loading);
    }

    @Override
    RemoteViews createSampleLayout(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        return new RemoteViews(context.getPackageName(), R.layout.widget_sample);
    }
}
