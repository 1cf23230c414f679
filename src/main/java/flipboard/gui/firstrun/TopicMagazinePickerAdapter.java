/*
 * Feeds a footer-capable RecyclerView from the rows of the cloud's pickerList: view type 0 shows
 * up to four topic chips, type 1 a row of magazine tiles and type 2 an introduction header.
 * Binding records the id of each topic and magazine in the cloud's shown-id sets. Binding a row
 * five from the end, the last row or the footer posts a request to the picker list to load more
 * topics. Chip taps go through one shared listener that toggles the topic in the picker list,
 * notifies the cloud's selection listener and then updates the chip's selected look.
 */
package flipboard.gui.firstrun;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.recyclerutil.FooterRecyclerViewAdapter;
import flipboard.model.Magazine;
import flipboard.model.TopicInfo;

import java.util.List;

public final class TopicMagazinePickerAdapter extends FooterRecyclerViewAdapter<RecyclerView.ViewHolder> {
    /**
     * Owns the row list, the shown-id sets, itemSpace, the string pool and the listeners, and is
     * also the view that deferred loads are posted to.
     */
    final TopicMagazinePickerCloud cloud;

    TopicMagazinePickerAdapter(TopicMagazinePickerCloud topicMagazinePickerCloud) {
        this.cloud = topicMagazinePickerCloud;
    }

    @Override
    public final int getContentItemViewType(int position) {
        // Each row is cast to PickerRow, so every entry in the row list must implement it.
        return ((PickerRow) this.cloud.pickerList.getRows().get(position)).getViewType();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        // Only view types 0, 1 and 2 get a holder; any other type leaves this null.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 0) {
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_magazine_picker_list_item, parent, false);
            // All topic rows share the single clickListener, which finds its topic from the tag of
            // the chip that was tapped.
            viewHolder = new TopicMagazinePickerCloud.TopicRowViewHolder(cloud, rowView, clickListener);
        } else if (viewType == 1) {
            // The layout's root view must be a TopicPickerMagazineRow for this cast to hold.
            TopicPickerMagazineRow topicPickerMagazineRow = (TopicPickerMagazineRow) LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_picker_magazine_row, parent, false);
            viewHolder = new TopicMagazinePickerState(cloud, topicPickerMagazineRow);
        } else if (viewType == 2) {
            View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_picker_introduction_row, parent, false);
            viewHolder = new TopicMagazinePickerCloud.HeaderRowViewHolder(cloud, headerView);
        }
        return viewHolder;
    }

    @Override
    public final void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is worked out again from the position, so it matches the holder only if the
        // rows have not changed since the holder was created.
        int itemViewType = getContentItemViewType(position);
        if (itemViewType == 0) {
            TopicMagazinePickerCloud.TopicRowViewHolder topicRowViewHolder = (TopicMagazinePickerCloud.TopicRowViewHolder) holder;
            TopicSelectionState topicSelectionState = (TopicSelectionState) cloud.pickerList.getRows().get(position);
            // Holders are recycled, so all four chips are hidden first. A row with two topics then
            // shows chips 1 and 2 only, with no chips left over from an earlier row.
            topicRowViewHolder.topicTextView1.setVisibility(View.GONE);
            topicRowViewHolder.topicTextView2.setVisibility(View.GONE);
            topicRowViewHolder.topicTextView3.setVisibility(View.GONE);
            topicRowViewHolder.topicTextView4.setVisibility(View.GONE);
            List<TopicInfo> list = topicSelectionState.selectedTopics;
            int size = list.size();
            // Every topic is added to shownTopicIds, including any past the fourth, although only
            // four slots have chips.
            for (int slot = 0; slot < size; slot++) {
                TopicInfo topicInfo = list.get(slot);
                topicRowViewHolder.cloud.shownTopicIds.add(topicInfo.remoteid);
                if (slot == 0) {
                    // The tag carries the TopicInfo that TopicChipClickListener reads back on a
                    // tap.
                    topicRowViewHolder.topicTextView1.setTag(topicInfo);
                    topicRowViewHolder.topicTextView1.setTopic(topicInfo.title);
                    // The selected look comes from the flag the click listener stores on the
                    // TopicInfo, so a rebound chip shows the same state.
                    topicRowViewHolder.topicTextView1.setSelected(topicInfo.isSelected);
                    topicRowViewHolder.topicTextView1.setVisibility(View.VISIBLE);
                    // The first three chips get their touch area widened by itemSpace.
                    topicRowViewHolder.expandTouchArea(topicRowViewHolder.topicTextView1, topicRowViewHolder.cloud.itemSpace);
                } else if (slot == 1) {
                    topicRowViewHolder.topicTextView2.setTag(topicInfo);
                    topicRowViewHolder.topicTextView2.setTopic(topicInfo.title);
                    topicRowViewHolder.topicTextView2.setSelected(topicInfo.isSelected);
                    topicRowViewHolder.topicTextView2.setVisibility(View.VISIBLE);
                    topicRowViewHolder.expandTouchArea(topicRowViewHolder.topicTextView2, topicRowViewHolder.cloud.itemSpace);
                } else if (slot == 2) {
                    topicRowViewHolder.topicTextView3.setTag(topicInfo);
                    topicRowViewHolder.topicTextView3.setTopic(topicInfo.title);
                    topicRowViewHolder.topicTextView3.setSelected(topicInfo.isSelected);
                    topicRowViewHolder.topicTextView3.setVisibility(View.VISIBLE);
                    topicRowViewHolder.expandTouchArea(topicRowViewHolder.topicTextView3, topicRowViewHolder.cloud.itemSpace);
                } else if (slot == 3) {
                    topicRowViewHolder.topicTextView4.setTag(topicInfo);
                    topicRowViewHolder.topicTextView4.setTopic(topicInfo.title);
                    topicRowViewHolder.topicTextView4.setSelected(topicInfo.isSelected);
                    // The fourth chip keeps its own touch area; expandTouchArea is not called for
                    // it.
                    topicRowViewHolder.topicTextView4.setVisibility(View.VISIBLE);
                }
            }
        } else if (itemViewType == 1) {
            TopicMagazinePickerState topicMagazinePickerState = (TopicMagazinePickerState) holder;
            MagazineRowData magazineRowData = (MagazineRowData) cloud.pickerList.getRows().get(position);
            for (Magazine magazine : magazineRowData.magazines) {
                // Magazine ids are recorded before the row binds its tiles.
                topicMagazinePickerState.cloud.shownMagazineIds.add(magazine.remoteid);
            }
            // The row binds the whole MagazineRowData with tiles from the cloud's pool; taps go to
            // the holder's tile listener.
            topicMagazinePickerState.row.setRowData(magazineRowData, topicMagazinePickerState.cloud.stringPool);
        }
        // Load more rows when approaching the end of the list
        if (position == getItemCount() - 5 || position == getItemCount() - 1) {
            // This fires at exactly two positions: with an item count of 20, at positions 15 and
            // 19. Posting runs the load later from the cloud's queue rather than inside this bind
            // call, so the row list is not changed while binding is in progress.
            this.cloud.post(new LoadMoreTopicsRunnable(this));
        }
    }

    /**
     * Created together with the adapter, so it already exists when the first topic holder is
     * built.
     */
    View.OnClickListener clickListener = new TopicChipClickListener(this);

    @Override
    public final int getContentItemCount() {
        // Content rows are exactly the picker list's rows; the footer is handled by the base
        // adapter.
        return this.cloud.pickerList.getRows().size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent) {
        View view = new View(parent.getContext());
        // The footer is a blank, full-width view whose height is topic_picker_bottom_bar_height.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, parent.getResources().getDimensionPixelSize(R.dimen.topic_picker_bottom_bar_height)));
        return new FooterViewHolder(this, view);
    }

    @Override
    public final void onBindFooterViewHolder(RecyclerView.ViewHolder holder) {
        super.onBindFooterViewHolder(holder);
        // Every bind of the footer also asks for more topics, so scrolling to the very end
        // triggers a load.
        cloud.post(new FooterLoadMoreRunnable(this));
    }

    static final class TopicChipClickListener implements View.OnClickListener {
        final TopicMagazinePickerAdapter adapter;

        TopicChipClickListener(TopicMagazinePickerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final void onClick(View view) {
            // The tag is set in onBindContentViewHolder, so only a bound chip can arrive here.
            TopicInfo topicInfo = (TopicInfo) view.getTag();
            // The value returned by toggleTopic becomes the topic's selected flag, which later
            // binds read back.
            topicInfo.isSelected = adapter.cloud.pickerList.toggleTopic(topicInfo);
            if (adapter.cloud.selectedTopicsChangedListener != null) {
                PickerSelectionListener listener = adapter.cloud.selectedTopicsChangedListener;
                listener.onSelectionChanged();
            }
            // The chip's look is updated after the selection listener has run.
            view.setSelected(topicInfo.isSelected);
        }
    }

    static final class LoadMoreTopicsRunnable implements Runnable {
        final TopicMagazinePickerAdapter adapter;

        LoadMoreTopicsRunnable(TopicMagazinePickerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final void run() {
            // This makes the same call as FooterLoadMoreRunnable.
            adapter.cloud.pickerList.loadMoreTopics();
        }
    }

    /**
     * The holder of the spacer at the end of the picker list.
     */
    static final class FooterViewHolder extends RecyclerView.ViewHolder {
        final TopicMagazinePickerAdapter adapter;

        FooterViewHolder(TopicMagazinePickerAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
        }
    }

    static final class FooterLoadMoreRunnable implements Runnable {
        final TopicMagazinePickerAdapter adapter;

        FooterLoadMoreRunnable(TopicMagazinePickerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final void run() {
            adapter.cloud.pickerList.loadMoreTopics();
        }
    }
}
