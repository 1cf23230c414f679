/*
 * A ListView that owns a RowAdapter, made in every constructor, and fills it through setItems.
 * setAccount adds, relabels or removes one head row above the adapter's rows, and that row can't
 * be chosen. The adapter keeps its own copy of the items and draws each one as a padded
 * FLTextView. Type 1 rows and disabled rows can't be tapped.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemHeader;
import flipboard.model.FeedItem;
import flipboard.model.SectionListItem;
import flipboard.service.Account;
import flipboard.toolbox.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of content rows (a service's sections, folders, headers, items), headed by the signed-in
 * account when one is set. Positions given to item clicks count the head row, so
 * {@code getItemAtPosition} gives the row's item.
 */
public class EditableListView extends ListView {
    /**
     * Set once in the constructor; rows change through setItems, which refills this adapter.
     */
    private final RowAdapter adapter;
    /**
     * The head row, null while no account is shown; it is kept so it can be relabelled or removed.
     */
    private FLTextView accountView;

    public EditableListView(Context context) {
        super(context);
        adapter = new RowAdapter(context);
        setAdapter(adapter);
    }

    public EditableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new RowAdapter(context);
        setAdapter(adapter);
    }

    public EditableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        adapter = new RowAdapter(context);
        setAdapter(adapter);
    }

    /**
     * Shows the account's name above the rows, with the count beside it when above 0; null takes
     * it away.
     */
    public void setAccount(Account account, int count) {
        if (account == null) {
            if (accountView != null) {
                removeHeaderView(accountView);
                // Cleared so that a later account adds a new head row rather than relabelling the
                // removed one.
                accountView = null;
            }
            return;
        }
        if (accountView == null) {
            accountView = new FLTextView(getContext());
            int padding = ViewUtils.dpToPx(16, getContext());
            accountView.setPadding(padding, padding, padding, padding);
            // Null data and false selectable: the row shows the name but can't be chosen or
            // clicked as an item.
            addHeaderView(accountView, null, false);
        }
        String name = account.getName();
        // For example, a count of 3 gives "name (3)", and a count of 0 or less gives just the
        // name.
        accountView.setText(count > 0 ? name + " (" + count + ")" : name);
    }

    public void setItems(List<ContentDrawerListItem> items) {
        adapter.setItems(items);
    }

    /**
     * The rows of an {@link EditableListView}: a title each, headers in bold; disabled rows can't be
     * tapped.
     */
    static final class RowAdapter extends BaseAdapter {
        private final Context context;
        private final List<ContentDrawerListItem> items = new ArrayList<>();

        RowAdapter(Context context) {
            this.context = context;
        }

        void setItems(List<ContentDrawerListItem> newItems) {
            // The rows are copied into the adapter's own list, so later changes to the caller's
            // list don't show until setItems is called again; null leaves the list empty.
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
            // Ids are positions, so they shift whenever setItems changes the rows.
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            ContentDrawerListItem item = items.get(position);
            // Type 1 rows, which getView draws in bold, are never enabled, and neither is any row
            // whose item reports itself disabled.
            return item.getItemType() != 1 && !item.isDisabled();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when it is an FLTextView. Padding, typeface and text are
            // all set again on each bind, so nothing, such as bold from a type 1 row, carries over
            // from the row it showed last.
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
            // Any other kind of item falls back to its string form, which is "null" for a null
            // item.
            return String.valueOf(item);
        }
    }
}
