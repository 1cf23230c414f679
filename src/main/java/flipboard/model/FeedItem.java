package flipboard.model;

import flipboard.toolbox.ObserverList;

import java.util.List;

/**
 * One entry of a feed: an article, status, image, video, album, a link to a section, an ad or one
 * of the client's synthetic entries. What it is comes from {@link #type}, compared ignoring case
 * by the {@code is...} checks. An item may wrap another: an activity or native ad item shows
 * {@link #refersTo}, a reshare points to its {@link #original}, an album or group holds
 * {@link #items}. Observers hear {@link Message#COMMENTARY_CHANGED} when fetched commentary
 * arrives. Times are in seconds.
 */
public class FeedItem extends ObserverList<FeedItem, FeedItem.Message, Object>
        implements HasCommentaryItem, ContentDrawerListItem {
    public enum Message {
        COMMENTARY_CHANGED
    }

    /**
     * The page of an article to open in the browser.
     */
    public static class Article {
        public String url;
    }

    public String id;
    public String type;
    public String service;
    /**
     * The service the content itself comes from, for paywalled publishers.
     */
    public String contentService;
    public String socialId;
    public String remoteid;
    public String title;
    public String text;
    public String description;
    public String strippedExcerptText;
    public String userid;
    public String authorUsername;
    public String authorDisplayName;
    public Image authorImage;
    public Image image;
    public Image posterImage;
    public String imageURL;
    public String sourceURL;
    public String sourceDomain;
    /**
     * The address of the item's paginated magazine layout, for items that have one.
     */
    public String sourceMagazineURL;
    public String rssText;
    public String rssBaseURL;
    public String videoSiteURL;
    public String videoService;
    public Article article;
    public long dateCreated;
    public String notificationType;
    public String partnerID;
    public String sectionID;
    public List<String> categories;
    public List<String> urlsToPrepareForMinimalOffline;
    public FeedItem refersTo;
    public FeedItem original;
    public FeedItem originalFlip;
    /**
     * The section a "section" item links to.
     */
    public FeedItem section;
    public List<FeedItem> items;
    public List<FeedItem> crossPosts;
    public List<FeedItem> referredByItems;
    public List<FeedSectionLink> sectionLinks;
    public List<SidebarGroup> groups;
    public CommentaryResult.Item commentary;
    public boolean canRead;
    public boolean isRead;
    public boolean canReply;
    public boolean canLike;
    public boolean canShare;
    public boolean canShareLink;
    public boolean hideCaretIcon;
    public boolean hideCaptionInAttribution;
    public boolean hideOnCover;
    public boolean preselected;
    public boolean sponsored;
    /**
     * The item's publisher limits how many of its articles are read for free.
     */
    public boolean meteringEnabled;
    public int nsfw;
    public String displayStyle;
    public String source;
    public FLObject additionalUsage;
    public AdNativeImpressionValues adMetricValues;
    public String callToActionText;
    public String backgroundColor;
    public String textColor;
    public String clickValue;
    public List<String> clickTrackingUrls;
    public String impressionValue;
    public List<String> impressionTrackingUrls;
    public Ad.VideoInfo videoInfo;
    /**
     * The ad this item was made for; ads point back to their item, so this stays out of JSON.
     */
    public transient Ad flintAd;
    /**
     * Native ads handed over by ad networks; like flintAd, kept out of JSON.
     */
    public transient com.facebook.ads.NativeAd facebookNativeAd;
    public transient com.google.android.gms.ads.formats.NativeAd googleNativeAd;

    public FeedItem() {
    }

    public FeedItem(String type) {
        this.type = type;
    }

    /**
     * An item of type "section" for the linked section, to share it.
     */
    public FeedItem(FeedSectionLink link) {
        this.type = "section";
        this.title = link.title;
        this.service = link.service;
        this.remoteid = link.remoteid;
        this.imageURL = link.imageURL;
        this.sourceURL = link.sourceURL;
        // getDetailSectionLink reads the link back from this nested item, so it takes the same id,
        // title, service, image and user.
        FeedItem target = new FeedItem();
        target.remoteid = link.remoteid;
        target.title = link.title;
        target.service = link.service;
        target.imageURL = link.imageURL;
        target.userid = link.userID;
        this.section = target;
    }

    public boolean isType(String t) {
        // Called on the argument, so a null type gives false instead of throwing; t itself must
        // not be null.
        return t.equalsIgnoreCase(type);
    }

    public boolean isPost() {
        return isType("post");
    }

    public boolean isStatus() {
        return isType("status");
    }

    public boolean isImage() {
        return isType("image");
    }

    public boolean isVideo() {
        return isType("video");
    }

    public boolean isAudio() {
        return isType("audio");
    }

    public boolean isAlbum() {
        return isType("album");
    }

    public boolean isGroup() {
        return isType("group");
    }

    public boolean isSection() {
        return isType("section");
    }

    public boolean isSectionCover() {
        return isType("sectionCover");
    }

    public boolean isGift() {
        return isType("gift");
    }

    public boolean isActivityItem() {
        return isType("activity");
    }

    public boolean isNativeAd() {
        return isType("native-ad");
    }

    public boolean isPromotedVideo() {
        return isType("promotedVideo");
    }

    public boolean isRateMe() {
        return isType("synthetic-rate-me");
    }

    public boolean isProfileMagazineCarousel() {
        return isType("synthetic-client-profile-magazine-carousel");
    }

    /**
     * An item read in its paginated magazine layout.
     */
    public boolean isFlipmagItem() {
        return sourceMagazineURL != null;
    }

    /**
     * An item whose text came with the feed, shown through the feed template.
     */
    public boolean isRssItem() {
        return rssText != null;
    }

    public boolean isGoogleReaderItem() {
        // Compared exactly, unlike the type checks, which ignore case.
        return "googlereader".equals(service);
    }

    /**
     * An item that is part of a social conversation, so replies go to its own service.
     */
    public boolean hasSocialContext() {
        return socialId != null;
    }

    public boolean isAuthor(String uid) {
        // A null uid never matches, not even an item without a userid.
        return uid != null && uid.equals(userid);
    }

    /**
     * The item that is shown and talked about: for an activity or native ad item the item it
     * wraps, otherwise the item itself.
     */
    public FeedItem getPrimaryItem() {
        // An activity or ad item without refersTo falls back to itself, so this never returns
        // null.
        return (isActivityItem() || isNativeAd()) && refersTo != null ? refersTo : this;
    }

    /**
     * The original of a reshared item, otherwise the item itself.
     */
    public FeedItem getOriginal() {
        return original != null ? original : this;
    }

    /**
     * The id that comments, likes and shares of the item are kept under.
     */
    public String getSocialId() {
        // Falls back to id when there is no socialId.
        return socialId != null ? socialId : id;
    }

    /**
     * The title without markup.
     */
    public String getStrippedTitle() {
        return stripMarkup(title);
    }

    /**
     * The text of a status without markup.
     */
    public String getPlainText() {
        return stripMarkup(text);
    }

    public boolean hasImage() {
        // An image whose three URLs are all null or empty counts as no image.
        return image != null && image.hasValidUrl();
    }

    /**
     * The number of images: of the items of an album or gallery, or the item's own.
     */
    public int getImageCount() {
        // With child items, the item's own image is not counted and children without a valid image
        // are skipped, so an album of text items gives 0.
        if (items != null && !items.isEmpty()) {
            int count = 0;
            for (FeedItem child : items) {
                if (child.hasImage()) {
                    count++;
                }
            }
            return count;
        }
        return hasImage() ? 1 : 0;
    }

    /**
     * The item's image URL of a size for lists and widgets.
     */
    public String getImageUrl() {
        // At 640 by 640 this is the medium URL when set, else large, then small.
        return image == null ? null : image.getBestFitUrl(640, 640);
    }

    public String getLargestUrl() {
        return image == null ? null : image.getLargestUrl();
    }

    public boolean canSaveImage() {
        return getLargestUrl() != null;
    }

    public boolean canShareUrl() {
        // The flag alone is not enough; there has to be a link to share.
        return canShareLink && sourceURL != null;
    }

    /**
     * Whether the image can fill an area of the given size (fractions of the page) without being
     * cut by more than a third in either direction.
     */
    public boolean canShowFullBleedImage(float areaWidth, float areaHeight) {
        // Unknown sizes would divide by zero, and a "nocrop" hint forbids any cropping.
        if (!hasImage() || image.original_width <= 0 || image.original_height <= 0 || areaHeight <= 0
                || (image.original_hints != null && image.original_hints.contains("nocrop"))) {
            return false;
        }
        // Example: a 1200x800 image (1.5) in an area 0.5 by 0.5 (1.0) gives 1.5, not below 3/2, so
        // it is refused. In an area 1.0 by 0.8 (1.25) it gives 1.2 and is accepted.
        float imageAspect = (float) image.original_width / image.original_height;
        float ratio = imageAspect / (areaWidth / areaHeight);
        // Both bounds are exclusive.
        return ratio > 2f / 3f && ratio < 3f / 2f;
    }

    public String getTitle() {
        return title;
    }

    public Image getImage() {
        return image;
    }

    public String getStrippedExcerptText() {
        return strippedExcerptText;
    }

    public String getDisplayStyle() {
        return displayStyle;
    }

    public String getSource() {
        return source;
    }

    public FLObject getAdditionalUsage() {
        return additionalUsage;
    }

    /**
     * The metric values the item reports as an ad, or null for an item that is no ad.
     */
    public AdNativeImpressionValues getAdMetricValues() {
        return adMetricValues;
    }

    public FeedSectionLink getAuthorSectionLink() {
        return FeedSectionLink.find(sectionLinks, "author");
    }

    public FeedSectionLink getTopicSectionLink() {
        return FeedSectionLink.find(sectionLinks, "topic");
    }

    public FeedSectionLink getMoreStoriesSectionLink() {
        return FeedSectionLink.find(sectionLinks, "moreStories");
    }

    /**
     * The section to report a flagged comment in: the magazine the item was flipped into, or null.
     */
    public String getSectionIdToReportWhenFlagged() {
        FeedSectionLink magazine = FeedSectionLink.find(sectionLinks, "magazine");
        return magazine == null ? null : magazine.remoteid;
    }

    /**
     * The link to the section a "section" item shows.
     */
    public FeedSectionLink getDetailSectionLink() {
        if (section == null) {
            return null;
        }
        // A new link on each call; changes to it do not reach section.
        FeedSectionLink link = new FeedSectionLink();
        link.remoteid = section.remoteid;
        link.title = section.title;
        link.service = section.service;
        link.imageURL = section.imageURL;
        link.userID = section.userid;
        return link;
    }

    @Override
    public void setCommentary(CommentaryResult.Item commentary, boolean notify) {
        this.commentary = commentary;
        if (notify) {
            // Observers get the new commentary as the argument, even when it is null.
            notifyObservers(Message.COMMENTARY_CHANGED, commentary);
        }
    }

    /**
     * Feed items are rows of type 6 in content lists.
     */
    @Override
    public int getItemType() {
        return 6;
    }

    @Override
    public boolean isDisabled() {
        return false;
    }

    /**
     * An item fetched again is a new object for the same item: items are equal when their ids
     * are; an item without an id equals only itself. The feed tells new items from known ones so.
     */
    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof FeedItem && id != null && id.equals(((FeedItem) other).id));
    }

    @Override
    public int hashCode() {
        // Kept in line with equals, with the identity hash for items without an id. An item whose
        // id changes while it is in a hash set or map is lost there.
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }

    @Override
    public String toString() {
        return type + ":" + id;
    }

    private static String stripMarkup(String s) {
        if (s == null) {
            return null;
        }
        // trim drops the line breaks that block tags leave at the ends.
        return android.text.Html.fromHtml(s).toString().trim();
    }
}
