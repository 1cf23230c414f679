/*
 * Prepares shared content for an article: an off-screen share card rendered to an image Uri, an Rx
 * mapper that turns a SharePackage into an observable of SharePackages, and a send intent that is
 * filled in and started. fillShareIntent reads the shortURL field of the SharePackage and falls
 * back to the item's source URL when it is null. It then builds a subject from the item's kind and
 * a body whose form depends on whether the target component looks like a mail app. saveShareImage
 * and the cover snapshot both write fixed file names in the activity's external cache directory,
 * so each call replaces the previous file.
 */
package flipboard.sharepackages;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.app.flipping.FlipPage2;
import flipboard.app.flipping.FlipUtil;
import flipboard.app.flipping.PageSnapshotUtil;
import flipboard.gui.FLBitmapView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.Format;
import flipboard.toolbox.ToolboxUtils;
import flipboard.toolbox.ViewUtils;
import flipboard.util.FlipboardUtil;
import flipboard.util.PermissionTransformers;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import rx.Observable;
import rx.functions.Func1;

public final class SharePackageUtil {
    /**
     * Returns a ShareUrlShortener built from the item, section and activity, typed as the Rx
     * mapper the caller composes into its chain.
     */
    public static Func1<SharePackage, Observable<SharePackage>> createSharePackageMapper(FlipboardActivity baseActivity, Section section, FeedItem feedItem) {
        return new ShareUrlShortener(feedItem, section, baseActivity);
    }

    /**
     * Builds an off-screen share card and returns an observable of its image Uri. The chain from
     * the view's ready events is composed first, and only then is the view filled, measured, laid
     * out and prepared for drawing. Each ready event passes a write-external-storage permission
     * check before ShareBitmapRenderer maps it. The boolean is handed to updateForItem unchanged.
     */
    public static Observable<Uri> renderShareImage(FlipboardActivity baseActivity, Section section, FeedItem feedItem, boolean metricCurrencyColumns) {
        SharePackageView sharePackageView = (SharePackageView) baseActivity.getLayoutInflater().inflate(R.layout.package_article, null);
        Observable writable = sharePackageView.getReadyEvents().compose(PermissionTransformers.requirePermission(baseActivity, "android.permission.WRITE_EXTERNAL_STORAGE")).map(new ShareBitmapRenderer(baseActivity));
        sharePackageView.updateForItem(section, feedItem, metricCurrencyColumns);
        // Both specs are UNSPECIFIED with size 0, so the view picks its own preferred size, which
        // the next line uses as its layout bounds.
        sharePackageView.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
        sharePackageView.layout(0, 0, sharePackageView.getMeasuredWidth(), sharePackageView.getMeasuredHeight());
        FlipUtil.prepareForDrawing(sharePackageView, true, 0);
        // ShareImageListener is attached to every FLBitmapView in the card's view tree.
        FlipboardUtil.forEachViewOfType(sharePackageView, FLBitmapView.class, new ShareImageListener());
        return writable;
    }

    /**
     * Returns null when the bitmap or the cache directory is null, when the file cannot be
     * created, or when an IOException is thrown. Otherwise it returns a file Uri of the saved
     * JPEG.
     */
    static Uri saveShareImage(FlipboardActivity flipboardActivity, Bitmap bitmap) {
        Uri uri = null;
        if (bitmap != null) {
            try {
                File externalCacheDir = flipboardActivity.getExternalCacheDir();
                if (externalCacheDir != null) {
                    File file = new File(externalCacheDir, "share_image.jpg");
                    // The old file is removed so that createNewFile can succeed. If it is still
                    // there, createNewFile returns false and no Uri is produced.
                    if (file.exists()) {
                        file.delete();
                    }
                    if (file.createNewFile()) {
                        FlipboardUtil.saveBitmap(bitmap, file);
                        uri = Uri.fromFile(file);
                    }
                }
            } catch (IOException e) {
            }
        }
        return uri;
    }

    /**
     * The intent must carry an explicit component, because its name decides between an HTML mail
     * body and a plain-text body. EXTRA_TEXT first gets the bare URL, and the composed body
     * overwrites it at the end, just before the intent is started.
     */
    static void fillShareIntent(Intent intent, SharePackage sharePackage, FlipboardActivity flipboardActivity, FeedItem feedItem) {
        String url = sharePackage.shortURL != null ? sharePackage.shortURL : feedItem.sourceURL;
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.putExtra("android.intent.extra.TEXT", url);
        String title;
        String subject;
        // Status items get an "item by author on service" subject and no title. Other kinds get
        // "Kind: title", with a null title read as empty. Kinds that match none of the checks get
        // no subject at all.
        if (feedItem.isStatus()) {
            String formatString = flipboardActivity.getString(R.string.tweet_by_name_on_service_format);
            String authorName = feedItem.authorDisplayName;
            String serviceName = ToolboxUtils.capitalize(feedItem.service);
            // The service name is capitalized and then compared ignoring case, which selects the
            // tweet label; any other service gets the status-update label.
            if ("twitter".equalsIgnoreCase(serviceName)) {
                subject = Format.format(formatString, flipboardActivity.getString(R.string.tweet), authorName, serviceName);
            } else {
                subject = Format.format(formatString, flipboardActivity.getString(R.string.status_update), authorName, serviceName);
            }
            title = null;
        } else {
            title = feedItem.title;
            if (title == null) {
                title = "";
            }
            if (feedItem.isPost()) {
                subject = Format.format("%s: %s", flipboardActivity.getString(R.string.article), title);
            } else if (feedItem.isVideo()) {
                subject = Format.format("%s: %s", flipboardActivity.getString(R.string.video), title);
            } else if (feedItem.isImage()) {
                subject = Format.format("%s: %s", flipboardActivity.getString(R.string.picture), title);
            } else if (feedItem.isAlbum()) {
                subject = Format.format("%s: %s", flipboardActivity.getString(R.string.album), title);
            } else if (feedItem.isAudio()) {
                subject = Format.format("%s: %s", flipboardActivity.getString(R.string.audio), title);
            } else if (feedItem.isSection()) {
                subject = Format.format(flipboardActivity.getString(R.string.you_might_like_section_on_flipboard_format), title);
            } else if (feedItem.isGift()) {
                subject = Format.format(flipboardActivity.getString(R.string.receive_gift_of_flipboard_email_title), feedItem.authorDisplayName, title);
            } else {
                subject = null;
            }
        }
        if (subject != null) {
            intent.putExtra("android.intent.extra.SUBJECT", subject);
        }
        String body = null;
        boolean isHtml;
        // Mail targets get HTML. Gifts get a gift page. Other items get a snapshot of the current
        // flip page attached as EXTRA_STREAM, and if no snapshot can be attached they get an
        // excerpt as the body instead.
        if (intent.getComponent().toString().toLowerCase(Locale.US).contains("mail")) {
            if (feedItem.isGift()) {
                String giftTitle = feedItem.getTitle();
                body = Format.format("<p>\n<h2 style=\"font-family: georgia; font-weight: 100\">Newsapp for %s</h2>\n<p style=\"font-family: georgia; color: #999999\"><em>From </em>%s</p>\n<p style=\"font-family: georgia\">%s</p>\n<h3 style=\"font-family: sans-serif; color: #0099cc;\"><a href=\"%s\"><u>Open Gift</u></h3></a>\n</p>", giftTitle, feedItem.authorDisplayName, Format.format(FlipboardApplication.instance.getResources().getString(R.string.receive_gift_of_flipboard_email_message), giftTitle, giftTitle), url);
            } else {
                boolean attachedCover = false;
                FlipPage2 page = flipboardActivity.getCurrentFlipPage();
                if (page != null) {
                    File externalCacheDir = flipboardActivity.getExternalCacheDir();
                    if (externalCacheDir != null) {
                        File file = new File(externalCacheDir + "/cover.jpg");
                        // Downscale wide page snapshots before attaching them
                        if (page.width > 600) {
                            Matrix matrix = new Matrix();
                            matrix.setScale(600.0F / page.width, 600.0F / page.width);
                            Bitmap bitmap = page.createBitmap(matrix);
                            FlipboardUtil.saveBitmap(bitmap, file);
                            bitmap.recycle();
                        } else {
                            FlipboardUtil.saveBitmap(page.createBitmap(null), file);
                        }
                        // The page snapshot is recycled once the cover has been written, and the
                        // scaled bitmap above is recycled right after it is saved.
                        PageSnapshotUtil.recycle(page);
                        intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
                        attachedCover = true;
                    }
                }
                if (!attachedCover) {
                    String excerptText = feedItem.getStrippedExcerptText();
                    if (!TextUtils.isEmpty(excerptText)) {
                        intent.setType("text/html");
                        // Strip soft hyphens
                        body = excerptText.replaceAll("\u00ad", "");
                        // Example: a 350-character excerpt keeps its first 297 characters plus
                        // "...", giving exactly 300.
                        if (body.length() > 300) {
                            body = Format.format("%s...", body.substring(0, 297));
                        }
                    }
                }
            }
            isHtml = true;
        } else if (feedItem.isGift()) {
            body = Format.format(flipboardActivity.getString(R.string.send_gift_of_flipboard_message), feedItem.title, url);
            isHtml = false;
        } else {
            body = feedItem.isStatus() ? feedItem.getPlainText() : feedItem.title;
            intent.setType("text/plain");
            isHtml = false;
        }
        // Combines the body and the URL. An empty body leaves only the URL: linked or in the
        // section format for HTML, bare for plain text. A body without links is followed by the
        // URL. A body that already contains links replaces the URL entirely. Plain example: body
        // "Hello" and URL U give "Hello\n\nU".
        if (TextUtils.isEmpty(body)) {
            if (isHtml) {
                if (feedItem.isSection()) {
                    url = Format.format(flipboardActivity.getString(R.string.check_out_section_format), title, url, url);
                } else {
                    url = Format.format("<a href=%s>%s</a>", url, url);
                }
            }
        } else if (ViewUtils.extractLinks(body, 0).isEmpty()) {
            if (isHtml) {
                if (feedItem.isSection()) {
                    url = Format.format("%s<br/><br/>%s", Format.format(flipboardActivity.getString(R.string.check_out_section_format), title, url, url), body);
                } else {
                    url = Format.format("%s<br/><br/><a href=%s>%s</a>", body, url, url);
                }
            } else {
                url = Format.format("%s\n\n%s", body, url);
            }
        } else {
            url = body;
        }
        // HTML bodies, except for gifts, get a footer built from the localized format, a fixed
        // site link and the app name. Html.fromHtml then turns the markup into styled text for
        // EXTRA_TEXT.
        if (isHtml) {
            if (!feedItem.isGift()) {
                String footerFormat = flipboardActivity.getString(R.string.email_body_footer_format);
                Object[] footerArgs = new Object[2];
                footerArgs[0] = "http://newsapp.example";
                footerArgs[1] = FlipboardManager.getAppName();
                url = Format.format("%s<br/><br/>%s", url, Format.format(footerFormat, footerArgs));
            }
            intent.putExtra("android.intent.extra.TEXT", Html.fromHtml(url));
        } else {
            intent.putExtra("android.intent.extra.TEXT", url);
        }
        flipboardActivity.startActivity(intent);
    }
}
