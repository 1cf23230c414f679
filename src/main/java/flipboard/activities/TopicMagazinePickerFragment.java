/*
 * Runs a topic and magazine picker that is used during first launch and also inside the app.
 * onCreate reads the arguments and any gift topics, and onCreateView binds views and wires the
 * cloud, search bar and bottom bar to one another. Selection changes flow from the cloud into
 * updateBottomBar. The done button turns the selection into FirstRunSection entries and either
 * continues the first-run flow or follows the sections for the current user. Search state is
 * shared through searchActive, which controls whether the bottom bar is shown and what back does.
 * Entry and exit usage events are paired through completed and usageReported across the resume and
 * pause callbacks.
 */
package flipboard.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;

import flipboard.abtest.testcase.FirstLaunchCoverTest;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.IconButton;
import flipboard.gui.OnKeyboardCloseListener;
import flipboard.gui.SearchResultObserver;
import flipboard.gui.ToastUtil;
import flipboard.gui.TopicSearchBar;
import flipboard.gui.firstrun.OnSelectedTopicsChangedListener;
import flipboard.gui.firstrun.PickerList;
import flipboard.gui.firstrun.TopicMagazinePickerCloud;
import flipboard.json.JsonUtils;
import flipboard.model.FirstRunSection;
import flipboard.model.GiftOfFlipboardObject;
import flipboard.model.Magazine;
import flipboard.model.SearchResultCategory;
import flipboard.model.SearchResultItem;
import flipboard.model.TopicInfo;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.AccountFlowLauncher;
import flipboard.util.LaunchDialogs;
import flipboard.util.FirstRunHelper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Registered as a back-press handler between onStart and onStop, and as the search bar's result
 * observer once the view is created.
 */
public class TopicMagazinePickerFragment extends VisibilityAwareFragment implements BackPressHandler, SearchResultObserver {
    /**
     * @param inAppPicker true when the picker is shown inside the app rather than during first launch
     * @param navFrom nav_from value for usage logging
     * @param giftJson GiftOfFlipboard json, can be null. used to populate initial topic set
     */
    public static TopicMagazinePickerFragment newInstance(boolean inAppPicker, String navFrom, String giftJson) {
        // onCreate reads these same three keys back; a null giftJson leaves initialTopics null.
        TopicMagazinePickerFragment f = new TopicMagazinePickerFragment();
        Bundle args = new Bundle(2);
        args.putString("argument_nav_from", navFrom);
        args.putBoolean("argument_is_inapp_picker", inAppPicker);
        args.putString(GiftOfFlipboardObject.EXTRA_GIFT_OF_FLIPBOARD, giftJson);
        f.setArguments(args);
        return f;
    }

    @Bind(R.id.picker_topic_cloud) TopicMagazinePickerCloud cloud;
    @Bind(R.id.picker_search_bar) TopicSearchBar searchBar;
    @Bind(R.id.picker_exit_search_button) ImageView exitSearchButton;

    @Bind(R.id.picker_bottom_bar_container) View bottomBarContainer;
    @Bind(R.id.picker_bottom_bar_text) TextView bottomTextView;
    @Bind(R.id.picker_bottom_bar_done_button) IconButton bottomDoneButton;
    @Bind(R.id.picker_bottom_bar_progress) ProgressBar bottomProgressBar;
    @Bind(R.id.picker_bottom_bar_border) View bottomBorderView;

    @BindDimen(R.dimen.topic_picker_bottom_bar_height) int bottomBarHeight;

    /** true when the picker is shown inside the app rather than during first launch */
    boolean inAppPicker;
    String navFrom;

    /**
     * Set in onCreateView: 0 for the in-app picker, otherwise the configured minimum; it gates the
     * done button and the progress bar.
     */
    int minimumTopicCount;
    int pendingCount;
    /**
     * Set true by a successful done click, cleared on each resume, and read on pause to report
     * success and to decide whether usage was reported.
     */
    boolean completed;
    /**
     * Once true, later resume and pause calls skip their usage events; onActivityResult clears it
     * when the account flow is cancelled.
     */
    private boolean usageReported;

    /**
     * Topics taken from the gift JSON to pre-seed the cloud; stays null when no gift was passed or
     * the JSON did not parse.
     */
    private List<TopicInfo> initialTopics;

    private boolean showPublisherMagazines = false;
    private boolean showMagazines = false;

    /**
     * True between enterSearch and exitSearch; while true, the bottom bar is kept off screen.
     */
    boolean searchActive = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        navFrom = args.getString("argument_nav_from");
        inAppPicker = args.getBoolean("argument_is_inapp_picker");
        // The randomly selected group sets the default, and an override group, when one exists,
        // replaces it; with neither, publisher magazines are hidden.
        FirstLaunchCoverTest.TestGroup selectedTestGroup = FirstLaunchCoverTest.selectTestGroup();
        showPublisherMagazines =  selectedTestGroup != null ? selectedTestGroup.showPublisherMagazines : false;
        FirstLaunchCoverTest.TestGroup testGroup = FirstLaunchCoverTest.getOverrideTestGroup();
        showPublisherMagazines = testGroup != null ? testGroup.showPublisherMagazines : showPublisherMagazines;
        String giftJson = args.getString(GiftOfFlipboardObject.EXTRA_GIFT_OF_FLIPBOARD);
        // A non-null JSON that fails to parse is ignored, so the picker starts without gift
        // topics.
        if (giftJson != null) {
            GiftOfFlipboardObject giftOfFlipboardObject = JsonUtils.fromString(giftJson, GiftOfFlipboardObject.class);
            if (giftOfFlipboardObject != null) {
                initialTopics = giftOfFlipboardObject.getTopicsFromTocSections();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Pan the window for the keyboard and keep the keyboard hidden at first.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.topic_magazine_picker_page, container, false);
        ButterKnife.bind(this, v);

        // This must run after ButterKnife.bind, since cloud is null until then; initialTopics from
        // onCreate is passed through here.
        cloud.setup(inAppPicker, showPublisherMagazines, showMagazines, initialTopics);
        bottomDoneButton.setOnClickListener(doneClickListener);
        // With a minimum of 0, any selection, including none, counts as enough, so done always
        // proceeds in-app.
        if (inAppPicker) {
            bottomDoneButton.setText(getResources().getString(R.string.done_button));
            minimumTopicCount = 0;
        } else {
            minimumTopicCount = FlipboardManager.instance.getConfigSetting().MinimumTopicPickerCount;
            bottomDoneButton.setText(getResources().getString(R.string.next_button));
        }
        // Called once here so the text, colors and bar position match the initial selection before
        // any change event arrives.
        updateBottomBar();
        searchBar.setSearchResultObserver(this);
        searchBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the search bar still handle the touch normally, for example
                // to take focus, after search mode is entered.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    enterSearch();
                }
                return false;
            }
        });

        // Touching the cloud drops focus and hides the keyboard; search mode ends only when the
        // query is empty, so typed results stay visible.
        cloud.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    searchBar.clearFocus();
                    if (getActivity() != null) {
                        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                        if (searchBar.getText().length() == 0) {
                            exitSearch();
                        }
                    }
                }
                return false;
            }
        });

        searchBar.setKeyBoardCloseListener(new OnKeyboardCloseListener() {
            @Override
            public void onKeyboardClosed() {
                // Trimming means a query of only spaces also ends search mode when the keyboard
                // closes.
                String query = searchBar.getText().toString().trim();
                if (query.length() == 0) {
                   exitSearch();
                }
            }
        });

        // refresh the bottom bar whenever the selection changes
        cloud.setOnSelectedTopicsChangedListener(new OnSelectedTopicsChangedListener() {
            @Override
            public void onTopicsChanged() {
                updateBottomBar();
            }
        });

        exitSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                exitSearch();
            }
        });
        cloud.requestFocus();
        return v;
    }

    /**
     * Set the bottom bar text for the current number of selected topics.
     * Adjust the colors and the progress based on that number too.
     */
    final void updateBottomBar() {
        Resources res = getResources();
        // Only topics are counted; selected magazines don't change the text, the progress or the
        // minimum check.
        int selection = cloud.getSelectedTopics().size();

        String nText;
        if (inAppPicker) {
            if (selection == 0) {
                nText = res.getString(R.string.follow_some_topics);
            } else {
                nText = Format.format(res.getString(R.string.following_n_topics), selection);
            }
        } else {
            // Zero and one share the first encouragement string; from five selections upward the
            // count is shown, for example "following 5 topics".
            if (selection == 0 || selection == 1) {
                nText = res.getString(R.string.first_launch_pick_topics_encouragement_1);
            } else if (selection == 2) {
                nText = res.getString(R.string.first_launch_pick_topics_encouragement_2);
            } else if (selection == 3) {
                nText = res.getString(R.string.first_launch_pick_topics_encouragement_3);
            } else if (selection == 4) {
                nText = res.getString(R.string.first_launch_pick_topics_encouragement_4);
            } else {
                nText = Format.format(res.getString(R.string.following_n_topics), selection);
            }
        }
        bottomTextView.setText(nText);

        // A first-launch minimum of 3 with 2 picked shows the gray style, and 3 or more shows the
        // blue style; in-app is always blue.
        if (selection >= minimumTopicCount) {
            // blue!
            bottomDoneButton.setTextColor(res.getColor(R.color.white));
            bottomDoneButton.setBackgroundColor(res.getColor(R.color.link_blue));
        } else {
            // gray
            bottomDoneButton.setTextColor(res.getColor(R.color.gray_light));
            bottomDoneButton.setBackgroundResource(0);
        }

        if (minimumTopicCount == 0) {
            // In-app picker
            bottomProgressBar.setVisibility(View.GONE);
            bottomBorderView.setVisibility(View.VISIBLE);
        } else {
            // progress toward the required number of topics
            bottomBorderView.setVisibility(View.GONE);
            bottomProgressBar.setVisibility(View.VISIBLE);
            // Integer math scales the selection to the bar's range: a max of 100, a minimum of 5
            // and 2 picked gives 2*100/5 = 40. Counts above the minimum give values past the max.
            int fakeProgress = (selection * bottomProgressBar.getMax() / minimumTopicCount);
            bottomProgressBar.setProgress(fakeProgress);
        }

        updateBottomBarVisibility();
    }

    /** Slide the bottom bar in or out based on whether a search is active and on the selection */
    final void updateBottomBarVisibility() {
        // During first launch the bar stays hidden until at least one topic is picked; in-app it
        // shows even with none, unless a search is active.
        boolean bottomBarVisible = !searchActive && (inAppPicker || (cloud.getSelectedTopics().size() > 0));
        if (bottomBarVisible) {
            // The listener is cleared when the animation ends so the view's shared animator does
            // not keep it for later animations.
            bottomBarContainer.animate().translationY(0).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    bottomBarContainer.animate().setListener(null);
                }
            });
        } else {
            // Moving down by the bar's own height slides it fully out of view.
            bottomBarContainer.animate().translationY(bottomBarHeight).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    bottomBarContainer.animate().setListener(null);
                }
            });
        }
    }

    /**
     * Requires the views to be bound, since it reads the cloud's current selection on each click.
     */
    View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Collection<TopicInfo> selectedTopics = cloud.getSelectedTopics().values();
            Collection<Magazine> selectedMagazines = cloud.getSelectedMagazines().values();
            // Magazines don't count toward the minimum: a minimum of 3 with 1 topic gives 2, so
            // the "follow 2 more topics" toast is shown and nothing is saved.
            int count = minimumTopicCount - selectedTopics.size();
            if (count > 0) {
                if (!inAppPicker) {
                    String text;
                    if (count == 1) {
                        text = getResources().getString(R.string.follow_1_more_topic);
                    } else {
                        text = Format.format(getResources().getString(R.string.follow_n_more_topics), count);
                    }
                    ToastUtil.showToast((FlipboardActivity) getActivity(), text);
                }
            } else {
                completed = true;
                // A value of 0 means no progress dialog; during first launch one only appears when
                // account setup is skipped.
                int toastMessageResId = 0;
                if (inAppPicker) {
                    toastMessageResId = R.string.following_topics;
                } else if (FlipboardManager.instance.skipAccountSetup) {
                    toastMessageResId = R.string.building_your_flipboard;
                }
                if (toastMessageResId != 0) {
                    FlipboardActivity activity = (FlipboardActivity) getActivity();
                    activity.progressDialog().setMessage(toastMessageResId).show();
                }
                // Positions number topics first and then magazines, so 2 topics and 1 magazine get
                // 0, 1 and 2. The set itself is unordered, so position is the only record of
                // order.
                final Set<FirstRunSection> firstRunSections = new HashSet<>();
                int position = 0;
                for (TopicInfo topicInfo : selectedTopics) {
                    FirstRunSection firstRunSection = new FirstRunSection();
                    firstRunSection.title = topicInfo.title;
                    firstRunSection.remoteid = topicInfo.remoteid;
                    firstRunSection.position = String.valueOf(position);
                    firstRunSection.feedType = topicInfo.feedType;
                    firstRunSections.add(firstRunSection);
                    position++;
                }

                for (Magazine magazine : selectedMagazines) {
                    FirstRunSection firstRunSection = new FirstRunSection();
                    firstRunSection.title = magazine.title;
                    firstRunSection.remoteid = magazine.remoteid;
                    firstRunSection.position = String.valueOf(position);
                    firstRunSection.feedType = "magazine";
                    firstRunSections.add(firstRunSection);
                    position++;
                }

                // First launch stores the sections on the manager and then shows the date dialog,
                // finishes first run, or opens the account flow, in that priority.
                if (!inAppPicker) {
                    FlipboardManager.instance.selectedFirstRunSections = firstRunSections;
                    if (!FlipboardApplication.instance.isDateSet()) {
                        LaunchDialogs.showDateNotSetDialog((FlipboardActivity) getActivity());
                    } else if (FlipboardManager.instance.skipAccountSetup) {
                        FirstRunHelper.finishFirstRun((FlipboardActivity) getActivity());
                    } else {
                        // The request code is matched in onActivityResult to finish first run once
                        // the account flow returns.
                        Intent intent = AccountFlowLauncher.createIntent((FlipboardActivity) getActivity(), true, null, navFrom);
                        startActivityForResult(intent, 7737);
                    }
                } else {
                    // The follow request runs on an io thread, and the activity is finished on the
                    // main thread for each item the follow observable emits.
                    Observable.from(new User[]{FlipboardManager.instance.user})
                        .subscribeOn(Schedulers.io())
                        .flatMap(new Func1<User, Observable<?>>() {
                            @Override
                            public Observable<?> call(User user) {
                                return user.followSections(new ArrayList<>(firstRunSections));
                            }
                        }).observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(new Action1<Object>() {
                            @Override
                            public void call(Object o) {
                                FlipboardManager.instance.postOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A picker the user already left has no activity to finish.
                                        if (TopicMagazinePickerFragment.this.getActivity() != null) {
                                            TopicMagazinePickerFragment.this.getActivity().finish();
                                        }
                                    }
                                });
                            }
                        }).subscribe();
                }
            }
        }
    };

    /**
     * Paired with removal in onStop, so back presses reach handleBackPressed only while the
     * fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        FlipboardActivity activity = (FlipboardActivity) getActivity();
        if (activity != null) {
            activity.addBackPressHandler(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 7737: result of the account flow started from the done button
        if (requestCode == 7737) {
            if (resultCode == Activity.RESULT_OK) {
                // First run finishes only when the user now has an account; an OK result without
                // one leaves the picker open.
                if (!FlipboardManager.instance.user.hasNoFlipboardAccount()) {
                    FlipboardManager.instance.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            FirstRunHelper.finishFirstRun((FlipboardActivity) getActivity());
                        }
                    });
                }
            } else {
                // A login-instead result opens the login screen from the activity, so that result
                // goes to the activity rather than this fragment.
                if (data != null && data.getIntExtra("result", 0) == LoginActivity.RESULT_LOGIN_INSTEAD) {
                    getActivity().startActivityForResult(new Intent(getActivity(),
                            LoginActivity.class), 10612);
                } else {
                    // Clearing the flag lets the next pause and resume log picker events again
                    // after the account flow was abandoned.
                    usageReported = false;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hides the cloud's list and shows the exit button; setting searchActive before the update
     * makes the bottom bar slide out.
     */
    private void enterSearch() {
        cloud.pickerList.setDisplayState(PickerList.DisplayState.HIDE_ALL);
        exitSearchButton.setVisibility(View.VISIBLE);
        searchActive = true;
        updateBottomBarVisibility();
    }

    /**
     * Returns true only when a search was active and was closed. The null check covers calls made
     * before the views are bound, and a second call does nothing.
     */
    public final boolean exitSearch() {
        boolean didExit = false;
        if (cloud != null && searchActive) {
            searchBar.setText("");
            cloud.pickerList.exitSearch();
            exitSearchButton.setVisibility(View.GONE);
            searchActive = false;
            updateBottomBarVisibility();
            didExit = true;
        }
        return didExit;
    }

    @Override
    public final void onSearchResultsReceived(List<SearchResultCategory> searchResults, final long nanosecondsToFetch) {
        long millisecondsToFetch = System.currentTimeMillis() - nanosecondsToFetch;
        boolean contains = false;
        final ArrayList<TopicInfo> wrappedSearchResults = new ArrayList<>();
        int resultCount = 0;

        int categoryCount = searchResults.size();

        // Only categories named "topic", in any case, become TopicInfo results; categoryCount
        // still counts every category. For example, a topic category with 4 items and one other
        // category logs 4 items and 2 categories.
        for (SearchResultCategory category : searchResults) {
            if (category.category.equalsIgnoreCase("topic")) {
                resultCount += category.searchResultItems.size();
                for (SearchResultItem item : category.searchResultItems) {
                    TopicInfo topic = new TopicInfo();
                    topic.feedType = "topic";
                    topic.remoteid = (String) item.remoteid;
                    topic.title = item.title;
                    wrappedSearchResults.add(topic);
                }
            }
        }

        // Checks only the first category's name for the top-result marker.
        if (!searchResults.isEmpty()) {
            contains = searchResults.get(0).category.contains(SearchResultItem.FEED_TYPE_TOP_RESULT);
        }

        logSearchResults(millisecondsToFetch, searchBar.getText().toString(), resultCount, contains, categoryCount, true);

        // The list update is sent to the UI thread because it changes views.
        FlipboardManager.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cloud.pickerList.showSearchResults(wrappedSearchResults);
            }
        });
    }

    @Override
    public final void onSearchFailed(long nanosecondsToFetch) {
        long millisecondsToFetch = System.currentTimeMillis() - nanosecondsToFetch;

        // A failed search is logged with zero items and categories and a success flag of 0.
        logSearchResults(millisecondsToFetch, searchBar.getText().toString(), 0, false, 0, false);
    }

    @Override
    public final void hideTopicList() {
        FlipboardManager.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cloud.pickerList.setDisplayState(PickerList.DisplayState.HIDE_ALL);
            }
        });

    }

    @Override
    public final boolean handleBackPressed() {
        return exitSearch();
    }

    @Override
    public final void logResuming(boolean newFragment) {
        // Resetting completed here means success in the paired exit event reflects only this
        // visit.
        super.logResuming(newFragment);
        completed = false;
        if (!usageReported) {
            UsageEvent.MethodEventData methodEventData;
            if (inAppPicker) {
                methodEventData = UsageEvent.MethodEventData.existing_user;
            } else if (FlipboardManager.instance.fromGiftOfFlipboard) {
                methodEventData = UsageEvent.MethodEventData.gift;
            } else {
                methodEventData = UsageEvent.MethodEventData.new_user;
            }
            UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch)
                    .set(UsageEvent.CommonEventData.type, "category_selector")
                    .set(UsageEvent.CommonEventData.nav_from, navFrom)
                    .set(UsageEvent.CommonEventData.method, methodEventData)
                    .submit();

            if (showPublisherMagazines || showMagazines) {
                UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch)
                        .set(UsageEvent.CommonEventData.type, "magazine_selector")
                        .set(UsageEvent.CommonEventData.nav_from, navFrom)
                        .set(UsageEvent.CommonEventData.method, methodEventData)
                        .submit();
            }
        }
    }

    @Override
    public final void logPausing(boolean leavingFragment) {
        super.logPausing(leavingFragment);
        // Hides the keyboard and ends any search before logging; this reads getActivity and the
        // search bar, so it needs both to be present.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
        exitSearch();
        if (!usageReported) {
            UsageEvent.MethodEventData methodEventData;
            if (inAppPicker) {
                methodEventData = UsageEvent.MethodEventData.existing_user;
            } else if (FlipboardManager.instance.fromGiftOfFlipboard) {
                methodEventData = UsageEvent.MethodEventData.gift;
            } else {
                methodEventData = UsageEvent.MethodEventData.new_user;
            }
            // Exit events report the selected count against the number shown, with success 1 only
            // after a done click that passed the minimum.
            int success = completed ? 1 : 0;
            UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch)
                    .set(UsageEvent.CommonEventData.type, "category_selector")
                    .set(UsageEvent.CommonEventData.nav_from, navFrom)
                    .set(UsageEvent.CommonEventData.method, methodEventData)
                    .set(UsageEvent.CommonEventData.tap_count, cloud.getSelectedTopics().size())
                    .set(UsageEvent.CommonEventData.number_items, cloud.getShownTopicsCount())
                    .set(UsageEvent.CommonEventData.success, success)
                    .submit();

            if (showPublisherMagazines || showMagazines) {
                UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch)
                        .set(UsageEvent.CommonEventData.type, "magazine_selector")
                        .set(UsageEvent.CommonEventData.nav_from, navFrom)
                        .set(UsageEvent.CommonEventData.method, methodEventData)
                        .set(UsageEvent.CommonEventData.tap_count, cloud.getSelectedMagazines().size())
                        .set(UsageEvent.CommonEventData.number_items, cloud.getShownMagazinesCount())
                        .set(UsageEvent.CommonEventData.success, success)
                        .submit();
            }
        }
        // Only a completed visit stops further reporting, so a visit that leaves without finishing
        // is logged again on its next resume and pause.
        if (completed) {
            usageReported = true;
        }
    }

    /**
     * Unregisters the back handler added in onStart; a detached fragment has no activity and is
     * skipped.
     */
    @Override
    public void onStop() {
        super.onStop();
        FlipboardActivity activity = (FlipboardActivity) getActivity();
        if (activity != null) {
            activity.removeBackPressHandler(this);
        }
    }

    /**
     * Every search from this picker is logged as an initial search from "topic_picker". The
     * boolean flags are sent as 1 or 0.
     */
    private static void logSearchResults(long millisecondsToFetch, String searchText,
                                         int numberItems, boolean containsTopResult,
                                         int numberCategories, boolean success) {
        UsageEvent.create(UsageEvent.EventAction.receive, UsageEvent.EventCategory.search)
                .set(UsageEvent.CommonEventData.number_items, numberItems)
                .set(UsageEvent.CommonEventData.item_type, "initial_search")
                .set(UsageEvent.CommonEventData.nav_from, "topic_picker")
                .set(UsageEvent.CommonEventData.success, success ? 1 : 0)
                .set(UsageEvent.CommonEventData.time_spent, millisecondsToFetch)
                .set(UsageEvent.CommonEventData.search_term, searchText)
                .set("top_result_offered", containsTopResult ? 1 : 0)
                .set("number_categories", numberCategories)
                .submit();
    }
}
