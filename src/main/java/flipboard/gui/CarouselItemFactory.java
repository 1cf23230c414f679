/*
 * Contract for building a carousel page view for an item, reusing convertView, and for giving each
 * position's view type.
 */
package flipboard.gui;

import android.view.View;
import android.view.ViewGroup;

public interface CarouselItemFactory<T> {
    View getView(T item, int position, View convertView, ViewGroup parent);

    int getViewType(int position);
}
