package flipboard.gui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemHeader;
import flipboard.model.FeedItem;
import flipboard.model.SectionListItem;
import flipboard.toolbox.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of an {@link EditableListView}: a title each, headers in bold; disabled rows can't be
 * tapped.
 */
final class EditableListView$1 extends BaseAdapter {
    private final Context context;
    private final List<ContentDrawerListItem> items = new ArrayList<>();

    EditableListView$1(Context context) {
        this.context = context;
    }

    void setItems(List<ContentDrawerListItem> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ContentDrawerListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        ContentDrawerListItem item = items.get(position);
        return item.getItemType() != 1 && !item.isDisabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FLTextView view = convertView instanceof FLTextView ? (FLTextView) convertView : new FLTextView(context);
        int padding = ViewUtils.dpToPx(16, context);
        view.setPadding(padding, padding, padding, padding);
        ContentDrawerListItem item = items.get(position);
        view.setTypeface(null, item.getItemType() == 1 ? Typeface.BOLD : Typeface.NORMAL);
        view.setText(title(item));
        return view;
    }

    private static String title(ContentDrawerListItem item) {
        if (item instanceof SectionListItem) {
            return ((SectionListItem) item).title;
        } else if (item instanceof ContentDrawerListItemHeader) {
            return ((ContentDrawerListItemHeader) item).title;
        } else if (item instanceof FeedItem) {
            return ((FeedItem) item).getStrippedTitle();
        }
        return String.valueOf(item);
    }
}
