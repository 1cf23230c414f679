/*
 * RecyclerView adapter for a feed item's comment screen. Position 0 is a header describing the
 * item, its section and its like and reflip counts. Positions 1 onward are CommentItem entries, so
 * list index i shows at position i + 1. The list starts with the item's own text as an author
 * caption when it has one; AddCommentAction appends entries and the remove subscribers take them
 * out. Long-press options are shown in an ActionSheetDialog, and removeComment, flagComment and
 * blockUser each send a FlapService request on the io scheduler, deliver on the main thread and
 * are bound to the comments view.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.trello.rxlifecycle.RxLifecycle;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.ActionSheetDialog;
import flipboard.gui.section.ItemAuthorNames;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.UserState;
import flipboard.service.FlapService;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.Format;
import flipboard.toolbox.ViewUtils;
import flipboard.toolbox.lifecycle.ResponseSubscriber;
import flipboard.util.ColorParser;
import flipboard.util.FLTextUtil;
import flipboard.util.RelativeTimeFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Format string for the block option, filled with the comment author's display name.
     */
    String blockUserText;
    /**
     * Comment entries in display order; entry i is drawn at adapter position i + 1 because of the
     * header.
     */
    final List<CommentItem> comments;
    final CommentsView commentsView;
    final FeedItem feedItem;
    String flagInappropriateText;
    private final LayoutInflater inflater;
    List<UserState.MutedAuthor> mutedAuthors;
    String removeCommentText;
    final Section section;

    /**
     * Loads the option labels once and turns on stable ids. It seeds the list with a caption entry
     * built from the item's plain text, unless that text is null, empty or hidden from
     * attribution. The caption counts as by-author and cannot be deleted, flagged or blocked.
     */
    public CommentsAdapter(CommentsView commentsView, Context context, Section section, FeedItem feedItem) {
        this.commentsView = commentsView;
        this.inflater = LayoutInflater.from(context);
        this.section = section;
        this.feedItem = feedItem;
        this.flagInappropriateText = context.getResources().getString(R.string.flag_inappropriate);
        this.removeCommentText = context.getResources().getString(R.string.action_sheet_remove_comment);
        this.blockUserText = context.getResources().getString(R.string.block_user_with_name);
        // Stable ids are the adapter positions themselves, see getItemId.
        setHasStableIds(true);
        this.comments = new ArrayList<>();
        String plainText = feedItem.getPlainText();
        if (!feedItem.hideCaptionInAttribution && plainText != null && plainText.length() > 0) {
            CommentItem caption = new CommentItem();
            caption.isByAuthor = true;
            caption.isCaption = true;
            caption.service = feedItem.service;
            caption.authorImage = ItemAuthorNames.resolveAuthorImage(feedItem.authorImage, caption.service);
            caption.authorUsername = feedItem.authorUsername;
            caption.userId = feedItem.userid;
            caption.id = feedItem.id;
            caption.text = plainText;
            caption.sectionLinks = feedItem.sectionLinks;
            caption.authorDisplayName = feedItem.authorDisplayName;
            // Scaled by 1000 into milliseconds, matching the entries built by AddCommentAction.
            caption.timestamp = feedItem.dateCreated * 1000L;
            caption.authorSectionLink = feedItem.getAuthorSectionLink();
            caption.canDelete = false;
            caption.canFlag = false;
            caption.canBlock = false;
            this.comments.add(caption);
        }
    }

    /**
     * Asks the server to delete the comment. RemoveCommentSubscriber drops it from the list on
     * success or shows an error toast on failure.
     */
    void removeComment(FlipboardActivity activity, CommentItem comment) {
        // The request runs on rx.schedulers.Schedulers.io(), results arrive on rx.android.schedulers.AndroidSchedulers.mainThread(), and it is bound to the
        // view's lifecycle so a detached view gets no callback.
        FlapService.getFlapNetwork().removeComment(this.feedItem.getSocialId(), comment.id).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .compose(RxLifecycle.bindView(this.commentsView)).subscribe(new RemoveCommentSubscriber(this, activity, comment));
    }

    /**
     * Reports the comment and mutes its author for the signed-in user. It then passes the item's
     * commentary through CommentAuthorFilter for that author's user id, and
     * RemoveMutedCommentsSubscriber removes each match from the list.
     */
    void flagComment(CommentItem comment) {
        Section section = this.section;
        FeedItem feedItem = this.feedItem;
        String commentId = comment.id;
        String sectionIdToReportWhenFlagged = feedItem.getSectionIdToReportWhenFlagged();
        // The item's own report section id wins; otherwise the current section's remote id is
        // used.
        String sectionId = sectionIdToReportWhenFlagged == null ? section.descriptor.remoteid : sectionIdToReportWhenFlagged;
        FlapService.getFlapNetwork().flagComment(feedItem.getSocialId(), sectionId, feedItem.sourceURL == null ? null : feedItem.sourceURL, "reportComment", commentId)
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).compose(RxLifecycle.bindView(this.commentsView)).subscribe(new ResponseSubscriber());
        UserState.MutedAuthor mutedAuthor = new UserState.MutedAuthor();
        mutedAuthor.authorUsername = comment.authorUsername;
        mutedAuthor.authorDisplayName = comment.authorDisplayName;
        mutedAuthor.serviceName = comment.service;
        // Muting happens right away and does not wait for the report request to finish.
        FlipboardManager.instance.user.muteAuthors(Collections.singletonList(mutedAuthor), null);
        String userId = comment.userId;
        // Without commentary there is nothing to filter, so only the report and the mute take
        // effect.
        if (this.feedItem.commentary != null) {
            rx.Observable.from(this.feedItem.commentary.commentary).filter(new CommentAuthorFilter(this, userId))
                    .subscribe(new RemoveMutedCommentsSubscriber(this));
        }
    }

    /**
     * Builds the option sheet for a long-pressed comment in a fixed order: remove, block, flag,
     * then copy, showing only the allowed ones with copy last. Each option's index goes to
     * CommentOptionsListener, with -1 for an option that is not offered. Example: canDelete false,
     * canBlock true and canFlag true give [block, flag, copy] with removeIndex -1, blockIndex 0,
     * flagIndex 1 and copyIndex 2. Copy always adds one, so optionCount is at least 1 and the
     * result is true.
     */
    boolean showCommentOptions(CommentsView.CommentHolder holder) {
        int optionalCount = (holder.comment.canDelete ? 1 : 0) + (holder.comment.canBlock ? 1 : 0);
        int optionCount = (holder.comment.canFlag ? 1 : 0) + optionalCount + 1;
        String[] options = new String[optionCount];
        // Index of each option in the sheet, -1 when the option is not offered.
        int removeIndex;
        int nextIndex;
        if (holder.comment.canDelete) {
            options[0] = this.removeCommentText;
            removeIndex = 0;
            nextIndex = 1;
        } else {
            removeIndex = -1;
            nextIndex = 0;
        }
        int blockIndex;
        if (holder.comment.canBlock) {
            // The block label is filled with the comment author's display name.
            options[nextIndex] = Format.format(this.blockUserText, holder.comment.authorDisplayName);
            blockIndex = nextIndex;
            nextIndex++;
        } else {
            blockIndex = -1;
        }
        int copyIndex;
        int flagIndex;
        if (holder.comment.canFlag) {
            options[nextIndex] = this.flagInappropriateText;
            copyIndex = nextIndex + 1;
            flagIndex = nextIndex;
        } else {
            flagIndex = -1;
            copyIndex = nextIndex;
        }
        // Copy takes the last slot, so every array slot is filled.
        options[copyIndex] = this.commentsView.getResources().getString(R.string.copy_button);
        // The holder's context is resolved to the hosting FlipboardActivity, which shows the
        // dialog and is passed on to the remove request.
        FlipboardActivity activity = (FlipboardActivity) ViewUtils.findActivity(holder.itemView.getContext());
        ActionSheetDialog dialog = new ActionSheetDialog();
        dialog.items = options;
        dialog.listener = new CommentOptionsListener(this, flagIndex, holder, activity, removeIndex, blockIndex, copyIndex);
        dialog.show(activity, "comment_options");
        return optionCount != 0;
    }

    /**
     * Asks the server to block the comment author's user id on the flipboard service. The reply
     * goes to a plain ResponseSubscriber and the list is not changed.
     */
    void blockUser(CommentItem comment) {
        FlapService.getFlapNetwork().block(Collections.singletonList(comment.userId), "flipboard").subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .compose(RxLifecycle.bindView(this.commentsView)).subscribe(new ResponseSubscriber());
    }

    @Override
    public final int getItemViewType(int position) {
        // Position 0 is the header (type 0); every other position is a comment (type 1).
        switch (position) {
            case 0:
                return 0;
            default:
                return 1;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case 0:
                return new CommentsView.HeaderHolder(this.inflater.inflate(R.layout.comments_header_view, viewGroup, false));
            default:
                return new CommentsView.CommentHolder(this.inflater.inflate(R.layout.comment_view, viewGroup, false));
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CharSequence text;
        switch (getItemViewType(position)) {
            case 0:
                CommentsView.HeaderHolder headerHolder = (CommentsView.HeaderHolder) viewHolder;
                Section section = this.section;
                FeedItem feedItem = this.feedItem;
                headerHolder.section = section;
                headerHolder.item = feedItem;
                Resources resources = headerHolder.itemView.getResources();
                String separator = " ";
                CharSequence byline = null;
                FeedSectionLink authorSectionLink = feedItem.getAuthorSectionLink();
                if (authorSectionLink != null) {
                    byline = FLTextUtil.linkify(Format.format(headerHolder.itemView.getResources().getString(R.string.toc_magazine_byline), authorSectionLink.title), Collections.singletonList(authorSectionLink), "socialCard", false);
                }
                CharSequence flippedIn = ItemAuthorNames.getFlippedInText(feedItem, section, "socialCard", ContextCompat.getColor(headerHolder.itemView.getContext(), R.color.link_blue), false, false);
                // With flipped-in text the title reads: header label, space, flipped-in text,
                // space, byline. Otherwise the title is the byline alone.
                text = !TextUtils.isEmpty(flippedIn) ? TextUtils.concat(new CharSequence[]{resources.getString(R.string.social_flipped_in_header), separator, flippedIn, separator, byline}) : byline;
                headerHolder.title.setText(text);
                // Link movement makes the linkified parts of the title respond to taps.
                headerHolder.title.setMovementMethod(LinkMovementMethod.getInstance());
                text = ItemAuthorNames.getReasonText(feedItem, section, "socialCard", false);
                if (TextUtils.isEmpty(text)) {
                    headerHolder.reason.setVisibility(View.GONE);
                } else {
                    headerHolder.reason.setVisibility(View.VISIBLE);
                    headerHolder.reason.setText(text);
                }
                if (feedItem.commentary != null) {
                    headerHolder.socialButtons.setVisibility(View.VISIBLE);
                    int likeCount = feedItem.commentary.likeCount;
                    int shareCount = feedItem.commentary.shareCount;
                    // The singular format is used when the count is exactly 1 and the plural one
                    // otherwise, e.g. 1 gives the person format, while 0 or 5 give the people
                    // format.
                    headerHolder.likes.setText("♡ " + Format.format(resources.getString(likeCount == 1 ? R.string.liked_this_inline_n_person_format : R.string.liked_this_inline_n_people_format), Integer.valueOf(likeCount)));
                    // Under social restriction the reflip count is hidden while likes stay
                    // visible.
                    if (FlipboardManager.isSocialRestricted()) {
                        headerHolder.reflips.setVisibility(View.GONE);
                    } else {
                        headerHolder.reflips.setVisibility(View.VISIBLE);
                        headerHolder.reflips.setText("+ " + Format.format(resources.getString(shareCount == 1 ? R.string.reflip_single_inline_format : R.string.reflips_multiple_inline_format), Integer.valueOf(shareCount)));
                    }
                    // A zero count leaves its label unclickable.
                    headerHolder.likes.setClickable(likeCount != 0);
                    headerHolder.reflips.setClickable(shareCount != 0);
                    return;
                }
                headerHolder.socialButtons.setVisibility(View.GONE);
                return;
            default:
                CommentsView.CommentHolder commentHolder = (CommentsView.CommentHolder) viewHolder;
                // The list index is one less than the position because position 0 is the header.
                CommentItem comment = this.comments.get(position - 1);
                commentHolder.comment = comment;
                Context context = commentHolder.itemView.getContext();
                commentHolder.name.setText(Format.format(commentHolder.authorAndTimestampFormat, comment.authorDisplayName, RelativeTimeFormat.format(context, comment.timestamp, true)));
                // The avatar colour comes from the display name's hash, so the same name gets the
                // same colour in every row.
                int avatarColor = ItemAuthorNames.getAvatarColor(comment.authorDisplayName.hashCode());
                Drawable placeholder = ItemAuthorNames.createAvatarPlaceholder(commentHolder.itemView.getContext(), comment.authorDisplayName, commentHolder.avatarSize, avatarColor);
                commentHolder.avatar.setPlaceholder(placeholder);
                commentHolder.avatar.setImage(comment.authorImage);
                if (FlipboardManager.isSocialRestricted()) {
                    commentHolder.avatar.setClickable(false);
                }
                commentHolder.body.setText(FLTextUtil.linkify(comment.text, comment.sectionLinks, "sectionLink", comment.isByAuthor));
                Drawable bubble = ContextCompat.getDrawable(context, R.drawable.comment_bubble);
                // Author bubbles are tinted with the avatar colour and get white text (-1 is
                // 0xFFFFFFFF); other bubbles use the holder's default background and black text
                // colour.
                ColorParser.tint(bubble, comment.isByAuthor ? avatarColor : commentHolder.commentDefaultBackgroundColor);
                ViewUtils.setBackground(commentHolder.bodyContainer, bubble);
                commentHolder.body.setTextColor(comment.isByAuthor ? -1 : commentHolder.commentTextColorBlack);
                // Long-press is enabled only when at least one option besides copy applies.
                boolean longClickable = (comment.canDelete || comment.canFlag) || comment.canBlock;
                commentHolder.itemView.setLongClickable(longClickable);
                Drawable overflow = context.getResources().getDrawable(R.drawable.actionbar_overflow);
                commentHolder.overflowIcon.setImageDrawable(ColorParser.tint(overflow, commentHolder.overflowColor));
                // A click listener is set only when the row reports itself clickable; otherwise a
                // listener left from an earlier binding of the recycled row is cleared.
                if (commentHolder.itemView.isClickable()) {
                    commentHolder.itemView.setOnClickListener(new CommentClickListener(this, commentHolder));
                    return;
                }
                commentHolder.itemView.setOnClickListener(null);
                return;
        }
    }

    @Override
    public final int getItemCount() {
        // One extra row for the header, so an empty list still shows the header.
        return this.comments.size() + 1;
    }

    @Override
    public final long getItemId(int position) {
        // The id is the adapter position, header included, e.g. the first comment has id 1.
        return (long) position;
    }
}
