/*
 * Builds a topic search screen and opens the topic tapped. newInstance stores the opening
 * section's remote id in the arguments, and onCreateView builds a column holding a search bar and
 * a list. The search bar reports back to this fragment as its observer. Each callback hands a list
 * of items to show(), which posts a single update that replaces both the results list and the
 * adapter's titles. onItemClick then maps the tapped row back to its result, finds or makes a
 * section for it and opens that section.
 */
package flipboard.gui.discovery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import flipboard.activities.BaseFragment;
import flipboard.app.R;
import flipboard.gui.SearchResultObserver;
import flipboard.gui.TopicSearchBar;
import flipboard.model.SearchResultCategory;
import flipboard.model.SearchResultItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds topics to read: a search field, and the topics whose names match what is typed; a tap on
 * one opens it as a section. Opened from a section, that section is left out of the results.
 */
public class DiscoveryFragment extends BaseFragment implements SearchResultObserver, AdapterView.OnItemClickListener {
    /**
     * Argument key for the opening section's remote id; it holds null when no section was given,
     * and then no result is filtered out.
     */
    static final String ARGUMENT_SECTION_ID = "sid";

    /**
     * Kept in step with the adapter: entry i here is the item whose title is row i of the list.
     * onItemClick relies on this, and both are only changed together inside show()'s runnable.
     */
    final List<SearchResultItem> results = new ArrayList<>();
    ArrayAdapter<String> adapter;
    View root;

    public static DiscoveryFragment newInstance(Section section) {
        DiscoveryFragment fragment = new DiscoveryFragment();
        Bundle arguments = new Bundle();
        // Only the id is stored; onSearchResultsReceived compares it as a string with
        // String.valueOf of each result's remoteid.
        arguments.putString(ARGUMENT_SECTION_ID, section != null ? section.descriptor.remoteid : null);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout column = new LinearLayout(inflater.getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackgroundResource(R.color.white);
        // taps must not fall through to the section under this fragment
        column.setClickable(true);
        TopicSearchBar searchBar = new TopicSearchBar(inflater.getContext());
        searchBar.setHint(R.string.search_topics_hint);
        searchBar.setSingleLine(true);
        searchBar.setSearchResultObserver(this);
        column.addView(searchBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ListView list = new ListView(inflater.getContext());
        // The adapter is backed by a growable list, so show() can clear it and add to it.
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // A height of 0 with weight 1 makes the list take all the height left under the search
        // bar.
        column.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root = column;
        return column;
    }

    @Override
    public void onSearchResultsReceived(List<SearchResultCategory> categories, long startTime) {
        final List<SearchResultItem> found = new ArrayList<>();
        // With no id stored, equals(null) is false for every item, so every topic result is kept.
        String ownId = getArguments() != null ? getArguments().getString(ARGUMENT_SECTION_ID) : null;
        for (SearchResultCategory category : categories) {
            // the top results are repeated in the full "topic" list
            if ("topic".equals(category.category) && category.searchResultItems != null) {
                for (SearchResultItem item : category.searchResultItems) {
                    if (!String.valueOf(item.remoteid).equals(ownId)) {
                        found.add(item);
                    }
                }
            }
        }
        show(found);
    }

    @Override
    public void onSearchFailed(long startTime) {
        // A failed search empties the list, the same as hideTopicList does.
        show(new ArrayList<SearchResultItem>());
    }

    @Override
    public void hideTopicList() {
        show(new ArrayList<SearchResultItem>());
    }

    /**
     * Posts the swap to root's message queue, so the two lists change in one step on the UI
     * thread. Before onCreateView has set root, it returns and does nothing.
     */
    private void show(final List<SearchResultItem> found) {
        if (root == null) {
            return;
        }
        root.post(new Runnable() {
            @Override
            public void run() {
                results.clear();
                results.addAll(found);
                adapter.clear();
                for (SearchResultItem item : found) {
                    adapter.add(item.title);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes results, which holds the items in the same order as the adapter's
        // rows.
        SearchResultItem item = results.get(position);
        String remoteId = String.valueOf(item.remoteid);
        User user = FlipboardManager.instance.user;
        // A section the user already has is reused. Otherwise a temporary section is made from the
        // result's id and title, and it is added to the user before it is opened.
        Section section = user.getSection(remoteId);
        if (section == null) {
            section = new Section(remoteId, item.title, null, null, false);
            user.addTempSection(section);
        }
        // The string "discovery" is passed as the navFrom of the opened section.
        startActivity(section.buildIntent(getActivity(), "discovery"));
    }
}
