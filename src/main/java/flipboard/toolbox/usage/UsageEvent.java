package flipboard.toolbox.usage;

import java.util.HashMap;
import java.util.Map;

/**
 * One usage event: what was done ({@link EventAction}) in which part of the app
 * ({@link EventCategory}), with its data. Make one with {@link #create}, add data with the
 * chainable {@code set} (a null value is left out) and {@link #submit()} it, which hands it to the
 * running {@link UsageManager}; that adds the common properties and uploads it. Written and read
 * as JSON by its public fields.
 */
public class UsageEvent {
    public enum EventAction {
        accept_contributor_invite, comment, display, display_page, enter, exit, flip, follow, hint,
        hint_dismiss, hint_tap, long_click, mute, receive, save_image, share, show_find_friends,
        show_user_profile, social_card_view, subscribe, tap, tap_flip, unsubscribe, unwanted,
        view_cart, viewed
    }

    public enum EventCategory {
        firstlaunch, general, item, magazine, partner, performance, search, section, social, widget
    }

    /**
     * The data keys every part of the app shares.
     */
    public enum CommonEventData {
        ad_id, ad_type, display_style, flip_count, gift_picker, item_density_override, item_id,
        item_partner_id, item_type, layout_time_spent, magazine_category, magazine_id, magazine_list,
        magazine_name, magazine_type, method, nav_from, number_items, page_num, partner_id,
        partner_paywall_access_level, partner_paywall_status, referring_section_id, search_term,
        section_id, server_properties, source, stream_id, success, tap_count, target_id, time_spent,
        type, url, view_count
    }

    public enum MethodEventData {
        existing_user, gift, new_user
    }

    public enum EventDataType {
        private_mag, public_mag
    }

    public enum EventDataMethod {
        with_caption, without_caption
    }

    public enum ProductType {
        android
    }

    public EventAction event_action;
    public EventCategory event_category;
    public ProductType prod_type;
    /**
     * When the event was created, in milliseconds since the epoch.
     */
    public long time;
    /**
     * The common properties of the device, user and session, set by the UsageManager on submit.
     */
    public Map<String, Object> properties;
    public Map<String, Object> event_data;

    public static UsageEvent create(EventAction action, EventCategory category) {
        UsageEvent event = new UsageEvent();
        event.event_action = action;
        event.event_category = category;
        // The time of creation, not of submit or upload, so an event sent later from the cache
        // keeps it.
        event.time = System.currentTimeMillis();
        return event;
    }

    /**
     * Stored under the constant's name, e.g. CommonEventData.item_id under "item_id".
     */
    public UsageEvent set(CommonEventData key, Object value) {
        return set(key.name(), value);
    }

    /**
     * Synchronized so values set from several threads don't race on the map. A null value is
     * skipped, so it never removes or replaces an earlier value under that key.
     */
    public synchronized UsageEvent set(String key, Object value) {
        if (value != null) {
            // Made on the first non-null value; an event with no data keeps event_data null.
            if (event_data == null) {
                event_data = new HashMap<>();
            }
            event_data.put(key, value);
        }
        return this;
    }

    public void submit() {
        // Dropped when no UsageManager has been created yet.
        UsageManager.submitEvent(this);
    }
}
