/*
 * Picks the share message template from the section and item, and fills it with the package's
 * short URL, the section title and the section URL.
 */
package flipboard.sharepackages;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.toolbox.Format;

import rx.functions.Action1;

/**
 * Function which fills in the share package's text based on the section and the item.
 */
public final class ShareFallback implements Action1 {
	final FlipboardActivity activity;
	final Section section;
	final FeedItem item;

	public ShareFallback(FlipboardActivity activity, Section section, FeedItem item) {
		this.activity = activity;
		this.section = section;
		this.item = item;
	}

	@Override
	public final void call(Object o) {
		SharePackage sp = (SharePackage)o;
		FlipboardActivity activity = this.activity;
		Section section = this.section;
		FeedItem item = this.item;
		String shortenedURL = sp.shortURL;
		String sectionUrl = sp.sectionUrl;

		// The first match wins. The three section templates need a sectionUrl, and the magazine
		// and general ones also need the section to be public, while the topic one ignores
		// privacy. Example: a private magazine with a sectionUrl skips all three section branches,
		// unless it is also a topic, and falls to the item checks.
		if (sectionUrl != null && section.isMagazine() && !section.descriptor._private) {
			sp.text = Format.format(activity.getString(R.string.share_package_story_magazine), shortenedURL, section.getTitle(), sectionUrl);
		} else if (sectionUrl != null && section.isTopic()) {
			sp.text = Format.format(activity.getString(R.string.share_package_story_topic), shortenedURL, section.getTitle(), sectionUrl);
		} else if (sectionUrl != null && section.isGeneralSection() && !section.descriptor._private) {
			sp.text = Format.format(activity.getString(R.string.share_package_story_generic), shortenedURL, section.getTitle(), sectionUrl);
		} else if (item.isGift()) {
			sp.text = Format.format(activity.getString(R.string.send_gift_of_flipboard_message), item.title, shortenedURL);
		} else if (item.isSection()) {
			sp.text = Format.format(activity.getString(R.string.you_might_like_section_on_flipboard_format), shortenedURL);
		} else {
			sp.text = Format.format(activity.getString(R.string.share_package_story_no_section), shortenedURL);
		}
	}
}
