package flipboard.gui.section;

import android.os.Parcel;
import android.os.Parcelable;

import flipboard.json.JsonUtils;
import flipboard.model.FeedItem;
import flipboard.model.SectionPageTemplate;
import flipboard.model.SidebarGroup;
import flipboard.service.AdResult;
import flipboard.service.Section;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The items of one page of a section and the template that places them: the n-th item goes into
 * the n-th area of the template (in the reading order of the orientation). A page may carry a
 * header item (the group item it was expanded from), a primary item (the one item the page stands
 * for in the section's item list), a featured item (placed in the largest area), a pagebox
 * (sidebarGroup), and startIndex, the position of its first item in the section counted from 1.
 * A saved group comes back with the template of the same name.
 */
public class Group implements Parcelable {
    public final List<FeedItem> items;
    public SectionPageTemplate template;
    public ItemSlot header;
    public ItemSlot primaryItem;
    public FeedItem featuredItem;
    public FeedItem coverStory;
    public SidebarGroup sidebarGroup;
    public int startIndex;
    public boolean homeFeedCover;

    public Group(List<FeedItem> items, SectionPageTemplate template) {
        // Copied so later changes to the caller's list leave the page as it is.
        this.items = new ArrayList<>(items);
        this.template = template;
    }

    /**
     * A group is valid when it has items and a template with an area for each.
     */
    public boolean isValid() {
        // Fewer items than areas still passes.
        return template != null && !items.isEmpty() && items.size() <= template.getNumberOfItems();
    }

    /**
     * Whether every item of the page is of the given type.
     */
    public boolean isType(String type) {
        // An empty page matches no type.
        if (items.isEmpty()) {
            return false;
        }
        for (FeedItem item : items) {
            if (!item.isType(type)) {
                return false;
            }
        }
        return true;
    }

    /**
     * How well an item fits an area of a page of width by height pixels, from 0 to 100. Pictures
     * want room: image, video, album and cover items score the share of the page the area takes,
     * and a picture that can fill the area scores more. Text wants little room: an item without a
     * picture scores higher the smaller the area, unless its text is long. A post with a picture
     * is best in about half a page. The section's density override doubles ("low") or halves
     * ("high") the room posts want. When explanation is given the reasons are appended to it.
     */
    public static float computeScore(int width, int height, SectionPageTemplate.Area area, Section section,
            FeedItem item, boolean portrait, StringBuilder explanation) {
        float areaWidth = area.getWidth(portrait);
        float areaHeight = area.getHeight(portrait);
        // Area sizes are fractions of the page, so their product is the share the area takes: a
        // half-width, full-height area gives 0.5.
        float share = areaWidth * areaHeight;
        boolean hasImage = item.getImage() != null && item.getImage().hasValidUrl();
        // The area's width is given in units of the page height, so the two numbers keep the
        // area's shape. For example, an area 0.5 wide and 1 high on a page 1000 wide and 2000 high
        // gives 0.25 by 1. Math.max keeps a zero height from dividing by zero.
        boolean canFill = hasImage && item.canShowFullBleedImage(areaWidth * width / Math.max(1, height), areaHeight);
        int textLength = length(item.getTitle()) + length(item.getStrippedExcerptText());
        String density = section != null ? section.getItemDensityOverride() : null;
        // A missing or unknown density leaves room at 1.
        float room = "low".equals(density) ? 2 : "high".equals(density) ? 0.5f : 1;
        float score;
        String reason;
        if (item.isImage() || item.isVideo() || item.isAlbum() || item.isSectionCover() || item.isGift()) {
            score = 100 * share;
            reason = "picture item";
        } else if (hasImage) {
            // With room 1, an area of half the page scores 100 and a full page scores 50. With
            // "low" (room 2) the full page is best.
            score = 100 - 100 * Math.abs(share - 0.5f * room);
            reason = "post with picture";
        } else {
            // Long texts (more than 300 characters) ask for about a half page.
            float wanted = (textLength > 300 ? 0.5f : 0.25f) * room;
            score = 100 - 100 * Math.abs(share - wanted);
            reason = "text item of " + textLength + " characters";
        }
        if (canFill) {
            // The bonus never lifts the score above 100.
            score = Math.min(100, score + 20);
            reason += ", picture fills the area";
        }
        // Applied after the bonus, and only to areas that cover the whole page.
        if (section != null && section.isFullBleedDisabled() && share >= 1) {
            score /= 2;
            reason += ", no full-page items in this section";
        }
        if (explanation != null) {
            // Each call appends one line, so a builder shared across calls collects one line per
            // item.
            explanation.append(item.id).append(": ").append(reason).append(" in ")
                    .append(Math.round(share * 100)).append("% of the page scores ").append(score).append('\n');
        }
        return score;
    }

    private static int length(String text) {
        return text == null ? 0 : text.length();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // readFromParcel reads these values in exactly this order. A field added here must be read
        // there at the same place.
        dest.writeString(template != null ? template.name : null);
        dest.writeInt(items.size());
        for (FeedItem item : items) {
            dest.writeString(JsonUtils.toJson(item));
        }
        // Only the slot's item is saved, so a slot holding a null item comes back as no slot at
        // all.
        dest.writeString(header != null && header.item != null ? JsonUtils.toJson(header.item) : null);
        dest.writeString(primaryItem != null && primaryItem.item != null ? JsonUtils.toJson(primaryItem.item) : null);
        dest.writeString(featuredItem != null ? JsonUtils.toJson(featuredItem) : null);
        dest.writeString(coverStory != null ? JsonUtils.toJson(coverStory) : null);
        dest.writeString(sidebarGroup != null ? JsonUtils.toJson(sidebarGroup) : null);
        dest.writeInt(startIndex);
        dest.writeInt(homeFeedCover ? 1 : 0);
    }

    public static final Parcelable.Creator<Group> CREATOR = new GroupCreator();

    static Group readFromParcel(Parcel source) {
        String templateName = source.readString();
        int count = source.readInt();
        List<FeedItem> items = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            items.add(JsonUtils.fromString(source.readString(), FeedItem.class));
        }
        // The template is not stored whole; it is found again by its saved name.
        Group group = new Group(items, Grouper.getTemplate(templateName));
        FeedItem headerItem = readItem(source);
        group.header = headerItem != null ? new ItemSlot(headerItem) : null;
        FeedItem primary = readItem(source);
        group.primaryItem = primary != null ? new ItemSlot(primary) : null;
        group.featuredItem = readItem(source);
        group.coverStory = readItem(source);
        String sidebarJson = source.readString();
        group.sidebarGroup = sidebarJson != null ? JsonUtils.fromString(sidebarJson, SidebarGroup.class) : null;
        group.startIndex = source.readInt();
        // Booleans travel as ints, and any non-zero value reads back as true.
        group.homeFeedCover = source.readInt() != 0;
        return group;
    }

    private static FeedItem readItem(Parcel source) {
        String json = source.readString();
        return json != null ? JsonUtils.fromString(json, FeedItem.class) : null;
    }

    /**
     * Reads back the groups a section saved with its state.
     */
    static final class GroupCreator implements Parcelable.Creator<Group> {

        @Override
        public final Group createFromParcel(Parcel source) {
            return Group.readFromParcel(source);
        }

        @Override
        public final Group[] newArray(int size) {
            return new Group[size];
        }
    }

    /**
     * The group of a full-page ad: the ad's placeholder item and the ad to show. Ad groups are never
     * saved with the section's pages.
     */
    public static final class AdGroup extends Group {
        /**
         * This is not written to the parcel. An AdGroup uses Group's writeToParcel, so it reads
         * back as a plain Group without its ad.
         */
        public final AdResult adResult;

        AdGroup(FeedItem item, SectionPageTemplate template, AdResult adResult) {
            // Always a one-item page holding the ad's placeholder.
            super(Collections.singletonList(item), template);
            this.adResult = adResult;
        }
    }

    /**
     * Holds the item that plays a role on a page: the header item that heads it, or the primary item
     * it was expanded from.
     */
    public static final class ItemSlot {
        public final FeedItem item;

        public ItemSlot(FeedItem item) {
            this.item = item;
        }
    }

    /**
     * The kinds of single-item cover page a Group can be made for.
     */
    public enum Type {
        SECTION_COVER,
        GIFT_COVER
    }
}
