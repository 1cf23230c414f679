/*
 * Hosts the topic and magazine picker as a vertical RecyclerView whose rows come from a
 * PickerList, created in setup with the adapter this view builds in init. setup must run before
 * loadTopics, refreshTopics or the selection getters, because it creates the PickerList they use.
 * Topic info comes from FlipboardManager and is handed to PickerList.setTopicInfo, which fills the
 * rows and notifies the adapter. A touch listener set here only observes events; it never takes
 * over the view's own touch handling.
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
import flipboard.model.FirstLaunchTopicInfo;
import flipboard.model.Magazine;
import flipboard.model.TopicInfo;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.ObjectPool;
import flipboard.toolbox.ViewUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TopicMagazinePickerCloud extends RecyclerView {
    /**
     * Made in init before any PickerList exists, so setup can pass it into the PickerList that
     * notifies it.
     */
    public TopicMagazinePickerAdapter adapter;
    TopicsChangedListener selectedTopicsChangedListener;
    public PickerList pickerList;
    public List<TopicInfo> preselectedTopics;
    FirstLaunchTopicInfo firstLaunchTopicInfo;
    /**
     * Set by setup, and true outside the in-app picker.
     */
    public boolean headerRowEnabled;
    public boolean magazineRowsEnabled;
    int itemSpace;
    private View.OnTouchListener touchListener;
    ObjectPool<String> stringPool = new ObjectPool<>(1, 25);
    /**
     * Ids counted by the shown-count getters; a set, so each id counts once however often it is
     * shown.
     */
    final Set<String> shownTopicIds = new HashSet<>();
    final Set<String> shownMagazineIds = new HashSet<>();

    public TopicMagazinePickerCloud(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context);
    }

    public TopicMagazinePickerCloud(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public TopicMagazinePickerCloud(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Uses one spacing dimension for this view's items.
        this.itemSpace = context.getResources().getDimensionPixelSize(R.dimen.item_space_mini_adjusted);
        // Fixed size: adapter changes do not resize the view itself, so RecyclerView can skip
        // relayout of its own bounds.
        setHasFixedSize(true);
        // Orientation 1 is LinearLayoutManager.VERTICAL, not reversed, so rows stack top to bottom
        // in PickerList order.
        setLayoutManager(new LinearLayoutManager(context, 1, false));
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.adapter = new TopicMagazinePickerAdapter(this);
        setAdapter(this.adapter);
    }

    /**
     * Makes the picker list of this cloud and fills it with the first-launch topics: during first
     * launch with the introduction row on top; with the publishers' magazines at the top or else
     * the preselected topics (which may be null) first; with magazine rows under selected topics
     * when magazines are asked for, the publishers' included.
     */
    public final void setup(boolean inAppPicker, boolean showPublisherMagazines, boolean showMagazines, List<TopicInfo> preselected) {
        this.headerRowEnabled = !inAppPicker;
        // The publishers' row is itself a magazine row, so asking for it turns magazine rows on as
        // well.
        this.magazineRowsEnabled = showMagazines || showPublisherMagazines;
        this.preselectedTopics = preselected;
        // Publishers win over preselected topics; with neither, no top magazine row is shown.
        PickerList.TopMagazineRowDisplay topRow = showPublisherMagazines ? PickerList.TopMagazineRowDisplay.PUBLISHERS
                : preselected != null ? PickerList.TopMagazineRowDisplay.PRESELECTED : PickerList.TopMagazineRowDisplay.HIDDEN;
        // Rows are packed to the screen width, not this view's width.
        this.pickerList = new PickerList(this.adapter, ViewUtils.getScreenWidth(), R.layout.topic_magazine_picker_list_item,
                R.layout.topic_picker_topic_textview, headerRowEnabled, topRow, magazineRowsEnabled);
        loadTopics();
    }

    public final void loadTopics() {
        // Reset first so a failed read does not leave the previous topic info in place.
        this.firstLaunchTopicInfo = null;
        try {
            this.firstLaunchTopicInfo = FlipboardManager.instance.getFirstLaunchTopicInfo();
        } catch (IOException e) {
            e.printStackTrace();
        }
        refreshTopics();
    }

    public void setOnSelectedTopicsChangedListener(TopicsChangedListener topicsChangedListener) {
        this.selectedTopicsChangedListener = topicsChangedListener;
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        // Stored, not passed to super, so the listener observes events without replacing
        // RecyclerView's own handling.
        this.touchListener = onTouchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (this.touchListener != null) {
            // The listener's return value is ignored, and every event still reaches the normal
            // dispatch.
            this.touchListener.onTouch(this, motionEvent);
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    public final void refreshTopics() {
        // PickerList rebuilds only when this is a different topic-info object, so refreshing with
        // an unchanged one does nothing.
        this.pickerList.setTopicInfo(this.firstLaunchTopicInfo, this.preselectedTopics);
    }

    public Map<String, TopicInfo> getSelectedTopics() {
        // Returns PickerList's live map, so later selections show up in what callers hold.
        return this.pickerList.selectedTopics;
    }

    public Map<String, Magazine> getSelectedMagazines() {
        return this.pickerList.selectedMagazines;
    }

    public int getShownTopicsCount() {
        // Counts distinct ids, so a topic shown in several places counts once.
        return this.shownTopicIds.size();
    }

    public int getShownMagazinesCount() {
        return this.shownMagazineIds.size();
    }

    /**
     * The holder of the picker's introduction row ({@code topic_picker_introduction_row}), whose view
     * shows fixed text.
     */
    static final class HeaderRowViewHolder extends RecyclerView.ViewHolder {
        final TopicMagazinePickerCloud cloud;

        HeaderRowViewHolder(TopicMagazinePickerCloud cloud, View itemView) {
            super(itemView);
            this.cloud = cloud;
        }
    }

    /**
     * The holder of a row of up to four topics ({@code topic_magazine_picker_list_item}); a tap on a
     * topic goes to the given listener, which finds the topic in the view's tag.
     */
    static final class TopicRowViewHolder extends RecyclerView.ViewHolder {
        final TopicMagazinePickerCloud cloud;
        final SelectableTopicTagView topicTextView1;
        final SelectableTopicTagView topicTextView2;
        final SelectableTopicTagView topicTextView3;
        final SelectableTopicTagView topicTextView4;

        TopicRowViewHolder(TopicMagazinePickerCloud cloud, View itemView, View.OnClickListener clickListener) {
            super(itemView);
            this.cloud = cloud;
            topicTextView1 = (SelectableTopicTagView) itemView.findViewById(R.id.topic_1);
            topicTextView2 = (SelectableTopicTagView) itemView.findViewById(R.id.topic_2);
            topicTextView3 = (SelectableTopicTagView) itemView.findViewById(R.id.topic_3);
            topicTextView4 = (SelectableTopicTagView) itemView.findViewById(R.id.topic_4);
            // All four topic views share one listener, which tells them apart by the view it
            // receives.
            topicTextView1.setOnClickListener(clickListener);
            topicTextView2.setOnClickListener(clickListener);
            topicTextView3.setOnClickListener(clickListener);
            topicTextView4.setOnClickListener(clickListener);
        }

        /**
         * Lets a tap up to {@code delta} outside the topic reach it, once the row is laid out.
         */
        final void expandTouchArea(final View view, final int delta) {
            // Posted to the parent so the hit rect is read after layout, when the view has its
            // bounds.
            final View parent = (View) view.getParent();
            parent.post(new Runnable() {
                @Override
                public void run() {
                    Rect hitRect = new Rect();
                    view.getHitRect(hitRect);
                    // Negative insets grow the rect by delta on every side, so a 40×20 view with a
                    // delta of 10 becomes 60×40.
                    hitRect.inset(-delta, -delta);
                    // A view holds one touch delegate, so each call replaces the parent's previous
                    // one, and only the last view expanded in a parent gets the larger area.
                    parent.setTouchDelegate(new TouchDelegate(hitRect, view));
                }
            });
        }
    }
}
