package flipboard.gui.recyclerutil;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * A list adapter whose content rows are followed by one footer row. Subclasses give the content
 * with the getContent / onCreateContent / onBindContent methods, in content positions, and make
 * the footer's holder.
 */
public abstract class FooterRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /** The view type of the footer, apart from any content type. */
    public static final int FOOTER_VIEW_TYPE = Integer.MIN_VALUE;

    public abstract int getContentItemCount();

    public abstract int getContentItemViewType(int position);

    public abstract VH onCreateContentViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindContentViewHolder(VH holder, int position);

    public abstract VH onCreateFooterViewHolder(ViewGroup parent);

    /**
     * Called when the footer comes into view; it shows nothing that changes by default.
     */
    public void onBindFooterViewHolder(VH holder) {
    }

    @Override
    public final int getItemCount() {
        // The footer row is always there, so an empty content list still has one row.
        return getContentItemCount() + 1;
    }

    @Override
    public final int getItemViewType(int position) {
        // The footer is the position just past the content: with 5 content rows it is position 5.
        // Content positions pass through unchanged.
        return position == getContentItemCount() ? FOOTER_VIEW_TYPE : getContentItemViewType(position);
    }

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Content view types must differ from FOOTER_VIEW_TYPE, or content rows would get footer
        // holders.
        return viewType == FOOTER_VIEW_TYPE ? onCreateFooterViewHolder(parent) : onCreateContentViewHolder(parent, viewType);
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        if (position == getContentItemCount()) {
            onBindFooterViewHolder(holder);
        } else {
            onBindContentViewHolder(holder, position);
        }
    }
}
