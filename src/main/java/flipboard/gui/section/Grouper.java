package flipboard.gui.section;

import flipboard.app.FlipboardApplication;
import flipboard.model.FeedItem;
import flipboard.model.SectionPageTemplate;
import flipboard.service.Section;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lays feed items out on pages. For the items at the head of a list it tries each page template
 * (one to three items on phones, up to four on tablets), scores how well each item fits its area
 * (Group.computeScore) and keeps the template with the best average; items that must have a page
 * to themselves (covers, albums, carousels, synthetic pages) always get the one-up template. A
 * section whose density override is "high" may have one item more on a page.
 */
public final class Grouper {
    static final String ONE_UP = "One Up";
    static final String HOME_FEED_COVER_STACKED = "Home Feed Cover Stacked";
    static final String HOME_FEED_COVER_SIDE_BY_SIDE = "Home Feed Cover Side By Side";

    /**
     * The position of each template is its item count minus one, so this order must stay:
     * getTemplate(int) indexes by item count and getOneUpTemplate takes index 0. Each area gives
     * x, y, width and height as fractions of the page, first for portrait and then for landscape.
     * For example, Two Up stacks its halves in portrait and sets them side by side in landscape.
     */
    private static final List<SectionPageTemplate> TEMPLATES = Arrays.asList(
            template(ONE_UP,
                    area(0, 0, 1, 1, 0, 0, 1, 1, true)),
            template("Two Up",
                    area(0, 0, 1, 0.5f, 0, 0, 0.5f, 1, false),
                    area(0, 0.5f, 1, 0.5f, 0.5f, 0, 0.5f, 1, false)),
            template("Three Up",
                    area(0, 0, 1, 0.5f, 0, 0, 0.5f, 1, true),
                    area(0, 0.5f, 0.5f, 0.5f, 0.5f, 0, 0.5f, 0.5f, false),
                    area(0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, false)),
            template("Four Up",
                    area(0, 0, 0.5f, 0.5f, 0, 0, 0.5f, 0.5f, false),
                    area(0.5f, 0, 0.5f, 0.5f, 0.5f, 0, 0.5f, 0.5f, false),
                    area(0, 0.5f, 0.5f, 0.5f, 0, 0.5f, 0.5f, 0.5f, false),
                    area(0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, false)));

    /**
     * These templates are not in TEMPLATES, so createGroup never scores them. They are reached
     * only by name or through getHomeFeedCoverTemplate, which uses index 0 on phones and 1 on
     * tablets.
     */
    private static final List<SectionPageTemplate> COVER_TEMPLATES = Arrays.asList(
            template(HOME_FEED_COVER_STACKED,
                    area(0, 0, 1, 0.6f, 0, 0, 0.6f, 1, true),
                    area(0, 0.6f, 1, 0.2f, 0.6f, 0, 0.4f, 0.5f, false),
                    area(0, 0.8f, 1, 0.2f, 0.6f, 0.5f, 0.4f, 0.5f, false)),
            template(HOME_FEED_COVER_SIDE_BY_SIDE,
                    area(0, 0, 1, 0.6f, 0, 0, 0.6f, 1, true),
                    area(0, 0.6f, 0.5f, 0.4f, 0.6f, 0, 0.4f, 0.5f, false),
                    area(0.5f, 0.6f, 0.5f, 0.4f, 0.6f, 0.5f, 0.4f, 0.5f, false)));

    /**
     * Item types that are laid out alone on a page.
     */
    private static final List<String> SINGLE_PAGE_TYPES = Arrays.asList("album", "sectioncover", "gift", "pagebox",
            "synthetic-client-profile-magazine-carousel", "synthetic-action-refresh", "synthetic-rate-me",
            "promotedvideo", "list");

    private Grouper() {
    }

    private static SectionPageTemplate template(String name, SectionPageTemplate.Area... areas) {
        SectionPageTemplate template = new SectionPageTemplate();
        template.name = name;
        template.areas = Arrays.asList(areas);
        return template;
    }

    private static SectionPageTemplate.Area area(float x, float y, float width, float height, float landscapeX,
            float landscapeY, float landscapeWidth, float landscapeHeight, boolean fullBleed) {
        SectionPageTemplate.Area area = new SectionPageTemplate.Area();
        area.x = x;
        area.y = y;
        area.width = width;
        area.height = height;
        area.landscapeX = landscapeX;
        area.landscapeY = landscapeY;
        area.landscapeWidth = landscapeWidth;
        area.landscapeHeight = landscapeHeight;
        area.fullBleedPortrait = fullBleed;
        area.fullBleedLandscape = fullBleed;
        return area;
    }

    public static SectionPageTemplate getOneUpTemplate() {
        return TEMPLATES.get(0);
    }

    /**
     * The template for a page of the given number of items, at most the largest there is.
     */
    public static SectionPageTemplate getTemplate(int numberOfItems) {
        // Counts are clamped into range. For example, 7 gives min(7, 4) - 1 = 3 (Four Up), and 0
        // or a negative count gives index 0 (One Up).
        return TEMPLATES.get(Math.max(0, Math.min(numberOfItems, TEMPLATES.size()) - 1));
    }

    /**
     * The template of that name (cover templates included), or the one-up template.
     */
    static SectionPageTemplate getTemplate(String name) {
        for (SectionPageTemplate template : TEMPLATES) {
            if (template.name.equals(name)) {
                return template;
            }
        }
        for (SectionPageTemplate template : COVER_TEMPLATES) {
            if (template.name.equals(name)) {
                return template;
            }
        }
        return getOneUpTemplate();
    }

    /**
     * The cover template of the home feed: the cover story above two stories stacked on phones,
     * side by side on tablets.
     */
    static SectionPageTemplate getHomeFeedCoverTemplate(boolean tablet) {
        return COVER_TEMPLATES.get(tablet ? 1 : 0);
    }

    private static boolean isSinglePageItem(FeedItem item) {
        // An item with no type also counts as a single-page item.
        return item.type == null || SINGLE_PAGE_TYPES.contains(item.type.toLowerCase());
    }

    /**
     * Lays out all the given items, in order, on pages that follow the previous pages, and logs
     * the score of each page. The list is emptied.
     */
    public static List<Group> createGroups(Section section, List<FeedItem> items, List<Group> previousGroups,
            List<FeedItem> featuredItems, int width, int height, boolean logScores) {
        List<Group> groups = new ArrayList<>();
        // This is a copy, so the caller's list is left unchanged while each new page still sees
        // the pages before it, for the tie rule and for startIndex.
        List<Group> previous = new ArrayList<>(previousGroups);
        Group group;
        // The loop ends only when createGroup finds no item left, which is why the caller's items
        // list ends up empty.
        while ((group = createGroup(section, items, previous, featuredItems, width, height, logScores)) != null) {
            groups.add(group);
            previous.add(group);
        }
        return groups;
    }

    /**
     * Lays out the next page from the head of the pending items and removes the items it took;
     * null items at the head are dropped. Returns null when no item is left. A page never repeats
     * the template of the page before it when another template scores as well.
     */
    static Group createGroup(Section section, List<FeedItem> pending, List<Group> previousGroups,
            List<FeedItem> featuredItems, int width, int height, boolean logScores) {
        while (!pending.isEmpty() && pending.get(0) == null) {
            pending.remove(0);
        }
        if (pending.isEmpty()) {
            return null;
        }
        // A square page counts as portrait.
        boolean portrait = height >= width;
        // The limit is 3 on phones and 4 on tablets, plus 1 for high density. No template holds
        // more than 4 items, so the extra one only matters on phones.
        int maxItems = (FlipboardApplication.instance.isTablet ? 4 : 3)
                + (section != null && "high".equals(section.getItemDensityOverride()) ? 1 : 0);
        SectionPageTemplate previousTemplate = previousGroups.isEmpty() ? null
                : previousGroups.get(previousGroups.size() - 1).template;
        // One Up is never skipped, so it always gets scored. It also stays the choice if every
        // template scores below -1.
        SectionPageTemplate best = getOneUpTemplate();
        float bestScore = -1;
        StringBuilder explanation = logScores ? new StringBuilder() : null;
        for (SectionPageTemplate template : TEMPLATES) {
            int count = template.getNumberOfItems();
            // If any of the first count items must stand alone, every multi-item template is
            // skipped. Only One Up is left, even if the lone item is not at the head.
            if (count > maxItems || count > pending.size() || count > 1 && hasSinglePageItem(pending, count)) {
                continue;
            }
            List<SectionPageTemplate.Area> areas = template.getAreas(portrait);
            float total = 0;
            for (int i = 0; i < count; i++) {
                FeedItem item = pending.get(i);
                float score = Group.computeScore(width, height, areas.get(i), section, item, portrait, explanation);
                if (featuredItems != null && featuredItems.contains(item)) {
                    // A featured item wants the largest room the page has.
                    score += 20 * areas.get(i).getWidth(portrait) * areas.get(i).getHeight(portrait);
                }
                total += score;
            }
            // Templates are compared by average score, so a template with more items does not win
            // just by adding more scores.
            float score = total / count;
            // Templates are tried in list order. On a tie, the earlier template is kept unless it
            // is the one the previous page used.
            if (score > bestScore || score == bestScore && best == previousTemplate) {
                best = template;
                bestScore = score;
            }
        }
        // The page number logged is 0-based: it is the count of earlier pages.
        SectionFragment.templateLog.info("Page %d: %s scores %s", previousGroups.size(), best.name, bestScore);
        if (explanation != null) {
            SectionFragment.templateLog.info("%s", explanation);
        }
        // subList is a view of pending, so the items are copied before that view is cleared, which
        // removes them from the caller's list.
        List<FeedItem> taken = new ArrayList<>(pending.subList(0, best.getNumberOfItems()));
        pending.subList(0, taken.size()).clear();
        Group group = new Group(taken, best);
        // startIndex is 1-based. For example, earlier pages of 3 and 2 items give 6.
        group.startIndex = countItems(previousGroups) + 1;
        // Only the first featured item on the page is recorded.
        if (featuredItems != null) {
            for (FeedItem item : taken) {
                if (featuredItems.contains(item)) {
                    group.featuredItem = item;
                    break;
                }
            }
        }
        return group;
    }

    private static boolean hasSinglePageItem(List<FeedItem> items, int count) {
        for (int i = 0; i < count; i++) {
            if (isSinglePageItem(items.get(i))) {
                return true;
            }
        }
        return false;
    }

    static int countItems(List<Group> groups) {
        int count = 0;
        for (Group group : groups) {
            count += group.items.size();
        }
        return count;
    }
}
