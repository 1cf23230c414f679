/*
 * Routes a lengthened share-link response. A gift-of-Flipboard payload opens its section in-app;
 * otherwise a flipboard-scheme URL goes to FlipboardUrlHandler, and any other URL opens through an
 * ACTION_VIEW intent. receiveGiftOfFlipboard builds a cover item from the link's context map,
 * attaches it to a new or existing section on the current user, and returns an intent for that
 * section together with the gift object. LaunchDialogs uses the same call to build its gift
 * dialog.
 */
package flipboard.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import flipboard.json.JsonUtils;
import flipboard.model.FeedItem;
import flipboard.model.FlipItExtras;
import flipboard.model.GiftOfFlipboardObject;
import flipboard.model.Image;
import flipboard.model.LengthenURLResponse;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardUrlHandler;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Format;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public final class ShareLinkUtil {

    public static boolean isSuccessfulResponse(LengthenURLResponse urlResponse) {
        return urlResponse != null &&
                urlResponse.success &&
                urlResponse.result != null &&
                urlResponse.result.url != null;
    }

    public static boolean isGiftOfFlipboard(FlipItExtras flipItExtras) {
        // Checks every field that receiveGiftOfFlipboard reads, plus an intent value of
        // "gift_of_flipboard".
        return flipItExtras != null &&
                flipItExtras.data != null &&
                flipItExtras.data.context != null &&
                flipItExtras.data.gift_of_flipboard != null &&
                flipItExtras.data.gift_of_flipboard.original != null &&
                "gift_of_flipboard".equals(flipItExtras.data.intent);
    }

    public static void handleLengthenedUrl(Context context, LengthenURLResponse.Result result, String referringSource, Intent referringIntent) {
        final Uri destinationUri = Uri.parse(result.url);
        boolean handledInternally = false;
        if (result.branch_share != null && result.branch_share.data != null
                && !TextUtils.isEmpty(result.branch_share.data.intent)) {
            // Only the gift intent gets special handling; any other value falls through to plain
            // URL handling.
            switch (result.branch_share.data.intent) {
                case "gift_of_flipboard":
                    Pair<Intent, GiftOfFlipboardObject> p = receiveGiftOfFlipboard(context, result.branch_share, referringSource);
                    // When the gift flow is turned off in config or the payload is incomplete, p
                    // is null and the link opens like any other URL.
                    handledInternally = p != null;
                    if (handledInternally) {
                        context.startActivity(p.first);
                    }
                    break;
            }
        }
        if (!handledInternally) {
            if (destinationUri.getScheme().equals("flipboard")) {
                FlipboardUrlHandler.handleUrl(context, destinationUri, referringSource, referringIntent);
            } else {
                context.startActivity(new Intent(Intent.ACTION_VIEW).setData(destinationUri));
            }
        }
    }

    public static Pair<Intent, GiftOfFlipboardObject> receiveGiftOfFlipboard(Context context, FlipItExtras flipItExtras, String referringSource) {
        Pair<Intent, GiftOfFlipboardObject> ret = null;

        // The payload must pass isGiftOfFlipboard and the config flag must be on, or null is
        // returned with no changes to the user.
        if (isGiftOfFlipboard(flipItExtras) && FlipboardManager.instance.getConfigSetting().EnableGiftOfFlipboardReceiveFlow) {
            android.support.v4.util.ArrayMap<String, String> gift_of_flip_context = flipItExtras.data.context;
            GiftOfFlipboardObject gift_of_flip = flipItExtras.data.gift_of_flipboard;
            GiftOfFlipboardObject.GiftData gift_of_flip_original = gift_of_flip.original;
            FeedItem toc = new FeedItem();
            toc.title = gift_of_flip_original.sectionTitle;
            if (gift_of_flip_context != null) {
                toc.authorDisplayName = gift_of_flip_context.get("sharer_name");
                toc.authorImage = new Image();
                toc.authorImage.smallURL = gift_of_flip_context.get("sharer_avatar_url");
                toc.imageURL = gift_of_flip_context.get("cover_image_url");
                String categories = gift_of_flip_context.get("topic_tags");
                if (!android.text.TextUtils.isEmpty(categories)) {
                    // Tags are split on commas without trimming, so "news,tech" gives ["news",
                    // "tech"] and "news, tech" keeps a leading space on "tech".
                    toc.categories = new ArrayList<String>(Arrays.asList(categories.split(",")));
                }
            }
            toc.type = "gift";

            User user = FlipboardManager.instance.user;
            // An existing section is reused, so its gift cover (its first page) is replaced.
            Section section = user.getSection(gift_of_flip_original.remoteid);
            if (section == null) {
                section = new Section(gift_of_flip_original.remoteid, gift_of_flip_original.sectionTitle, gift_of_flip_original.service, null, false);
            }
            section.giftCover = toc;
            // Users without a Flipboard account get a temporary section. Otherwise the section
            // returned by addSection replaces the local reference, and that returned section
            // builds the intent.
            if (user.hasNoFlipboardAccount()) {
                user.addTempSection(section);
            } else {
                section = user.addSection(section, false, false, null);
            }
            Intent intent;
            intent = section.buildIntent(context, referringSource);
            // Together these flags reuse an existing instance of the target activity on the back
            // stack and clear the activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The gift object travels in the intent as a JSON string.
            intent.putExtra(GiftOfFlipboardObject.EXTRA_GIFT_OF_FLIPBOARD, JsonUtils.toJson(gift_of_flip));
            ret = new Pair<>(intent, gift_of_flip);
        }
        Log.main.log(Format.format("receiveGiftOfFlipboard: %s", ret));
        return ret;
    }

    public static void addContextParam(Map<String, String> params, String key, String value) {
        // Prefixes the key, so "sharer" is stored as "context.sharer"; an existing entry under
        // that key is replaced.
        params.put(String.format("context.%s", key), value);
    }

}
