package flipboard.gui.firstrun;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import flipboard.app.R;
import flipboard.model.FirstLaunchTopicInfo;
import flipboard.model.TopicInfo;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.ViewUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Vertical list of topic rows for first launch; topic data goes through pickerList, which feeds
 * the adapter.
 */
public class TopicPickerCloud extends RecyclerView {

    private TopicPickerAdapter adapter;
    FirstLaunchTopicInfo topicInfo;
    public PickerList pickerList;
    int itemSpace;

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


    private void setupView(Context context) {
        itemSpace = context.getResources().getDimensionPixelSize(R.dimen.item_space_mini_adjusted);
        setHasFixedSize(true);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        setOverScrollMode(OVER_SCROLL_NEVER);
        setVerticalFadingEdgeEnabled(true);
        setFadingEdgeLength(context.getResources().getDimensionPixelSize(R.dimen.topic_picker_fading_edge_length));

        adapter = new TopicPickerAdapter(this);
        setAdapter(adapter);


        // The picker list is built with the screen width, not this view's width, since the view
        // may not be measured yet at construction.
        pickerList = new PickerList(
            adapter,
            ViewUtils.getScreenWidth(),
            R.layout.topic_picker_list_item,
            R.layout.topic_picker_topic_textview,
            false,
            PickerList$TopMagazineRowDisplay.HIDDEN,
            false
        );

    }


    /**
     * Fallback loader: replaces whatever topicInfo holds and pushes it to the picker list right
     * away.
     */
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
     * Pushes the current topicInfo (possibly null) into pickerList; call again after topicInfo is
     * replaced.
     */
    public final void applyTopics() {
        pickerList.setTopicInfo(topicInfo, null);
    }


    public void setOnSelectedTopicsChangedListener(TopicSelectionListener listener) {
        selectedTopicsListener = listener;
    }


    /**
     * Returns pickerList's live map, not a copy, so callers see later selection changes.
     */
    public Map<String, TopicInfo> getSelectedTopics() {
        return pickerList.selectedTopics;
    }


    public int getShownTopicsCount() {
        return shownTopics.size();
    }

    private View.OnTouchListener touchListener;

    /**
     * Stores the listener instead of passing it to View, so the only place it fires is
     * dispatchTouchEvent.
     */
    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        touchListener = listener;
    }

    /**
     * Gives the stored touch listener every event before normal dispatch; its return value is
     * ignored, so it observes but can never consume a touch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            touchListener.onTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

}
