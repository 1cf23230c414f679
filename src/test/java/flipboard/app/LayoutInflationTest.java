package flipboard.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import flipboard.bottomsheet.BottomSheetBoolIds;
import flipboard.bottomsheet.BottomSheetDimenIds;
import flipboard.bottomsheet.ui.BottomSheetColorIds;
import flipboard.bottomsheet.ui.BottomSheetLayoutIds;
import flipboard.bottomsheet.ui.BottomSheetViewIds;
import flipboard.gui.CarouselView;
import flipboard.gui.CustomHorizontalScrollView;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView;
import flipboard.gui.RoadBlock;
import flipboard.gui.SyncedViewPager;
import flipboard.gui.firstrun.TopicPickerMagazineRow;
import flipboard.gui.item.ProfileMagazineCarousel;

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
    public void guiRoadBlockBindsItsLogo() {
        RoadBlock roadBlock = (RoadBlock) inflate(R.layout.nyt_roadblock,
                R.id.road_block_logo, FLImageView.class,
                R.id.background_image, FLImageView.class,
                R.id.read_count, FLStaticTextView.class,
                R.id.explanation, FLStaticTextView.class,
                R.id.sign_in_link, FLTextView.class,
                R.id.subscribe_link, FLTextView.class);
        assertSame(roadBlock.findViewById(R.id.road_block_logo), roadBlock.serviceLogo);
    }

    @Test
    public void guiSectionScrubber() {
        inflate(R.layout.section_scrubber,
                R.id.section_scrubber_left_label, FLLabelTextView.class,
                R.id.section_scrubber_right_label, FLLabelTextView.class,
                R.id.section_scrubber, SeekBar.class,
                R.id.section_scrubber_spinner, FLBusyView.class,
                R.id.section_scrubber_compose, View.class,
                R.id.section_scrubber_audio, View.class);
    }

    @Test
    public void guiFirstrunMagazineRow() {
        assertTrue(inflate(R.layout.topic_picker_magazine_row,
                R.id.topic_picker_magazine_row_content_container, View.class,
                R.id.topic_picker_magazine_row_loading_indicator, ProgressBar.class,
                R.id.topic_picker_magazine_row_container, LinearLayout.class,
                R.id.topic_picker_magazine_row_header_container, View.class,
                R.id.topic_picker_magazine_row_header_text, TextView.class,
                R.id.topic_picker_magazine_row_scrollview, CustomHorizontalScrollView.class)
                instanceof TopicPickerMagazineRow);
    }

    @Test
    public void guiItemMagazineCarousel() {
        assertTrue(inflate(R.layout.profile_magazine_carousel,
                R.id.magazine_background_container, View.class,
                R.id.magazine_background_pager, SyncedViewPager.class,
                R.id.magazine_carousel, CarouselView.class,
                R.id.empty_state_text, TextView.class)
                instanceof ProfileMagazineCarousel);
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

    @Test
    public void idsWrittenAsNumbersKeepTheirResources() {
        assertEquals(R.layout.list_sheet_view, BottomSheetLayoutIds.list_sheet_view);
        assertEquals(R.layout.sheet_list_item_subheader, BottomSheetLayoutIds.sheet_list_item_subheader);
        assertEquals(R.id.title, BottomSheetViewIds.title);
        assertEquals(R.id.thumb, BottomSheetViewIds.thumb);
        assertEquals(R.color.text_gray, BottomSheetColorIds.text_gray);
        assertEquals(R.bool.bottomsheet_is_tablet, BottomSheetBoolIds.bottomsheet_is_tablet);
        assertEquals(R.dimen.bottomsheet_default_sheet_width, BottomSheetDimenIds.bottomsheet_default_sheet_width);
        assertEquals(R.id.education_contributor_get_started_button, 2131886539);
    }
}
