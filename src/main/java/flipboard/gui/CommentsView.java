package flipboard.gui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.trello.rxlifecycle.RxLifecycle;

import flipboard.app.R;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.Account;
import flipboard.service.FlapService;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.Observer;
import flipboard.toolbox.lifecycle.ResponseSubscriber;
import flipboard.util.Log;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The comments of an item: a list whose first row is a header (who flipped it where, why it is
 * shown, likes and reflips) and whose other rows are the item's caption and comments, through a
 * {@link CommentsAdapter}. The host sets {@link #section}, {@link #item} and
 * {@link #configService} (the service the comments are read through), adds this view as an
 * observer of the item, and calls {@link #loadComments}; the list is rebuilt whenever the item's
 * commentary changes.
 */
public class CommentsView extends FrameLayout implements Observer<FeedItem, FeedItem.Message, Object> {
    /**
     * Logs under the "comments" tag; each rebuild of the list logs how many comments it shows.
     */
    static final Log log = Log.getLog("comments");

    public Section section;
    public FeedItem item;
    public ConfigService configService;
    final RecyclerView list;

    public CommentsView(Context context) {
        this(context, null);
    }

    public CommentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setClipToPadding(false);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public RecyclerView getList() {
        return list;
    }

    /**
     * Shows the comments the item holds, and fetches them from the server when it holds none or
     * when {@code refresh} asks for the latest; the list is shown again when the fetch ends, also
     * when the server had no comments.
     */
    public void loadComments(boolean refresh) {
        // Comments already on the item are shown at once, so the list is not empty while a fetch
        // runs.
        if (item.commentary != null) {
            showComments();
        }
        // A null commentary means none was ever loaded (or it was cleared), so a fetch runs even
        // without refresh.
        if (refresh || item.commentary == null) {
            // The config service's id wins over the item's own service; with no service there is
            // no account and the username stays null.
            String service = configService != null ? configService.id : item.service;
            Account account = service == null ? null : FlipboardManager.instance.user.getAccount(service);
            String username = account != null ? account.userService.screenname : null;
            // Results come back on the main thread because showComments touches views, and
            // bindView ends the subscription when this view detaches.
            FlapService.fetchCommentary(service, username, item)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(RxLifecycle.bindView(this))
                    .subscribe(new ResponseSubscriber<Object>() {
                        @Override
                        public void onCompleted() {
                            // Rebuilt on completion whether or not the fetch brought comments, so
                            // an empty result still replaces the old list.
                            showComments();
                        }
                    });
        }
    }

    /**
     * A comment was taken out of the list: the comments the item holds are out of date, so they
     * are fetched again, and the item and every view of it agree with the server.
     */
    public void onCommentsChanged() {
        // Clearing first stops loadComments from redrawing the stale comments before the fresh
        // fetch.
        item.commentary = null;
        loadComments(true);
    }

    @Override
    public void update(FeedItem source, FeedItem.Message message, Object arg) {
        if (message == FeedItem.Message.COMMENTARY_CHANGED) {
            // Posted so the rebuild runs on this view's thread, whichever thread reports the
            // change.
            post(new Runnable() {
                @Override
                public void run() {
                    showComments();
                }
            });
        }
    }

    /**
     * Each call builds a new adapter instead of changing the old one; with no commentary it gets
     * no comments added.
     */
    final void showComments() {
        CommentsAdapter adapter = new CommentsAdapter(this, getContext(), section, item);
        if (item.commentary != null && item.commentary.commentary != null) {
            AddCommentAction addComment = new AddCommentAction(adapter);
            // Every commentary entry goes through AddCommentAction, which adds it to the adapter.
            for (Object commentary : item.commentary.commentary) {
                addComment.call(commentary);
            }
        }
        log.debug("showing %d comments of %s", adapter.comments.size(), item.id);
        list.setAdapter(adapter);
    }

    /**
     * The header row ({@code comments_header_view}).
     */
    public static final class HeaderHolder extends RecyclerView.ViewHolder {
        public Section section;
        public FeedItem item;
        public final TextView title;
        public final TextView reason;
        public final View socialButtons;
        public final TextView likes;
        public final TextView reflips;

        public HeaderHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.comments_header_title);
            reason = (TextView) view.findViewById(R.id.comments_header_reason);
            socialButtons = view.findViewById(R.id.comments_header_social_buttons);
            likes = (TextView) view.findViewById(R.id.comments_header_likes);
            reflips = (TextView) view.findViewById(R.id.comments_header_reflips);
        }
    }

    /**
     * A comment row ({@code comment_view}); a tap on it opens the comment's options.
     */
    public static final class CommentHolder extends RecyclerView.ViewHolder {
        public CommentItem comment;
        public final TextView name;
        /**
         * Name and timestamp joined by a middle dot, for example "Ann · 2h".
         */
        public final String authorAndTimestampFormat = "%s · %s";
        public final FLImageView avatar;
        public final int avatarSize;
        public final TextView body;
        public final View bodyContainer;
        public final int commentDefaultBackgroundColor;
        public final int commentTextColorBlack;
        public final ImageView overflowIcon;
        public final int overflowColor;

        public CommentHolder(View view) {
            super(view);
            Context context = view.getContext();
            name = (TextView) view.findViewById(R.id.comment_name);
            avatar = (FLImageView) view.findViewById(R.id.comment_avatar);
            avatarSize = context.getResources().getDimensionPixelSize(R.dimen.comment_avatar_size);
            body = (TextView) view.findViewById(R.id.comment_body);
            bodyContainer = view.findViewById(R.id.comment_body_container);
            overflowIcon = (ImageView) view.findViewById(R.id.comment_overflow);
            commentDefaultBackgroundColor = ContextCompat.getColor(context, R.color.background_light);
            commentTextColorBlack = ContextCompat.getColor(context, R.color.text_black);
            overflowColor = ContextCompat.getColor(context, R.color.gray_medium);
            // Clickable so the row takes taps and shows its pressed state.
            view.setClickable(true);
        }
    }
}
