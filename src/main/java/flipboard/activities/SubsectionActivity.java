/*
 * Builds a one-column list of section titles from the sidebar groups of the section named by
 * EXTRA_SECTION_ID, and returns the remote id of the tapped row. The same subsections filter
 * serves both this screen and hasSubsections, so a caller that checks first sees exactly the items
 * the list would show.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import flipboard.model.FeedItem;
import flipboard.model.SidebarGroup;
import flipboard.service.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the subsections of a section: the section links among its sidebar groups. A tap ends with
 * RESULT_OK and the chosen section's id as "sid"; back ends with RESULT_CANCELED.
 */
public class SubsectionActivity extends FlipboardActivity implements AdapterView.OnItemClickListener {
    public static final String EXTRA_SERVICE = "extra_service";
    public static final String EXTRA_SECTION_ID = "extra_section_id";

    private final List<FeedItem> subsections = new ArrayList<>();

    /**
     * Whether the groups hold any subsection.
     */
    public static boolean hasSubsections(List<SidebarGroup> groups) {
        // Builds the whole list just to test whether it is empty; null groups give false.
        return !subsections(groups).isEmpty();
    }

    /**
     * Keeps, in group order and with duplicates, the items that are sections with a remote id.
     * Null groups or null item lists are skipped, so the result can be empty but is never null.
     */
    static List<FeedItem> subsections(List<SidebarGroup> groups) {
        List<FeedItem> found = new ArrayList<>();
        if (groups != null) {
            for (SidebarGroup group : groups) {
                if (group.items != null) {
                    for (FeedItem item : group.items) {
                        // The remote id is required because onItemClick returns it as "sid" and
                        // titles fall back to it.
                        if (item.isSection() && item.section != null && item.section.remoteid != null) {
                            found.add(item);
                        }
                    }
                }
            }
        }
        return found;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An unknown or missing id leaves the list empty and shows a blank list rather than
        // finishing.
        Section section = flipboardManager.user.getSection(getIntent().getStringExtra(EXTRA_SECTION_ID));
        if (section != null) {
            subsections.addAll(subsections(section.sidebarGroups));
        }
        List<String> titles = new ArrayList<>();
        for (FeedItem item : subsections) {
            // The fallback cannot be null, since the filter kept only items that have a remote id.
            titles.add(item.section.title != null ? item.section.title : item.section.remoteid);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        // position indexes subsections directly, because titles were built one for one in the same
        // order.
        data.putExtra("sid", subsections.get(position).section.remoteid);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public String getPageName() {
        return "subsections";
    }
}
