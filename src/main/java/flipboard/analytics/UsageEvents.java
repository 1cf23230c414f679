package flipboard.analytics;

import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent.CommonEventData;
import flipboard.toolbox.usage.UsageEvent.EventAction;
import flipboard.toolbox.usage.UsageEvent.EventCategory;

import java.util.HashSet;
import java.util.Set;

public final class UsageEvents {
    /**
     * The section is optional, but the item must not be null; section.partnerInfo is dereferenced
     * whenever a section is given.
     */
    public static UsageEvent createItemEvent(EventCategory category, EventAction action, Section section, FeedItem item, String targetId) {
        UsageEvent event = UsageEvent.create(action, category);
        if (section != null) {
            event.set(CommonEventData.section_id, section.descriptor.remoteid).set(CommonEventData.partner_id, section.details.partnerId).set(CommonEventData.type, section.descriptor.feedType);
        }
        event.set(CommonEventData.url, item.sourceURL).set(CommonEventData.item_id, item.id).set(CommonEventData.item_type, item.type).set(CommonEventData.display_style, item.getDisplayStyle()).set(CommonEventData.item_partner_id, item.partnerID);
        if (item.referredByItems != null) {
            // A set so a magazine referenced by several referring items is listed once.
            Set<String> magazineIds = new HashSet();
            for (FeedItem refItem : item.referredByItems) {
                if (!(refItem.originalFlip == null || refItem.originalFlip.sectionLinks == null)) {
                    for (FeedSectionLink sectionLink : refItem.originalFlip.sectionLinks) {
                        if (sectionLink.isMagazine()) {
                            magazineIds.add(sectionLink.remoteid);
                        }
                    }
                }
            }
            if (!magazineIds.isEmpty()) {
                event.set(CommonEventData.magazine_list, Format.join(",", magazineIds));
            }
        }
        if (section != null) {
            // Only positive ad IDs are recorded.
            if (0 < section.adId) {
                event.set(CommonEventData.ad_id, Integer.valueOf(section.adId));
            }
            event.set(CommonEventData.ad_type, section.adType);
            event.set(CommonEventData.referring_section_id, section.referringSectionId);
        }
        event.set(CommonEventData.server_properties, item.getAdditionalUsage());
        // For paywalled services the current user is dereferenced, so a user must be logged in.
        if (Account.hasPaywall(item.contentService)) {
            User user = FlipboardManager.instance.user;
            event.set(CommonEventData.partner_paywall_status, user.getAccountStatus(item.contentService));
            event.set(CommonEventData.partner_paywall_access_level, user.getSubscriptionLevel(item.contentService));
        }
        event.set(CommonEventData.source, item.getSource());
        event.set(CommonEventData.target_id, targetId);
        return event;
    }

    public static UsageEvent createUrlEvent(EventCategory category, EventAction action, Section section, String url, String targetId) {
        UsageEvent event = UsageEvent.create(action, category);
        if (section != null) {
            event.set(CommonEventData.section_id, section.descriptor.remoteid);
            event.set(CommonEventData.partner_id, section.details.partnerId);
        }
        event.set(CommonEventData.url, url);
        event.set(CommonEventData.target_id, targetId);
        return event;
    }

    public static UsageEvent createMagazineTapEvent(String navFrom) {
        UsageEvent event = UsageEvent.create(EventAction.tap_flip, EventCategory.magazine);
        User user = FlipboardManager.instance.user;
        // The user must not be null here.
        int magazineCount = user.getAllMagazines().size();
        event.set(CommonEventData.number_items, Integer.valueOf(magazineCount));
        event.set(CommonEventData.nav_from, navFrom);
        return event;
    }
}
