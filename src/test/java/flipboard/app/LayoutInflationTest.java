package flipboard.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import flipboard.gui.FLEditText;
import flipboard.gui.FLTextView;
import flipboard.gui.SelectableTopicTagView;
import flipboard.gui.tabs.SlidingTabLayout;

/**
 * Inflates one layout of each package that holds layouts and checks that the views the code
 * looks up are there, of the classes the code casts them to.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutInflationTest {

    /**
     * Inflates the layout and checks each (id, class) pair; returns the root.
     */
    private static View inflate(int layout, Object... idsAndClasses) {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_NewsReader);
        View root = LayoutInflater.from(context).inflate(layout, null);
        for (int i = 0; i < idsAndClasses.length; i += 2) {
            View view = root.findViewById((Integer) idsAndClasses[i]);
            Class<?> cls = (Class<?>) idsAndClasses[i + 1];
            String name = context.getResources().getResourceEntryName((Integer) idsAndClasses[i]);
            assertNotNull(name + " missing", view);
            assertTrue(name + " is a " + view.getClass().getName(), cls.isInstance(view));
        }
        return root;
    }

    @Test
    public void activitiesAboutScreen() {
        inflate(R.layout.about_screen,
                R.id.about_userid, FLTextView.class,
                R.id.about_udid, FLTextView.class,
                R.id.about_build_date, FLTextView.class,
                R.id.about_flipboard_version, FLTextView.class,
                R.id.about_flipboard_copyright, FLTextView.class,
                R.id.about_flipboard_logo, ImageView.class);
    }

    @Test
    public void guiPinScreen() {
        inflate(R.layout.pin_screen, R.id.pin_input, FLEditText.class, R.id.pin_submit, View.class);
    }

    @Test
    public void guiSectionSuggestedUsers() {
        inflate(R.layout.suggested_users,
                R.id.suggested_users_pager, ViewPager.class,
                R.id.suggested_users_tab_strip, SlidingTabLayout.class);
    }

    @Test
    public void guiFirstrunTopicRow() {
        inflate(R.layout.topic_picker_list_item,
                R.id.topic_1, SelectableTopicTagView.class,
                R.id.topic_2, SelectableTopicTagView.class,
                R.id.topic_3, SelectableTopicTagView.class,
                R.id.topic_4, SelectableTopicTagView.class);
    }

    @Test
    public void guiItemMagazineTile() {
        inflate(R.layout.magazine_carousel_tile, R.id.title, TextView.class, R.id.sub_title, TextView.class);
    }

    @Test
    public void widgetItemLayout() {
        inflate(R.layout.widget_large,
                R.id.widget, View.class, R.id.image, ImageView.class, R.id.logo, ImageView.class,
                R.id.logo_hint, TextView.class, R.id.flipit, ImageView.class, R.id.title, TextView.class,
                R.id.list, TextView.class, R.id.avatar, ImageView.class, R.id.author, TextView.class,
                R.id.referrer, TextView.class, R.id.widget_chevron_next, ImageView.class,
                R.id.widget_chevron_previous, ImageView.class);
    }
}
