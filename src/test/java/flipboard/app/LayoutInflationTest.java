/*
 * Two resource checks. One inflates the profile magazine carousel layout under the app theme and
 * checks the views it names and the class of the root. The other compares the constants in the
 * bottom-sheet id holder classes with the generated R values.
 */
package flipboard.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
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
import flipboard.gui.SyncedViewPager;
import flipboard.gui.item.ProfileMagazineCarousel;

/**
 * Inflates a layout that no screen test reaches and checks that the views the code looks up are
 * there, of the classes the code casts them to; ids written as numbers keep their resources.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutInflationTest {

    /**
     * Inflates the layout and checks each (id, class) pair; returns the root.
     */
    private static View inflate(int layout, Object... idsAndClasses) {
        // Wrapping in the app theme lets theme attributes in the layout resolve. With a null
        // parent, the layout's own root is returned unattached.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_NewsReader);
        View root = LayoutInflater.from(context).inflate(layout, null);
        // Arguments come in pairs of id then class, so the loop steps by two. An odd count fails
        // with an index error when it reads the missing class.
        for (int i = 0; i < idsAndClasses.length; i += 2) {
            View view = root.findViewById((Integer) idsAndClasses[i]);
            Class<?> cls = (Class<?>) idsAndClasses[i + 1];
            // The entry name, for example empty_state_text, makes the messages readable. It is
            // looked up before the null check, so a missing view still names its id.
            String name = context.getResources().getResourceEntryName((Integer) idsAndClasses[i]);
            assertNotNull(name + " missing", view);
            // isInstance also accepts subclasses, so passing View.class only checks that the view
            // is present.
            assertTrue(name + " is a " + view.getClass().getName(), cls.isInstance(view));
        }
        return root;
    }

    @Test
    public void guiItemMagazineCarousel() {
        // Besides the four child views, the inflated root itself must be a
        // ProfileMagazineCarousel.
        assertTrue(inflate(R.layout.profile_magazine_carousel,
                R.id.magazine_background_container, View.class,
                R.id.magazine_background_pager, SyncedViewPager.class,
                R.id.magazine_carousel, CarouselView.class,
                R.id.empty_state_text, TextView.class)
                instanceof ProfileMagazineCarousel);
    }

    @Test
    public void idsWrittenAsNumbersKeepTheirResources() {
        // Each holder constant must equal the R value of the same name, so a change in R numbering
        // that the holders do not follow fails here.
        assertEquals(R.layout.list_sheet_view, BottomSheetLayoutIds.list_sheet_view);
        assertEquals(R.layout.sheet_list_item_subheader, BottomSheetLayoutIds.sheet_list_item_subheader);
        assertEquals(R.id.title, BottomSheetViewIds.title);
        assertEquals(R.id.thumb, BottomSheetViewIds.thumb);
        assertEquals(R.color.text_gray, BottomSheetColorIds.text_gray);
        assertEquals(R.bool.bottomsheet_is_tablet, BottomSheetBoolIds.bottomsheet_is_tablet);
        assertEquals(R.dimen.bottomsheet_default_sheet_width, BottomSheetDimenIds.bottomsheet_default_sheet_width);
        // This id is compared with a literal number, so renumbering the resource fails the test in
        // the same way.
        assertEquals(R.id.education_contributor_get_started_button, 2131886539);
    }
}
