/*
 * Routes a click in an item's bottom-sheet menu to one of seven actions, chosen by the menu item
 * id 0 to 6. Each action reads from the fragment that owns the flip view: its groups, section,
 * activity and bottom sheet. The current page's Group is found first, from the flip view's current
 * index. Ids 0, 4 and 6 open another screen or sheet. Ids 1, 2 and 3 close the sheet first and
 * then regroup, print scores or re-lay out the page. Id 5 runs the duplicate check.
 */
package flipboard.gui.section;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.flipboard.bottomsheet.commons.MenuSheetView;

import flipboard.activities.JsonExplorerActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.app.flipping.FlipView;
import flipboard.gui.ToastUtil;
import flipboard.gui.item.FeedItemHolder;
import flipboard.gui.section.item.PostItemView;
import flipboard.model.FeedItem;
import flipboard.sharepackages.SharePackageView;
import flipboard.util.FlipboardUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Handles the entries of the debug menu shown for an item of the section.
 */
final class SectionFragment$49 implements com.flipboard.bottomsheet.commons.MenuSheetView.OnMenuItemClickListener {
    /**
     * The flip view whose current page the actions work on; its index selects the Group in
     * fragment.groups.
     */
    final FlipView flipView;
    /**
     * The item view the menu was opened for; some actions cast it to FeedItemHolder or read its
     * tag as the FeedItem.
     */
    final View view;
    final SectionFragment fragment;

    SectionFragment$49(SectionFragment sectionFragment, FlipView flipView, View view) {
        this.fragment = sectionFragment;
        this.flipView = flipView;
        this.view = view;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        int currentViewIndex = this.flipView.getCurrentViewIndex();
        // Assumes fragment.groups is indexed like the flip view's pages; List.get throws if the
        // index is past the end of the list.
        Group group = this.fragment.groups.get(currentViewIndex);
        switch (menuItem.getItemId()) {
            case 0:
                Intent intent = new Intent(this.fragment.getActivity(), JsonExplorerActivity.class);
                // The view must be a FeedItemHolder, or the cast throws; the item id and the
                // section's remote id are passed as extras to the JSON viewer.
                intent.putExtra("feedItemId", ((FeedItemHolder) this.view).getItem().id);
                intent.putExtra("sectionId", this.fragment.section.descriptor.remoteid);
                this.fragment.startActivity(intent);
                return true;
            case 1:
                this.fragment.activity.bottomSheetLayout.dismissSheet(null);
                // Holds the groups of the pages before the current one; at index 3 this is groups
                // 0 to 2, and at index 0 it is an empty list.
                List emptyList = currentViewIndex > 0 ? this.fragment.groups.subList(0, currentViewIndex) : Collections.emptyList();
                List featuredItems = group.featuredItem != null ? Collections.singletonList(group.featuredItem) : Collections.emptyList();
                // Passes a new ArrayList copy of the current group's items, so the group's own
                // list is not the one handed to Grouper, along with the flip view's size.
                Grouper.createGroups(this.fragment.section, new ArrayList(group.items), emptyList, featuredItems, this.fragment.getFlipViewWidth(), this.fragment.getFlipViewHeight(), false);
                return true;
            case 2:
                this.fragment.activity.bottomSheetLayout.dismissSheet(null);
                FeedItem feedItem = (FeedItem) this.view.getTag();
                // Uses the tag's FeedItem position in the group as the index into the template's
                // areas; it is -1 when the item is not on this page, and then nothing is printed.
                int indexOf = group.items.indexOf(feedItem);
                if (indexOf >= 0) {
                    // Prints the item's score for its area in the current template next to its
                    // score in area 0 of the one-up template, so the two can be compared on the
                    // same flip view size.
                    System.out.println("current score: " + Group.computeScore(this.flipView.getWidth(), this.flipView.getHeight(), group.template.getAreas(true).get(indexOf), this.fragment.section, feedItem, true, null));
                    System.out.println("1up score: " + Group.computeScore(this.flipView.getWidth(), this.flipView.getHeight(), Grouper.getOneUpTemplate().getAreas(true).get(0), this.fragment.section, feedItem, true, null));
                }
                return true;
            case 3:
                this.fragment.activity.bottomSheetLayout.dismissSheet(null);
                ViewGroup viewGroup = (ViewGroup) this.flipView.getCurrentView();
                // Marks the page for layout before the walk over every child view, then requests
                // layout and a redraw so the changes made during the walk are measured and drawn
                // again.
                viewGroup.forceLayout();
                FlipboardUtil.forEachViewOfType(viewGroup, View.class, new SectionFragment$49$1(this));
                viewGroup.requestLayout();
                viewGroup.invalidate();
                return true;
            case 4:
                // Works only for a PostItemView on a phone; otherwise the sheet is closed and an
                // error toast is shown.
                if ((this.view instanceof PostItemView) && !FlipboardApplication.instance.isTablet) {
                    MenuSheetView menuSheetView;
                    // Builds a nested list sheet whose clicks go to SectionFragment$49$2, using
                    // the ids 0 to 5 added below.
                    menuSheetView = new MenuSheetView(this.fragment.getContext(), MenuSheetView.MenuType.LIST, null, new SectionFragment$49$2(this));
                    Menu menu = menuSheetView.getMenu();
                    menu.add(0, 0, 0, "Image top");
                    menu.add(0, 1, 0, "Image right");
                    menu.add(0, 2, 0, "Image right (full height)");
                    menu.add(0, 3, 0, "Full bleed");
                    menu.add(0, 4, 0, "No Image");
                    menu.add(0, 5, 0, "Reset");
                    menuSheetView.updateMenu();
                    this.fragment.activity.bottomSheetLayout.setPeekSheetTranslation(0.0f);
                    this.fragment.activity.bottomSheetLayout.showWithSheetView(menuSheetView);
                    this.fragment.activity.onBottomSheetShown();
                } else {
                    this.fragment.activity.bottomSheetLayout.dismissSheet(null);
                    ToastUtil.showError(this.fragment.activity, "Sorry, only works for post items and phone");
                }
                return true;
            case 5:
                SectionFragment.checkDuplicateItems(this.fragment);
                return true;
            case 6:
                // Inflates the article package layout with no parent, gives it a white background
                // and fills it from the section and the tagged FeedItem before showing it as the
                // sheet.
                SharePackageView sharePackageView = (SharePackageView) this.fragment.activity.getLayoutInflater().inflate(R.layout.package_article, null);
                sharePackageView.setBackgroundResource(R.color.white);
                sharePackageView.updateForItem(this.fragment.section, (FeedItem) this.view.getTag(), true);
                this.fragment.activity.bottomSheetLayout.setPeekSheetTranslation(0.0f);
                this.fragment.activity.bottomSheetLayout.showWithSheetView(sharePackageView);
                return true;
            default:
                // Any other id returns false, reporting the click as not handled.
                return false;
        }
    }
}
