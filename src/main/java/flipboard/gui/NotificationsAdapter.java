/*
 * Serves the notifications list from a private copy of its items. Each item's getItemType is
 * mapped to one of four view types, and every row kind is built in code from scratch or rebuilt on
 * a recycled view. getView switches on that same mapping, so the casts in each branch rely on the
 * item type matching the class of the item. isEnabled uses the mapping too, keeping headers and
 * the loader row from being tapped.
 */
package flipboard.gui;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.activities.FlipboardActivity;
import flipboard.model.ConfigSection;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemHeader;
import flipboard.model.FeedItem;
import flipboard.toolbox.ViewUtils;
import flipboard.util.RelativeTimeFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the notifications list: group headers (type 1), notifications (feed items, with
 * the sender's avatar, the text and when it came), section entries such as "view all" (type 4)
 * and the row that loads more (type 12). A row's type is read from its item each time the list
 * asks for it, which is when the loader row starts its fetch.
 */
public class NotificationsAdapter extends BaseAdapter {
    /**
     * These must stay 0 to 3 with no gaps, because getViewTypeCount reports 4 and ListView
     * recycles views per type index.
     */
    static final int VIEW_HEADER = 0;
    static final int VIEW_NOTIFICATION = 1;
    static final int VIEW_SECTION = 2;
    static final int VIEW_LOADER = 3;

    final FlipboardActivity activity;
    /**
     * Filled only by setItems, which copies the list it is given, so later changes to the caller's
     * list don't reach the adapter.
     */
    private final List<ContentDrawerListItem> items = new ArrayList<>();

    public NotificationsAdapter(FlipboardActivity activity) {
        this.activity = activity;
    }

    /**
     * A null list empties the adapter. notifyDataSetChanged then redraws the rows.
     */
    public void setItems(List<ContentDrawerListItem> newItems) {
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
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Item type 1 becomes a header, 6 a notification and 12 the loader. Anything else, item
        // type 4 for example, falls to the default and becomes a section row.
        switch (items.get(position).getItemType()) {
            case 1:
                return VIEW_HEADER;
            case 6:
                return VIEW_NOTIFICATION;
            case 12:
                return VIEW_LOADER;
            default:
                return VIEW_SECTION;
        }
    }

    @Override
    public boolean isEnabled(int position) {
        int viewType = getItemViewType(position);
        // Headers and the loader row are never tappable. Other rows also follow the item's own
        // disabled flag.
        return viewType != VIEW_HEADER && viewType != VIEW_LOADER && !items.get(position).isDisabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContentDrawerListItem item = items.get(position);
        int padding = ViewUtils.dpToPx(16, activity);
        switch (getItemViewType(position)) {
            case VIEW_HEADER: {
                // ListView hands back only views of the same type, so a recycled view here is
                // always a header text view.
                TextView header = convertView != null ? (TextView) convertView : new FLTextView(activity);
                header.setPadding(padding, padding, padding, padding / 2);
                header.setTypeface(null, Typeface.BOLD);
                // An item of type 1 must be a ContentDrawerListItemHeader, or this cast throws.
                header.setText(((ContentDrawerListItemHeader) item).title);
                return header;
            }
            case VIEW_NOTIFICATION:
                // An item of type 6 must be a FeedItem, or this cast throws.
                return bindNotification((FeedItem) item, convertView, padding);
            case VIEW_LOADER: {
                // The loader row shows no item data, so a recycled one is returned as it is.
                if (convertView != null) {
                    return convertView;
                }
                LinearLayout loader = new LinearLayout(activity);
                loader.setGravity(Gravity.CENTER);
                loader.setPadding(padding, padding, padding, padding);
                loader.addView(new FLBusyView(activity));
                return loader;
            }
            default: {
                TextView row = convertView != null ? (TextView) convertView : new FLTextView(activity);
                row.setPadding(padding, padding, padding, padding);
                // For a section row that isn't a ConfigSection, the item's toString supplies the
                // text.
                row.setText(item instanceof ConfigSection ? ((ConfigSection) item).title : String.valueOf(item));
                return row;
            }
        }
    }

    /**
     * The row is built only when there is none to reuse: child 0 is the avatar and child 1 a
     * column of two text views. The binding below finds them by these indexes, so the build order
     * must not change.
     */
    private View bindNotification(FeedItem item, View convertView, int padding) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            // Half padding above and below keeps notification rows tighter than the header and
            // section rows.
            row.setPadding(padding, padding / 2, padding, padding / 2);
            int avatarSize = ViewUtils.dpToPx(40, activity);
            LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(avatarSize, avatarSize);
            avatarParams.rightMargin = padding / 2;
            row.addView(new FLImageView(activity), avatarParams);
            LinearLayout texts = new LinearLayout(activity);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.addView(new FLTextView(activity));
            texts.addView(new FLTextView(activity));
            // A width of 0 with weight 1 lets the text column take the row's width left over after
            // the 40dp avatar and its margin.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        FLImageView avatar = (FLImageView) row.getChildAt(0);
        avatar.setImage(item.authorImage);
        // The first text holds the message and the second the time since it was created.
        // dateCreated is multiplied by 1000L, from seconds to milliseconds, in long arithmetic so
        // the product can't overflow an int.
        LinearLayout texts = (LinearLayout) row.getChildAt(1);
        String text = item.getPlainText();
        // When the plain text is null or empty, the stripped title is shown instead.
        if (TextUtils.isEmpty(text)) {
            text = item.getStrippedTitle();
        }
        ((TextView) texts.getChildAt(0)).setText(text);
        ((TextView) texts.getChildAt(1)).setText(RelativeTimeFormat.format(activity, item.dateCreated * 1000L, false));
        return row;
    }
}
