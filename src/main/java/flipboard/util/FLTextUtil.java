/*
 * Builds a span copy of the text in which each link's title, found by plain substring search,
 * becomes a SectionLinkSpan. Tapping one opens the section through
 * AccountFlowLauncher.openSection, which adds a temporary section when the user lacks it.
 */
package flipboard.util;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.model.FeedSectionLink;
import flipboard.service.Section;

import java.util.List;

/**
 * Text with the titles of section links made tappable: each link's title where it first occurs in
 * the text opens that section. Links are drawn in the link colour, or in white over a coloured
 * background ({@code onColor}).
 */
public final class FLTextUtil {
    private FLTextUtil() {
    }

    public static CharSequence linkify(CharSequence text, List<FeedSectionLink> links, String navFrom, boolean onColor) {
        // With nothing to mark, the original text comes back as it is rather than as a copy.
        if (text == null || links == null || links.isEmpty()) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        String plain = text.toString();
        // Resolved once before the loop, so every span shares one colour.
        int linkColor = onColor ? Color.WHITE : FlipboardApplication.instance.getResources().getColor(R.color.link_blue);
        for (FeedSectionLink link : links) {
            if (link == null || link.title == null || link.title.length() == 0) {
                continue;
            }
            // Case-sensitive, and only the first match counts: a title that occurs twice is linked
            // once, and one that is absent adds no span.
            int start = plain.indexOf(link.title);
            if (start >= 0) {
                // The span covers exactly the title; for example "News" found at 10 marks
                // characters 10 to 14.
                spannable.setSpan(new SectionLinkSpan(link, navFrom, linkColor), start, start + link.title.length(), 0);
            }
        }
        return spannable;
    }

    /**
     * Opens the linked section when tapped.
     */
    static final class SectionLinkSpan extends ClickableSpan {
        final FeedSectionLink link;
        final String navFrom;
        final int color;

        SectionLinkSpan(FeedSectionLink link, String navFrom, int color) {
            this.link = link;
            this.navFrom = navFrom;
            this.color = color;
        }

        @Override
        public void onClick(View widget) {
            Context context = widget.getContext();
            // A tap from a view not hosted by a FlipboardActivity does nothing, since openSection
            // needs one.
            if (context instanceof FlipboardActivity) {
                AccountFlowLauncher.openSection((FlipboardActivity) context, new Section(link), navFrom);
            }
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            // Replaces ClickableSpan's default drawing, which uses the theme's link colour and an
            // underline.
            paint.setColor(color);
            paint.setUnderlineText(false);
        }
    }
}
