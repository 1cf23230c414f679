/*
 * Hosts the topic picker used both in first run and in the in-app flow. It builds the topic cloud,
 * search bar and buttons and attaches the picker's listeners to them. Those listeners share this
 * fragment's package-private fields: the views, minTopicCount, inAppPicker, and the flags and
 * counter that NextClickListener and SaveSectionsAction update. Search works as a mode: touching
 * the search bar enters it, and clearSearch, cancel, back, or a keyboard close with an empty query
 * leaves it. Enter and exit usage events are logged on resume and pause until a submitted
 * selection sets analyticsSent.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.trello.rxlifecycle.RxLifecycle;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.gui.SearchResultObserver;
import flipboard.gui.TopicSearchBar;
import flipboard.gui.firstrun.TopicPickerCloud;
import flipboard.model.SearchResultCategory;
import flipboard.model.SearchResultItem;
import flipboard.model.TopicInfo;
import flipboard.service.FlapService;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;
import flipboard.toolbox.usage.UsageEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class TopicPickerFragment extends VisibilityAwareFragment implements BackPressHandler, SearchResultObserver {
    /**
     * True for the in-app picker, read from the arguments in onCreate; it sets the minimum to 0
     * and changes the titles, button text and save path.
     */
    boolean inAppPicker;
    /**
     * Set by NextClickListener when a valid selection is submitted and reset on every resume; the
     * exit event reports it as success.
     */
    boolean topicsSelected;
    TopicPickerCloud topicCloud;
    /**
     * Number of topics needed before Next proceeds: 0 in the in-app picker, otherwise the
     * configured minimum, set in onCreateView.
     */
    int minTopicCount;
    /**
     * Count of sections added by SaveSectionsAction, used there to flag the last one; it starts at
     * 0 and is only incremented in that loop.
     */
    int savedCount;
    FLTextView cancelButton;
    FLTextView titleView;
    View.OnClickListener nextClickListener = new NextClickListener(this);
    FLTextView nextButton;
    TopicSearchBar searchBar;
    /**
     * Navigation source read from the arguments; it is logged with usage events and passed to the
     * account flow.
     */
    String navFrom;

    /**
     * Once true, enter and exit usage events are skipped. It is set after a pause that follows a
     * submitted selection. It is cleared when the account flow returns a result that is neither OK
     * nor a request to log in instead.
     */
    private boolean analyticsSent;

    /**
     * onCreate reads both values from the arguments Bundle, so the fragment must be created with
     * them set, as done here.
     */
    public static TopicPickerFragment newInstance(boolean inAppPicker, String navFrom) {
        TopicPickerFragment fragment = new TopicPickerFragment();
        Bundle args = new Bundle(2);
        args.putString("argument_nav_from", navFrom);
        args.putBoolean("argument_is_inapp_picker", inAppPicker);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        this.navFrom = arguments.getString("argument_nav_from");
        this.inAppPicker = arguments.getBoolean("argument_is_inapp_picker");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Starts with the keyboard hidden and pans the window, rather than resizing it, when the
        // keyboard opens.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.topic_picker_page, container, false);

        topicCloud = (TopicPickerCloud) view.findViewById(R.id.picker_topic_cloud);
        nextButton = (FLTextView) view.findViewById(R.id.category_next_button);
        nextButton.setOnClickListener(nextClickListener);
        titleView = (FLTextView) view.findViewById(R.id.generic_fragment_title);
        // The in-app picker starts with Done styled as active, because with a minimum of 0 any
        // selection, even an empty one, is accepted.
        if (inAppPicker) {
            titleView.setText(getResources().getString(R.string.follow_some_topics));
            nextButton.setBackgroundResource(R.drawable.paperbutton_round);
            nextButton.setText(getResources().getString(R.string.done_button));
            nextButton.setTextColor(getResources().getColor(R.color.gray_dark));
            minTopicCount = 0;
        } else {
            // First run takes its minimum from the manager's config settings and tells the user
            // how many topics to follow.
            minTopicCount = FlipboardManager.instance.getConfigSetting().MinimumTopicPickerCount;
            titleView.setText(Format.format(getResources().getString(R.string.first_launch_follow_n_more_topics, minTopicCount)));
        }
        searchBar = (TopicSearchBar) view.findViewById(R.id.picker_search_bar);
        cancelButton = (FLTextView) view.findViewById(R.id.category_cancel_button);
        // Search results and failures come back through this fragment's SearchResultObserver
        // methods below.
        searchBar.setSearchResultObserver(this);
        searchBar.setOnTouchListener(new SearchTouchListener(this));
        topicCloud.setOnTouchListener(new CloudTouchListener(this));
        searchBar.setKeyBoardCloseListener(new KeyboardCloseListener(this));
        topicCloud.setOnSelectedTopicsChangedListener(new SelectedTopicsListener(this));
        cancelButton.setOnClickListener(new CancelClickListener(this));

        topicCloud.requestFocus();

        TopicPickerCloud cloud = topicCloud;
        // In the in-app picker, signed-in users get recommended topics; otherwise the default topics load
        if (inAppPicker && !FlipboardManager.instance.user.hasNoFlipboardAccount()) {
            // Recommended topics are fetched off the main thread. The request fails with a timeout
            // after one second, is tied to the cloud view's lifecycle, and delivers its result on
            // the main thread.
            Observable recommendedTopics = FlapService.getFlapNetwork().getRecommendedTopics(true, 400)
                    .subscribeOn(Schedulers.io())
                    .timeout(1L, TimeUnit.SECONDS)
                    .compose(RxLifecycle.bindView(cloud))
                    .observeOn(AndroidSchedulers.mainThread());
            recommendedTopics.subscribe(new TopicPickerCloud.TopicsSubscriber(cloud));
        } else {
            cloud.loadTopics();
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The back handler is registered here and removed in onStop, so back presses reach
        // clearSearch only between the two.
        FlipboardActivity flipboardActivity = (FlipboardActivity) getActivity();
        if (flipboardActivity != null) {
            flipboardActivity.addBackPressHandler(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 7737 is the request code that NextClickListener uses to start the account flow.
        if (requestCode == 7737) {
            if (resultCode == Activity.RESULT_OK) {
                // On success first run ends, but only if the user now has an account.
                if (!FlipboardManager.instance.user.hasNoFlipboardAccount()) {
                    FlipboardManager.instance.postOnMainThread(new ShowBuildingRunnable(this));
                }
            } else if (data != null && data.getIntExtra("result", 0) == LoginActivity.RESULT_LOGIN_INSTEAD) {
                getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 10612);
            } else {
                // Any other result re-enables the enter and exit usage events for the next visit.
                analyticsSent = false;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Leaves search mode and returns true only when the cancel button is visible, which marks that
     * search mode is on. Otherwise nothing changes, and false tells the back-press caller it was
     * not handled.
     */
    public boolean clearSearch() {
        boolean consumed = false;
        // Both views are null before onCreateView runs, so an early back press is simply not
        // consumed.
        if (topicCloud != null && cancelButton != null) {
            if (cancelButton.getVisibility() == View.VISIBLE) {
                searchBar.setText("");
                topicCloud.pickerList.exitSearch();
                cancelButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                consumed = true;
            }
        }
        return consumed;
    }

    @Override
    public void onSearchResultsReceived(List<SearchResultCategory> results, long searchTime) {
        // searchTime is the search start in milliseconds, so this is the round trip of the search.
        long totalTimeSpent = System.currentTimeMillis() - searchTime;
        int categories = results.size();
        int numResults = 0;
        ArrayList<TopicInfo> topics = new ArrayList<TopicInfo>();
        // Only categories named topic, in any letter case, become picker entries and count toward
        // numResults, while categories counts every category. For example, a top-result category,
        // a topic category with 5 items and one other category give 3 categories and 5 results.
        for (SearchResultCategory category: results) {
            if (category.category.equalsIgnoreCase("topic")) {
                numResults += category.searchResultItems.size();
                for (SearchResultItem item: category.searchResultItems) {
                    TopicInfo topic = new TopicInfo();
                    topic.feedType = "topic";
                    topic.remoteid = (String) item.remoteid;
                    topic.title = item.title;
                    topics.add(topic);
                }
            }
        }
        // Top results are flagged only when the first category's name contains the top-result feed
        // type.
        boolean topResults = !results.isEmpty() && results.get(0).category.contains(SearchResultItem.FEED_TYPE_TOP_RESULT);

        logInitialSearch(totalTimeSpent, searchBar.getText().toString(), numResults, topResults, categories, true);
        FlipboardManager.instance.runOnUiThread(new SearchResultsRunnable(this, topics));
    }

    @Override
    public void onSearchFailed(long searchTime) {
        long totalTimeSpent = System.currentTimeMillis() - searchTime;
        // A failed search is logged with zero results, zero categories and success 0.
        logInitialSearch(totalTimeSpent, searchBar.getText().toString(), 0, false, 0, false);
    }

    @Override
    public void hideTopicList() {
        // Search asks for the topic lists to be hidden, and the change is made on the UI thread.
        FlipboardManager.instance.runOnUiThread(new HidePickerRunnable(this));
    }

    @Override
    public boolean handleBackPressed() {
        // Back closes search mode when it is open; otherwise the press is left to other handlers.
        return clearSearch();
    }

    @Override
    public void logResuming(boolean popping) {
        super.logResuming(popping);
        // Each resume clears the flag, so the exit event reports success only for a Next submit
        // during this visit.
        topicsSelected = false;
        if (!analyticsSent) {
            UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch)
                    .set(UsageEvent.CommonEventData.type, "category_selector")
                    .set(UsageEvent.CommonEventData.nav_from, navFrom)
                    .set(UsageEvent.CommonEventData.method, inAppPicker ? UsageEvent.MethodEventData.existing_user :
                            FlipboardManager.instance.fromGiftOfFlipboard ? UsageEvent.MethodEventData.gift : UsageEvent.MethodEventData.new_user)
                    .submit();
        }
    }

    @Override
    public void logPausing(boolean disappearing) {
        super.logPausing(disappearing);
        // Pausing hides the keyboard and drops out of search mode, so the picker comes back in its
        // normal state.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
        clearSearch();
        if (!analyticsSent) {
            UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch)
                    .set(UsageEvent.CommonEventData.type, "category_selector")
                    .set(UsageEvent.CommonEventData.nav_from, navFrom)
                    .set(UsageEvent.CommonEventData.method, inAppPicker ? UsageEvent.MethodEventData.existing_user :
                            FlipboardManager.instance.fromGiftOfFlipboard ? UsageEvent.MethodEventData.gift : UsageEvent.MethodEventData.new_user)
                    .set(UsageEvent.CommonEventData.tap_count, topicCloud.getSelectedTopics().size())
                    .set(UsageEvent.CommonEventData.number_items, topicCloud.getShownTopicsCount())
                    .set(UsageEvent.CommonEventData.success, topicsSelected ? 1 : 0)
                    .submit();
        }
        // analyticsSent becomes true only after the exit event of a visit with a submitted
        // selection, so later visits log nothing until onActivityResult clears it.
        if (topicsSelected) {
            analyticsSent = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        FlipboardActivity flipboardActivity = (FlipboardActivity) getActivity();
        if (flipboardActivity != null) {
            flipboardActivity.removeBackPressHandler(this);
        }
    }

    /**
     * Logs one search-receive event; initialData becomes the success value, true for returned
     * results and false for failures.
     */
    private static void logInitialSearch(long totalTimeSpent, String query, int numResults,
                                         boolean topResults, int categories, boolean initialData) {
        UsageEvent.create(UsageEvent.EventAction.receive, UsageEvent.EventCategory.search)
                .set(UsageEvent.CommonEventData.number_items, numResults)
                .set(UsageEvent.CommonEventData.item_type, "initial_search")
                .set(UsageEvent.CommonEventData.nav_from, "topic_picker")
                .set(UsageEvent.CommonEventData.success, initialData ? 1 : 0)
                .set(UsageEvent.CommonEventData.time_spent, totalTimeSpent)
                .set(UsageEvent.CommonEventData.search_term, query)
                .set("top_result_offered", topResults ? 1 : 0)
                .set("number_categories", categories)
                .submit();
    }
}
