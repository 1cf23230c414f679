package flipboard.activities;

import android.app.AlertDialog;

import com.flipboard.bottomsheet.commons.MenuSheetView;

import flipboard.app.R;
import flipboard.gui.ReportIssueView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.CoverPromotionService;
import flipboard.util.FlipboardUtil;
import flipboard.util.ImageSaver;
import flipboard.util.SocialActions;

/**
 * Runs the actions of an item's menu (the options sheet of a long press, the detail toolbar):
 * share, flip into a magazine, the tuning menu, save the image, the debug menu and the issue report
 * form. An open sheet closes first.
 */
public final class ItemActionSheet {

    private ItemActionSheet() {
    }

    /**
     * @param tuningListener opens the tuning menu; may be null where there is none
     * @param debugMenuView  the debug menu shown for option_debug; may be null
     * @return true when the id is one of the menu's actions
     */
    static boolean onItemAction(FlipboardActivity activity, Section section, FeedItem item, String navFrom,
                                ItemLongClickListener tuningListener, MenuSheetView debugMenuView, int itemId) {
        if (activity.bottomSheetLayout != null && activity.bottomSheetLayout.isSheetShowing()) {
            activity.bottomSheetLayout.dismissSheet();
        }
        if (itemId == R.id.option_share) {
            SocialActions.share(activity, section, item, navFrom);
        } else if (itemId == R.id.option_add_to_magazine) {
            SocialActions.shareWithAnimation(activity, activity.getContentView(), section, item, navFrom);
        } else if (itemId == R.id.option_show_tuning_menu && tuningListener != null) {
            tuningListener.onLongClick();
        } else if (itemId == R.id.option_save_image_to_disk) {
            ImageSaver.saveImage(activity, item, section);
        } else if (itemId == R.id.option_remove_from_magazine) {
            FlipboardManager.instance.getFlap().removeItemFromMagazine(section.descriptor.remoteid,
                    FlipboardUtil.getMagazineItemId(section, item), new ItemActionSheet$2(section, item));
        } else if (itemId == R.id.option_promote_to_cover) {
            CoverPromotionService.resetCover(section, FlipboardUtil.getMagazineItemId(section, item),
                    new ItemActionSheet$3(section, item));
        } else if (itemId == R.id.option_debug && debugMenuView != null) {
            activity.bottomSheetLayout.showWithSheetView(debugMenuView);
        } else if (itemId == R.id.option_report_bug) {
            ReportIssueView form = (ReportIssueView) activity.getLayoutInflater().inflate(R.layout.report_issue_view, null);
            new AlertDialog.Builder(activity).setTitle(R.string.option_report_bug).setView(form)
                    .setPositiveButton(R.string.send_button, new ItemActionSheet$4(form))
                    .setNegativeButton(R.string.cancel_button, null).show();
        } else {
            return false;
        }
        return true;
    }
}
