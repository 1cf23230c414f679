/*
 * Adapts a list of magazines into grid tiles and turns taps into selection changes. The component
 * registers itself as both adapter and click listener of the grid it is given. setMagazines loads
 * the data, getView builds or reuses one tile per position, and onItemClick flips the tapped
 * magazine's isSelected flag, redraws the grid and then calls the listener. The selection state
 * lives on the Magazine objects themselves, not in this class.
 */
package flipboard.gui.section.component;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.FLDynamicGridView;
import flipboard.gui.FLImageView;
import flipboard.model.Magazine;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows magazines as tiles (cover and title) in a grid and lets the reader select them: a tap
 * toggles the magazine's isSelected flag, then tells the listener (toggleSelection, then
 * onSelectionUpdated). With single selection, selecting one clears the others.
 */
public final class MagazineGridComponent extends BaseAdapter implements AdapterView.OnItemClickListener {
    public MagazinePickerListener listener;
    final FLDynamicGridView gridView;
    /**
     * Holds the same Magazine objects the caller passed, so isSelected changes made here are seen
     * by the caller too.
     */
    private final List<Magazine> magazines = new ArrayList<>();
    private boolean multipleSelection;
    private boolean showTitles;

    public MagazineGridComponent(FLDynamicGridView gridView) {
        this.gridView = gridView;
        gridView.setAdapter(this);
        gridView.setOnItemClickListener(this);
    }

    public void setMagazines(List<Magazine> magazines, boolean multipleSelection, boolean showTitles) {
        this.magazines.clear();
        // A null list leaves the grid empty rather than failing.
        if (magazines != null) {
            this.magazines.addAll(magazines);
        }
        this.multipleSelection = multipleSelection;
        this.showTitles = showTitles;
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Magazine magazine = magazines.get(position);
        boolean select = !magazine.isSelected;
        // In single-selection mode every flag is cleared first, the tapped one included, and then
        // only the tapped one is set. Deselecting skips the clearing and just unsets the tapped
        // magazine.
        if (select && !multipleSelection) {
            for (Magazine other : magazines) {
                other.isSelected = false;
            }
        }
        magazine.isSelected = select;
        notifyDataSetChanged();
        // The listener runs after the grid is told to redraw, and it receives toggleSelection
        // before onSelectionUpdated.
        if (listener != null) {
            listener.toggleSelection(magazine);
            listener.onSelectionUpdated();
        }
    }

    @Override
    public int getCount() {
        return magazines.size();
    }

    @Override
    public Magazine getItem(int position) {
        return magazines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        LinearLayout tile = (LinearLayout) convertView;
        if (tile == null) {
            tile = new LinearLayout(context);
            tile.setOrientation(LinearLayout.VERTICAL);
            int space = context.getResources().getDimensionPixelSize(R.dimen.item_space_mini);
            tile.setPadding(space, space, space, space);
            FLImageView cover = new FLImageView(context);
            // The cover's height is the column width less both paddings: 200 px columns with 8 px
            // space give 184 px. Before the grid knows its column width, the cover wraps its
            // content. This size is set only when a tile is first built, not when one is reused.
            int size = gridView.getColumnWidth() > 0 ? gridView.getColumnWidth() - 2 * space : LinearLayout.LayoutParams.WRAP_CONTENT;
            tile.addView(cover, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size));
            tile.addView(new TextView(context));
        }
        Magazine magazine = magazines.get(position);
        ((FLImageView) tile.getChildAt(0)).setImage(magazine.image);
        TextView title = (TextView) tile.getChildAt(1);
        title.setText(magazine.title);
        title.setVisibility(showTitles ? View.VISIBLE : View.GONE);
        tile.setBackgroundColor(magazine.isSelected ? Color.LTGRAY : Color.TRANSPARENT);
        return tile;
    }
}
