package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import flipboard.app.R;
import flipboard.gui.personal.NotificationsFragment;
import flipboard.gui.personal.ServiceListFragment;
import flipboard.gui.section.SuggestedUsersFragment;

/**
 * The content guide as a screen of its own: a service's list of sections (the "service_id" extra,
 * the app's own by default; a folder of it with "pageKey", titled "title"). With
 * {@link #EXTRA_GIFT_PICKER} it shows the gift picker, with {@link #EXTRA_FIND_PEOPLE} (a user id)
 * the people suggested to that user, with {@link #EXTRA_NOTIFICATIONS} the user's notifications;
 * "extra_usage_login_opened_from" says where from.
 */
public class ContentDrawerTabletActivity extends FlipboardActivity {
    public static final String EXTRA_GIFT_PICKER = "extra_gift_picker";
    public static final String EXTRA_FIND_PEOPLE = "extra_find_people";
    public static final String EXTRA_NOTIFICATIONS = "extra_notifications";

    /**
     * Opens the content guide of the service; null opens the app's own.
     */
    public static void open(Context context, String serviceId) {
        Intent intent = new Intent(context, ContentDrawerTabletActivity.class);
        // A null id falls back to the app's own service in onCreate.
        intent.putExtra("service_id", serviceId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        // Only on first creation: after a recreation the fragment manager restores "content", and
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            String navFrom = intent.getStringExtra("extra_usage_login_opened_from");
            Fragment fragment;
            // The checks are in priority order: gift picker, then people, then notifications, then
            // the service list.
            if (intent.getBooleanExtra(EXTRA_GIFT_PICKER, false)) {
                fragment = GiftPickerFragment.newInstance(navFrom);
            } else if (intent.hasExtra(EXTRA_FIND_PEOPLE)) {
                fragment = SuggestedUsersFragment.newInstance(intent.getStringExtra(EXTRA_FIND_PEOPLE), navFrom);
            } else if (intent.getBooleanExtra(EXTRA_NOTIFICATIONS, false)) {
                fragment = new NotificationsFragment();
            } else {
                String serviceId = intent.getStringExtra("service_id");
                fragment = ServiceListFragment.newInstance(serviceId != null ? serviceId : "flipboard",
                        intent.getStringExtra("pageKey"), intent.getStringExtra("title"));
            }
            // Tagged "content", the tag the restored fragment keeps.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, "content").commit();
        }
    }

    @Override
    public String getPageName() {
        return "content_drawer";
    }
}
