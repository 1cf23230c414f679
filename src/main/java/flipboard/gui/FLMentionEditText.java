package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;

import flipboard.model.FLObject;
import flipboard.model.FeedItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A text input where "@username" mentions a person of the item being replied to (its author).
 * {@link #getMentions()} gives one object per person mentioned, with their "id", "username",
 * "name" and "service"; {@link #getStrippedText()} the plain text.
 */
public class FLMentionEditText extends FLEditText {
    private static final Pattern MENTION = Pattern.compile("@([\\w.]+)");

    private String service;
    /** The people who can be mentioned, by lower-case user name. */
    private final Map<String, FLObject> mentionable = new LinkedHashMap<>();

    public FLMentionEditText(Context context) {
        super(context);
    }

    public FLMentionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLMentionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The service whose people are mentioned.
     */
    public void setService(String service) {
        this.service = service;
    }

    /**
     * The item the text replies to; its author can be mentioned.
     */
    public void setItemReplyingTo(FeedItem item) {
        // Cleared on every call; a null item or one without an author user name leaves nobody to
        // mention.
        mentionable.clear();
        if (item != null && item.authorUsername != null) {
            FLObject person = new FLObject();
            person.put("id", item.userid);
            person.put("username", item.authorUsername);
            person.put("name", item.authorDisplayName);
            // Keyed in lower case so "@Ann" and "@ann" find the same person.
            mentionable.put(item.authorUsername.toLowerCase(), person);
        }
    }

    /**
     * The people mentioned in the text, each once, in the order first mentioned.
     */
    public FLObject[] getMentions() {
        List<FLObject> mentions = new ArrayList<>();
        Matcher matcher = MENTION.matcher(getText());
        while (matcher.find()) {
            FLObject person = mentionable.get(matcher.group(1).toLowerCase());
            if (person != null) {
                // A copy, so adding the service never changes the stored person; the service is
                // the one set when this is called.
                FLObject mention = new FLObject(person);
                mention.put("service", service);
                // A person mentioned twice is kept once, by FLObject equality.
                if (!mentions.contains(mention)) {
                    mentions.add(mention);
                }
            }
        }
        return mentions.toArray(new FLObject[mentions.size()]);
    }

    /**
     * The text without styling and surrounding spaces.
     */
    public String getStrippedText() {
        return getText().toString().trim();
    }
}
