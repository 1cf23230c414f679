/*
 * Shows first-launch topics as a vertical, non-overscrolling list whose rows come from a
 * TopicPickerAdapter driven by a PickerList. Topic data reaches the list in one of two ways:
 * loadTopics reads FirstLaunchTopicInfo from FlipboardManager, or TopicsSubscriber builds one from
 * a server response. Either way it is stored in topicInfo and pushed to the PickerList by
 * applyTopics. Selection state lives in the PickerList and is read back through getSelectedTopics.
 * Any listener set through setOnTouchListener only observes touches and never stops them from
 * reaching the rows.
 */
package flipboard.gui.firstrun;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.SelectableTopicTagView;
import flipboard.gui.TopicClickListener;
import flipboard.model.FirstLaunchTopicInfo;
import flipboard.model.TopicInfo;
import flipboard.model.flapresponse.ServerTopicPickerResponse;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.ViewUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import butterknife.Bind;
import butterknife.ButterKnife;

import rx.Subscriber;

public class TopicPickerCloud extends RecyclerView {

    /**
     * Created once in setupView and shared with pickerList, which fills it with rows.
     */
    private TopicPickerAdapter adapter;
    /**
     * Topic data that applyTopics hands to pickerList next; null after a failed load.
     */
    FirstLaunchTopicInfo topicInfo;
    public PickerList pickerList;
    /**
     * Pixel size of item_space_mini_adjusted, read once at setup.
     */
    int itemSpace;

    /**
     * Only its size is read here, through getShownTopicsCount.
     */
    final Set<String> shownTopics = new HashSet<>();
    TopicSelectionListener selectedTopicsListener;

    public TopicPickerCloud(Context context) {
        super(context);
        setupView(context);
    }


    public TopicPickerCloud(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public TopicPickerCloud(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(context);
    }


    /**
     * All three constructors call this. The adapter must exist before pickerList is built because
     * PickerList takes it as an argument. setHasFixedSize tells RecyclerView that changes to
     * adapter content do not change the view's own size.
     */
    private void setupView(Context context) {
        itemSpace = context.getResources().getDimensionPixelSize(R.dimen.item_space_mini_adjusted);
        setHasFixedSize(true);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        setOverScrollMode(OVER_SCROLL_NEVER);
        setVerticalFadingEdgeEnabled(true);
        setFadingEdgeLength(context.getResources().getDimensionPixelSize(R.dimen.topic_picker_fading_edge_length));

        adapter = new TopicPickerAdapter(this);
        setAdapter(adapter);


        // The view has not been measured during construction, so the picker is sized to the full
        // screen width rather than to this view's width.
        pickerList = new PickerList(
            adapter,
            ViewUtils.getScreenWidth(),
            R.layout.topic_picker_list_item,
            R.layout.topic_picker_topic_textview,
            false,
            PickerList.TopMagazineRowDisplay.HIDDEN,
            false
        );

    }


    public final void loadTopics() {
        topicInfo = null;
        try {
            // getFirstLaunchTopicInfo() may throw IOException; topicInfo was cleared first, so on
            // failure applyTopics still runs and hands the picker a null topic set.
            topicInfo = FlipboardManager.instance.getFirstLaunchTopicInfo();
        } catch (IOException e) {
            e.printStackTrace();
        }
        applyTopics();
    }


    /**
     * Pushes whatever topicInfo holds, including null, and always passes null as the second
     * argument.
     */
    public final void applyTopics() {
        pickerList.setTopicInfo(topicInfo, null);
    }


    public void setOnSelectedTopicsChangedListener(TopicSelectionListener listener) {
        selectedTopicsListener = listener;
    }


    /**
     * Returns pickerList's own map rather than a copy, so callers see later selection changes and
     * any edit they make changes the picker's state.
     */
    public Map<String, TopicInfo> getSelectedTopics() {
        return pickerList.selectedTopics;
    }


    public int getShownTopicsCount() {
        return shownTopics.size();
    }

    private View.OnTouchListener touchListener;

    /**
     * Stores the listener in touchListener instead of registering it with View, so View's own
     * onTouch handling never calls it; dispatchTouchEvent does.
     */
    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        touchListener = listener;
    }

    /**
     * The listener sees every event before normal dispatch. Its boolean result is ignored, so it
     * cannot consume an event, and super still routes the event to the rows.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            touchListener.onTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Feeds a server topic response into the cloud. onNext either builds topicInfo or falls back
     * to loadTopics, and onCompleted then applies topicInfo. After a fallback in onNext,
     * completion applies the same locally loaded topics a second time. Errors fall back to local
     * topics.
     */
    public static final class TopicsSubscriber extends Subscriber {
        final TopicPickerCloud cloud;

        public TopicsSubscriber(TopicPickerCloud cloud) {
            this.cloud = cloud;
        }

        @Override
        public final void onNext(Object response) {
            ServerTopicPickerResponse value = (ServerTopicPickerResponse) response;
            // A failed response, a missing results list or an empty one all lead to the locally
            // stored first-launch topics.
            if (!value.success || value.results == null || value.results.isEmpty()) {
                this.cloud.loadTopics();
                return;
            }
            // The order is random on each load. All server results go into the first tranche, and
            // the other lists are set empty rather than left null.
            Collections.shuffle(value.results);
            this.cloud.topicInfo = new FirstLaunchTopicInfo();
            this.cloud.topicInfo.alwaysFirstTrancheTopics = value.results;
            this.cloud.topicInfo.secondTrancheTopics = new ArrayList<>();
            this.cloud.topicInfo.thirdTrancheTopics = new ArrayList<>();
            this.cloud.topicInfo.topicHierarchy = new ArrayList<>();
        }

        @Override
        public final void onError(Throwable e) {
            this.cloud.loadTopics();
        }

        @Override
        public final void onCompleted() {
            this.cloud.applyTopics();
        }
    }

    /**
     * One list row of four selectable topic tags that share one click listener. The constructor
     * also clears any click listener set on the cloud itself.
     */
    static class TopicRowViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.topic_1)
        SelectableTopicTagView topicTextView1;
        @Bind(R.id.topic_2)
        SelectableTopicTagView topicTextView2;
        @Bind(R.id.topic_3)
        SelectableTopicTagView topicTextView3;
        @Bind(R.id.topic_4)
        SelectableTopicTagView topicTextView4;
        final TopicPickerCloud cloud;
        /**
         * Scratch rectangle reused by every ExpandTouchAreaRunnable posted from this holder.
         */
        final Rect hitRect = new Rect();

        public TopicRowViewHolder(TopicPickerCloud cloud, View itemView, TopicClickListener topicClickListener) {
            super(itemView);
            this.cloud = cloud;
            ButterKnife.bind(this, itemView);
            this.topicTextView1.setOnTopicClickedListener(topicClickListener);
            this.topicTextView2.setOnTopicClickedListener(topicClickListener);
            this.topicTextView3.setOnTopicClickedListener(topicClickListener);
            this.topicTextView4.setOnTopicClickedListener(topicClickListener);
            cloud.setOnClickListener(null);
        }

        /**
         * The work is posted to the parent's queue so it runs after layout, when the view's hit
         * rect holds real bounds. A parent keeps only one TouchDelegate, so a later call for
         * another child of the same parent replaces the earlier one.
         */
        final void expandTouchArea(View view, int delta) {
            View parent = (View) view.getParent();
            parent.post(new TopicRowViewHolder.ExpandTouchAreaRunnable(this, view, delta, parent));
        }

        static final class ExpandTouchAreaRunnable implements Runnable {
            final View parent;
            final View view;
            final int delta;
            final TopicRowViewHolder holder;

            ExpandTouchAreaRunnable(TopicRowViewHolder holder, View view, int delta, View parent) {
                this.holder = holder;
                this.view = view;
                this.delta = delta;
                this.parent = parent;
            }

            @Override
            public final void run() {
                // Grow the view's hit area by delta on every side and hand it to the parent
                this.view.getHitRect(this.holder.hitRect);
                // Example: a hit rect of left 10, top 20, right 110, bottom 60 with delta 8
                // becomes left 2, top 12, right 118, bottom 68.
                this.holder.hitRect.top -= this.delta;
                this.holder.hitRect.bottom += this.delta;
                this.holder.hitRect.left -= this.delta;
                this.holder.hitRect.right += this.delta;
                this.parent.setTouchDelegate(new TouchDelegate(this.holder.hitRect, this.view));
            }
        }
    }
}
