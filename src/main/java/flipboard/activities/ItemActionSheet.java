package flipboard.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MenuItem;

import com.flipboard.bottomsheet.commons.MenuSheetView;

import flipboard.app.R;
import flipboard.gui.ReportIssueView;
import flipboard.gui.section.ItemHiddenMessage;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.JiraClient;
import flipboard.service.ResultObserver;
import flipboard.service.Section;
import flipboard.toolbox.lifecycle.ResponseSubscriber;
import flipboard.util.CoverPromotionService;
import flipboard.util.FlipboardUtil;
import flipboard.util.ImageSaver;
import flipboard.util.Log;
import flipboard.util.SocialActions;

/**
 * Runs the actions of an item's menu (the options sheet of a long press, the detail toolbar):
 * share, flip into a magazine, the tuning menu, save the image, the debug menu and the issue report
 * form. An open sheet closes first.
 */
public final class ItemActionSheet {

    /**
     * Only static members, so no instances.
     */
    private ItemActionSheet() {
    }

    /**
     * @param tuningListener opens the tuning menu; may be null where there is none
     * @param debugMenuView  the debug menu shown for option_debug; may be null
     * @return true when the id is one of the menu's actions
     */
    static boolean onItemAction(FlipboardActivity activity, Section section, FeedItem item, String navFrom,
                                ItemLongClickListener tuningListener, MenuSheetView debugMenuView, int itemId) {
        // The sheet closes even when the id turns out not to be an action.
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
            // The magazine is the section's remoteid; the item is named by its magazine item id,
            // not by item.id.
            FlipboardManager.instance.getFlap().removeItemFromMagazine(section.descriptor.remoteid,
                    FlipboardUtil.getMagazineItemId(section, item), new RemoveFromMagazineObserver(section, item));
        } else if (itemId == R.id.option_promote_to_cover) {
            CoverPromotionService.resetCover(section, FlipboardUtil.getMagazineItemId(section, item),
                    new PromoteToCoverObserver(section, item));
        } else if (itemId == R.id.option_debug && debugMenuView != null) {
            // The debug menu takes the place of the sheet just closed.
            activity.bottomSheetLayout.showWithSheetView(debugMenuView);
        } else if (itemId == R.id.option_report_bug) {
            // Inflated without a parent; the dialog gives it one.
            ReportIssueView form = (ReportIssueView) activity.getLayoutInflater().inflate(R.layout.report_issue_view, null);
            // Cancel only closes the dialog; nothing is sent.
            new AlertDialog.Builder(activity).setTitle(R.string.option_report_bug).setView(form)
                    .setPositiveButton(R.string.send_button, new ReportIssueSendListener(form))
                    .setNegativeButton(R.string.cancel_button, null).show();
        } else {
            return false;
        }
        return true;
    }

    /**
     * The tap listener of an item's menu, in a sheet or a toolbar; see {@link ItemActionSheet}.
     */
    public static final class MenuClickListener implements MenuSheetView.OnMenuItemClickListener, MenuItem.OnMenuItemClickListener {
        final FlipboardActivity activity;
        final Section section;
        final FeedItem item;
        final String navFrom;
        final ItemLongClickListener tuningListener;
        final MenuSheetView debugMenuView;

        public MenuClickListener(FlipboardActivity activity, Section section, FeedItem item, String navFrom,
                                 ItemLongClickListener tuningListener, MenuSheetView debugMenuView) {
            this.activity = activity;
            this.section = section;
            this.item = item;
            this.navFrom = navFrom;
            this.tuningListener = tuningListener;
            this.debugMenuView = debugMenuView;
        }

        @Override
        public final boolean onMenuItemClick(MenuItem menuItem) {
            // True marks the tap as used.
            return ItemActionSheet.onItemAction(activity, section, item, navFrom, tuningListener, debugMenuView,
                    menuItem.getItemId());
        }
    }

    /**
     * Hears the server take an item out of a magazine; then, on the main thread, the item leaves the
     * section and its card in the feed gives way to the removed notice.
     */
    static final class RemoveFromMagazineObserver implements ResultObserver, Runnable {
        final Section section;
        final FeedItem item;

        RemoveFromMagazineObserver(Section section, FeedItem item) {
            this.section = section;
            this.item = item;
        }

        @Override
        public final void notifySuccess(Object result) {
            // The reply can arrive off the main thread. Changing the section and posting to the UI
            // bus happen in run() on the main thread.
            FlipboardManager.instance.runOnUiThread(this);
        }

        @Override
        public final void notifyFailure(String message) {
            // On failure the item stays in the section and only a warning is logged.
            Log.main.warning("removing %s from %s failed: %s", item.id, section.descriptor.remoteid, message);
        }

        @Override
        public final void run() {
            // Removes the first equal entry. If the item is already gone, nothing changes.
            section.items.remove(item);
            FlipboardManager.instance.user.uiBus.onEvent(new ItemHiddenMessage(item, R.string.removed_item_text));
        }
    }

    /**
     * Hears whether the server made an item its magazine's cover; the answer is only logged.
     */
    static final class PromoteToCoverObserver implements ResultObserver {
        final Section section;
        final FeedItem item;

        PromoteToCoverObserver(Section section, FeedItem item) {
            this.section = section;
            this.item = item;
        }

        @Override
        public final void notifySuccess(Object result) {
            CoverPromotionService.log.info("%s is now the cover of %s", item.id, section.descriptor.remoteid);
        }

        @Override
        public final void notifyFailure(String message) {
            CoverPromotionService.log.warning("making %s the cover of %s failed: %s", item.id, section.descriptor.remoteid, message);
        }
    }

    /**
     * The send button of the issue report form the item sheet opens: files the report, with the form's
     * fields, in the issue tracker.
     */
    static final class ReportIssueSendListener implements DialogInterface.OnClickListener {
        final ReportIssueView form;

        ReportIssueSendListener(ReportIssueView form) {
            this.form = form;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // The fields are read when Send is tapped, with the enum choices sent by name.
            JiraClient.getInstance().createIssue(form.summary.getText().toString(), form.description.getText().toString(),
                    form.selectedType.name(), form.selectedPriority.name(), form.selectedArea.name(),
                    form.selectedRepro.name(), form.reporter.getText().toString(), form.selectedLocale.code)
                    .subscribe(new ResponseSubscriber<String>());
        }
    }
}
