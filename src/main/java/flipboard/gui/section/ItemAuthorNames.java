package flipboard.gui.section;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.model.ConfigSetting;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.FLTextUtil;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The texts and small pictures that say who an item is from: author names, publisher, why the item
 * is in the feed, where it was flipped, avatar placeholders; and the links of the terms text.
 */
public final class ItemAuthorNames {
    /**
     * The avatar colours, picked by the hash of a name.
     */
    private static final int[] AVATAR_COLORS = {0xffe57373, 0xff64b5f6, 0xff81c784, 0xffffb74d, 0xffba68c8,
            0xff4db6ac, 0xff90a4ae, 0xfff06292};

    private ItemAuthorNames() {
    }

    /**
     * The author's display name, else the user name, else null.
     */
    public static String getAuthorDisplayName(FeedItem item) {
        if (!TextUtils.isEmpty(item.authorDisplayName)) {
            return item.authorDisplayName;
        }
        return TextUtils.isEmpty(item.authorUsername) ? null : item.authorUsername;
    }

    /**
     * The name of the site that published the item: its source domain, else the host of its URL.
     */
    public static String getPublisherText(FeedItem item) {
        if (!TextUtils.isEmpty(item.sourceDomain)) {
            return item.sourceDomain;
        }
        if (item.sourceURL != null) {
            // Uri.parse does not throw on bad input. It gives a null host when the string has no
            // authority, such as a relative path.
            String host = Uri.parse(item.sourceURL).getHost();
            if (host != null) {
                return host.startsWith("www.") ? host.substring(4) : host;
            }
        }
        return null;
    }

    /**
     * The attribution line of an item: the author and the publisher, whichever are known.
     */
    public static String getAuthorNames(FeedItem item) {
        String author = getAuthorDisplayName(item);
        String publisher = getPublisherText(item);
        // The publisher is left out when it matches the author, ignoring case, so the name is not
        // shown twice. The separator is a middle dot (U+00B7).
        if (author != null && publisher != null && !author.equalsIgnoreCase(publisher)) {
            return author + " \u00b7 " + publisher;
        }
        // Returns null when neither the author nor the publisher is known.
        return author != null ? author : publisher;
    }

    /**
     * A title for the item's picture when it is saved: the item's title, else its author.
     */
    public static String getTitle(FeedItem item) {
        return !TextUtils.isEmpty(item.getTitle()) ? item.getTitle() : getAuthorDisplayName(item);
    }

    /**
     * The author's image when it has an address to load; otherwise none, so the placeholder shows.
     */
    public static Image resolveAuthorImage(Image authorImage, String service) {
        // A null result makes the caller show the letter placeholder instead.
        return authorImage != null && authorImage.hasValidUrl() ? authorImage : null;
    }

    /**
     * The magazine the item was flipped into, its title tappable to open it, or null. With
     * skipCurrentSection, a flip into the section being read gives null.
     */
    public static CharSequence getFlippedInText(FeedItem item, Section section, String navFrom, int linkColor,
            boolean onColor, boolean skipCurrentSection) {
        FeedSectionLink magazine = null;
        if (item.sectionLinks != null) {
            // The first magazine link wins, and null links are skipped.
            for (FeedSectionLink link : item.sectionLinks) {
                if (link != null && link.isMagazine()) {
                    magazine = link;
                    break;
                }
            }
        }
        if (magazine == null || TextUtils.isEmpty(magazine.title)
                || skipCurrentSection && section != null && section.matchesId(magazine.remoteid)) {
            return null;
        }
        SpannableString text = new SpannableString(magazine.title);
        text.setSpan(new android.text.style.ForegroundColorSpan(linkColor), 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return FLTextUtil.linkify(text, Collections.singletonList(magazine), navFrom, onColor);
    }

    /**
     * Why the item is in the feed: who shared it ("Shared by ..." with the sharer's name linked to
     * their profile, or the number of friends who shared it), or null.
     */
    public static CharSequence getReasonText(FeedItem item, Section section, String navFrom, boolean onColor) {
        List<FeedItem> sharers = item.referredByItems;
        if (sharers == null || sharers.isEmpty()) {
            return null;
        }
        Resources resources = FlipboardApplication.instance.getResources();
        // With several sharers, only their count is shown, with no link.
        if (sharers.size() > 1) {
            return String.format(resources.getString(R.string.shared_by_n_of_your_friends), sharers.size());
        }
        FeedItem sharer = sharers.get(0);
        String name = getAuthorDisplayName(sharer);
        if (name == null) {
            return null;
        }
        FeedSectionLink profile = sharer.getAuthorSectionLink();
        String text = String.format(resources.getString(R.string.shared_by_format), name);
        // Without a profile link, the text is returned plain.
        return profile != null ? FLTextUtil.linkify(text, Collections.singletonList(profile), navFrom, onColor) : text;
    }

    public static int getAvatarColor(int hash) {
        // Masking clears the sign bit, so a negative hash still gives a valid index. For example,
        // -1 becomes 2147483647, and 2147483647 % 8 = 7. Math.abs would leave Integer.MIN_VALUE
        // negative.
        return AVATAR_COLORS[(hash & Integer.MAX_VALUE) % AVATAR_COLORS.length];
    }

    /**
     * A round avatar of the given size and colour with the first letter of the name.
     */
    public static Drawable createAvatarPlaceholder(Context context, String name, int size, int color) {
        // Bitmap.createBitmap throws for a width or height of zero or less, so the size is raised
        // to at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, size), Math.max(1, size), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        if (!TextUtils.isEmpty(name)) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(size / 2f);
            paint.setTextAlign(Paint.Align.CENTER);
            String letter = name.substring(0, 1).toUpperCase(Locale.getDefault());
            // ascent is negative and descent positive, so subtracting half their sum moves the
            // baseline down and centres the letter vertically.
            canvas.drawText(letter, size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * A background that runs from clear at the top to the colour at the given opacity (in percent)
     * at the bottom, so text on a picture stays readable.
     */
    public static Drawable createGradient(int color, int opacityPercent) {
        // The opacity is clamped to 0..100 before scaling. For example, 60 gives 153 and 50 gives
        // round(127.5) = 128.
        int alpha = Math.round(255 * Math.max(0, Math.min(100, opacityPercent)) / 100f);
        // The colour's own alpha is discarded: the top is the same colour at alpha 0, and the
        // bottom is that colour at the computed alpha.
        int bottom = (color & 0x00ffffff) | (alpha << 24);
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color & 0x00ffffff, bottom});
    }

    /**
     * The item of the list with the given remote id (itself or its section's), or null.
     */
    public static FeedItem findItem(String remoteId, List<FeedItem> items) {
        if (remoteId == null || items == null) {
            return null;
        }
        for (FeedItem item : items) {
            // The first item whose own id or whose section's id matches is returned.
            if (remoteId.equals(item.remoteid) || item.section != null && remoteId.equals(item.section.remoteid)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Makes "terms of use" and "privacy policy" in the text open the addresses the config names,
     * and lets the links be tapped.
     */
    public static void applyLinks(TextView textView) {
        if (textView == null || textView.getText() == null) {
            return;
        }
        ConfigSetting config = FlipboardManager.instance.getConfigSetting();
        SpannableString text = new SpannableString(textView.getText());
        Resources resources = textView.getResources();
        link(text, resources.getString(R.string.about_terms_of_use), config.TermsOfUseURLString);
        link(text, resources.getString(R.string.about_privacy_policy), config.PrivacyPolicyURLString);
        textView.setText(text);
        // Without LinkMovementMethod, taps on the URLSpans would do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static void link(SpannableString text, String phrase, String url) {
        // If the config has no address, the phrase stays plain text.
        if (url == null) {
            return;
        }
        // Matching ignores case, and only the first occurrence of the phrase is linked. If the
        // phrase is absent, nothing is linked.
        int start = text.toString().toLowerCase(Locale.getDefault()).indexOf(phrase.toLowerCase(Locale.getDefault()));
        if (start >= 0) {
            text.setSpan(new URLSpan(url), start, start + phrase.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
