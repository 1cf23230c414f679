/*
 * Shows one section item as selectable, indented JSON in a scroll view, found from the intent's
 * "sectionId" and "feedItemId"; when no item is found, the id text is shown instead.
 */
package flipboard.activities;

import android.os.Bundle;
import android.widget.ScrollView;

import flipboard.gui.FLTextView;
import flipboard.json.JsonUtils;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.toolbox.ToolboxUtils;

/**
 * A debug screen showing an item as indented JSON: the item "feedItemId" of the section
 * "sectionId".
 */
public class JsonExplorerActivity extends FlipboardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Section section = flipboardManager.user.getSection(getIntent().getStringExtra("sectionId"));
        String itemId = getIntent().getStringExtra("feedItemId");
        // Looks up only when both the section and the id exist; otherwise the item stays null.
        FeedItem item = section != null && itemId != null ? section.getItemByIdString(itemId) : null;
        FLTextView text = new FLTextView(this);
        text.setTextIsSelectable(true);
        // String.valueOf prints "null" when no id was passed.
        text.setText(item != null ? ToolboxUtils.prettyJson(JsonUtils.toJson(item)) : String.valueOf(itemId));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
