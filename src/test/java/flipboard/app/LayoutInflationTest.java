package flipboard.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
    public void activitiesSectionScreen() {
        inflate(R.layout.section_activity_view,
                R.id.section_bottom_bar_swipe_hint, TextView.class,
                R.id.section_bottom_bar_save_account, View.class,
                R.id.section_bottom_bar_viewflipper, ViewSwitcher.class,
                R.id.fragment_container, ViewGroup.class);
    }

    @Test
    public void guiSectionRateMePage() {
        assertTrue(inflate(R.layout.item_rate_me) instanceof ViewGroup);
    }

    @Test
    public void guiFirstrunTopicMeasureView() {
        assertTrue(inflate(R.layout.topic_picker_topic_textview) instanceof TextView);
    }

    @Test
    public void guiItemMagazineTiles() {
        inflate(R.layout.magazine_carousel_tile, R.id.title, TextView.class, R.id.sub_title, TextView.class);
        inflate(R.layout.magazine_carousel_tile_end_card, R.id.magazine_tile_more, TextView.class, R.id.view_all_button, View.class);
    }

    @Test
    public void widgetLoadingLayout() {
        inflate(R.layout.widget_loading, R.id.widget, View.class, R.id.logo, ImageView.class);
    }
}
