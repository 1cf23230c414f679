/*
 * Plain RecyclerView adapter over the cloud's pickerList, in which every row is a topic row of up
 * to four chips. Binding records each shown topic id in cloud.shownTopics and, five from the end
 * or on the last row, posts a load of more topics. Chip taps go to a TopicClickListener that
 * toggles the topic and reports it, together with the cloud's selected-topic map, to the selection
 * listener.
 */
package flipboard.gui.firstrun;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.TopicClickListener;
import flipboard.model.TopicInfo;

import java.util.List;

final class TopicPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final TopicPickerCloud cloud;

    TopicPickerAdapter(TopicPickerCloud topicPickerCloud) {
        this.cloud = topicPickerCloud;
    }

    @Override
    public final int getItemViewType(int position) {
        // Every position reports type 0, so each row in the picker list must be a
        // TopicSelectionState for the cast in onBindViewHolder to hold.
        return 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a type other than 0, which getItemViewType never returns.
        TopicPickerCloud.TopicRowViewHolder viewHolder = null;
        if (viewType == 0) {
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_picker_list_item, parent, false);
            viewHolder = new TopicPickerCloud.TopicRowViewHolder(cloud, rowView, topicListener);
        }
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            TopicPickerCloud.TopicRowViewHolder topicRowViewHolder = (TopicPickerCloud.TopicRowViewHolder) holder;
            TopicSelectionState topicSelectionState = (TopicSelectionState) cloud.pickerList.getRows().get(position);
            // Recycled holders may still show chips from an earlier row, so all four chips are
            // hidden before the row's topics are shown again.
            topicRowViewHolder.topicTextView1.setVisibility(View.GONE);
            topicRowViewHolder.topicTextView2.setVisibility(View.GONE);
            topicRowViewHolder.topicTextView3.setVisibility(View.GONE);
            topicRowViewHolder.topicTextView4.setVisibility(View.GONE);
            List<TopicInfo> list = topicSelectionState.selectedTopics;
            int size = list.size();
            for (int i = 0; i < size; i++) {
                TopicInfo topicInfo = list.get(i);
                // Every topic in the row is recorded, including any beyond the four chips.
                topicRowViewHolder.cloud.shownTopics.add(topicInfo.remoteid);
                if (i == 0) {
                    // The chip receives the whole TopicInfo through setTopicTag rather than a
                    // separate tag, title and selected state.
                    topicRowViewHolder.topicTextView1.setTopicTag(topicInfo);
                    topicRowViewHolder.topicTextView1.setVisibility(View.VISIBLE);
                    topicRowViewHolder.expandTouchArea(topicRowViewHolder.topicTextView1, topicRowViewHolder.cloud.itemSpace);
                } else if (i == 1) {
                    topicRowViewHolder.topicTextView2.setTopicTag(topicInfo);
                    topicRowViewHolder.topicTextView2.setVisibility(View.VISIBLE);
                    topicRowViewHolder.expandTouchArea(topicRowViewHolder.topicTextView2, topicRowViewHolder.cloud.itemSpace);
                } else if (i == 2) {
                    topicRowViewHolder.topicTextView3.setTopicTag(topicInfo);
                    topicRowViewHolder.topicTextView3.setVisibility(View.VISIBLE);
                    topicRowViewHolder.expandTouchArea(topicRowViewHolder.topicTextView3, topicRowViewHolder.cloud.itemSpace);
                } else if (i == 3) {
                    // As with the other adapter, the fourth chip's touch area is not widened.
                    topicRowViewHolder.topicTextView4.setTopicTag(topicInfo);
                    topicRowViewHolder.topicTextView4.setVisibility(View.VISIBLE);
                }
            }
        }
        // Load more rows when approaching the end of the list
        if (position == getItemCount() - 5 || position == getItemCount() - 1) {
            // Here the item count is the row count, so 20 rows trigger the load at positions 15
            // and 19. The load is posted rather than run during the bind.
            cloud.post(new LoadMoreTopicsRunnable(this));
        }
    }

    /**
     * One listener is shared by every topic row.
     */
    TopicClickListener topicListener = new TopicChipClickListener(this);

    @Override
    public final int getItemCount() {
        return this.cloud.pickerList.getRows().size();
    }

    static final class TopicChipClickListener implements TopicClickListener {
        final TopicPickerAdapter adapter;

        TopicChipClickListener(TopicPickerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final void onTopicSelected(TopicInfo topicInfo) {
            // The result of the toggle is not kept here. The listener then receives the tapped
            // topic and the selected-topic map, read after the toggle.
            adapter.cloud.pickerList.toggleTopic(topicInfo);
            if (adapter.cloud.selectedTopicsListener != null) {
                adapter.cloud.selectedTopicsListener.onTopicSelectionChanged(topicInfo, adapter.cloud.getSelectedTopics());
            }
        }
    }

    static final class LoadMoreTopicsRunnable implements Runnable {
        final TopicPickerAdapter adapter;

        LoadMoreTopicsRunnable(TopicPickerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final void run() {
            // The load runs on the cloud's queue, after the bind that posted it.
            adapter.cloud.pickerList.loadMoreTopics();
        }
    }
}
