package flipboard.util;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.ActionSheetListener;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.sharepackages.ShareDispatch;
import flipboard.sharepackages.ShareFallback;
import flipboard.sharepackages.SharePackage;
import flipboard.sharepackages.SharePackageUtil;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Shares the item to the app picked: its share package (short link, picture, text) is made, then
 * handed to the app.
 */
final class SocialActions$1 extends ActionSheetListener {
    final FlipboardActivity activity;
    final Section section;
    final FeedItem item;
    final String navFrom;
    final List<ResolveInfo> targets;

    SocialActions$1(FlipboardActivity activity, Section section, FeedItem item, String navFrom, List<ResolveInfo> targets) {
        this.activity = activity;
        this.section = section;
        this.item = item;
        this.navFrom = navFrom;
        this.targets = targets;
    }

    @Override
    public final void onItemClicked(DialogFragment dialog, int which) {
        ResolveInfo target = targets.get(which);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setComponent(new ComponentName(target.activityInfo.packageName, target.activityInfo.name));
        SharePackage sharePackage = new SharePackage();
        sharePackage.sourceURL = item.sourceURL;
        // The share picture comes first; where it cannot be made (no storage permission) the
        // share goes on without one.
        SharePackageUtil.renderShareImage(activity, section, item, true)
                .onErrorResumeNext(Observable.<Uri>just(null))
                .map(new SocialActions$8(sharePackage))
                .flatMap(SharePackageUtil.createSharePackageMapper(activity, section, item))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new ShareFallback(activity, section, item))
                .subscribe(new ShareDispatch(intent, activity, item, section, navFrom));
    }
}
