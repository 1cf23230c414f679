// Stand-in for the bottom-sheet library (com.flipboard.bottomsheet.commons.MenuSheetView),
// written from its callers in this app: a sheet view listing the items of a menu.
package com.flipboard.bottomsheet.commons;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import flipboard.bottomsheet.ui.BottomSheetLayoutIds;
import flipboard.bottomsheet.ui.BottomSheetViewIds;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the visible items of its menu, each with icon and title, under an optional title; a
 * separator parts items of different groups and a sub-menu shows as a subheader over its items.
 * Fill or change the menu (getMenu(), or inflate into {@link #menu}), then call updateMenu() to
 * show the change. A tap on an item goes to the OnMenuItemClickListener.
 */
public class MenuSheetView extends FrameLayout {
    /**
     * Told when an item of the sheet is tapped; returns whether it handled the item.
     */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    private static final int ROW_ITEM = 0;
    private static final int ROW_SEPARATOR = 1;
    private static final int ROW_SUBHEADER = 2;

    /** The menu whose items the sheet shows. */
    public final Menu menu;
    private final OnMenuItemClickListener listener;
    private final List<MenuItem> rows = new ArrayList<>();
    private final List<Integer> rowTypes = new ArrayList<>();
    private final Adapter adapter = new Adapter();

    public MenuSheetView(Context context, MenuType menuType, OnMenuItemClickListener listener) {
        this(context, menuType, null, listener);
    }

    /**
     * menuType is never read here, so this stub always builds a list. The library also lays the
     * items out as a grid for MenuType.GRID.
     */
    public MenuSheetView(Context context, MenuType menuType, CharSequence title, OnMenuItemClickListener listener) {
        super(context);
        this.listener = listener;
        this.menu = new PopupMenu(context, this).getMenu();
        LayoutInflater.from(context).inflate(BottomSheetLayoutIds.list_sheet_view, this, true);
        TextView titleView = (TextView) findViewById(BottomSheetViewIds.title);
        if (title != null) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        AbsListView list = (AbsListView) findViewById(BottomSheetViewIds.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (rowTypes.get(position) == ROW_ITEM && MenuSheetView.this.listener != null) {
                    MenuSheetView.this.listener.onMenuItemClick(rows.get(position));
                }
            }
        });
    }

    public Menu getMenu() {
        return menu;
    }

    /**
     * Shows the menu's visible items as they are now.
     */
    public void updateMenu() {
        rows.clear();
        rowTypes.clear();
        addItems(menu);
        adapter.notifyDataSetChanged();
    }

    private void addItems(Menu source) {
        int lastGroup = 0;
        for (int i = 0; i < source.size(); i++) {
            MenuItem item = source.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            if (!rows.isEmpty() && item.getGroupId() != lastGroup) {
                add(null, ROW_SEPARATOR);
            }
            lastGroup = item.getGroupId();
            if (item.hasSubMenu()) {
                add(item, ROW_SUBHEADER);
                addItems(item.getSubMenu());
            } else {
                add(item, ROW_ITEM);
            }
        }
    }

    private void add(MenuItem item, int type) {
        rows.add(item);
        rowTypes.add(type);
    }

    private final class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            return rowTypes.get(position);
        }

        @Override
        public boolean isEnabled(int position) {
            return rowTypes.get(position) == ROW_ITEM && rows.get(position).isEnabled();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = rowTypes.get(position);
            if (convertView == null) {
                int layout = type == ROW_ITEM ? BottomSheetLayoutIds.sheet_list_item
                        : type == ROW_SEPARATOR ? BottomSheetLayoutIds.sheet_list_item_separator
                        : BottomSheetLayoutIds.sheet_list_item_subheader;
                convertView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            }
            MenuItem item = rows.get(position);
            if (item != null) {
                TextView label = (TextView) convertView.findViewById(BottomSheetViewIds.label);
                label.setText(item.getTitle());
                ImageView icon = (ImageView) convertView.findViewById(BottomSheetViewIds.icon);
                if (icon != null) {
                    icon.setImageDrawable(item.getIcon());
                    icon.setVisibility(item.getIcon() != null ? View.VISIBLE : View.GONE);
                }
            }
            return convertView;
        }
    }

    /**
     * How a MenuSheetView lays out its items.
     */
    public enum MenuType {
        /** One item per row, with its icon and title. */
        LIST
    }
}
