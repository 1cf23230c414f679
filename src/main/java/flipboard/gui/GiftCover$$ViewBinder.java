/*
 * Binds GiftCover's views and dimensions from a layout. bind looks up each child by resource id
 * through findRequiredView, which fails when the id is absent, casts it to the field's type, and
 * stores it on the target. It then reads two dimension resources as pixel sizes. unbind sets every
 * view field back to null so the target no longer holds the views, while the two integer
 * dimensions keep their values.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import flipboard.app.R;

public class GiftCover$$ViewBinder<T extends GiftCover> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The quoted description names the field in the error raised when the view is missing or of
    // the wrong type.
    target.coverImageView = ((FLImageView) finder.castView((View) finder.findRequiredView(source, R.id.gift_cover_image, "field 'coverImageView'"), R.id.gift_cover_image, "field 'coverImageView'"));
    target.logoView = ((ImageView) finder.castView((View) finder.findRequiredView(source, R.id.gift_cover_logo, "field 'logoView'"), R.id.gift_cover_logo, "field 'logoView'"));
    target.giftTopicView1 = ((FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.gift_topic_1, "field 'giftTopicView1'"), R.id.gift_topic_1, "field 'giftTopicView1'"));
    target.giftTopicView2 = ((FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.gift_topic_2, "field 'giftTopicView2'"), R.id.gift_topic_2, "field 'giftTopicView2'"));
    target.giftTopicView3 = ((FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.gift_topic_3, "field 'giftTopicView3'"), R.id.gift_topic_3, "field 'giftTopicView3'"));
    target.ribbon = ((ImageView) finder.castView((View) finder.findRequiredView(source, R.id.gift_ribbon, "field 'ribbon'"), R.id.gift_ribbon, "field 'ribbon'"));
    target.titleTextView = ((FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.gift_title, "field 'titleTextView'"), R.id.gift_title, "field 'titleTextView'"));
    target.descriptionTextView = ((FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.gift_description, "field 'descriptionTextView'"), R.id.gift_description, "field 'descriptionTextView'"));
    // No cast step here because the field is declared as a plain View.
    target.senderAttributionView = ((View) finder.findRequiredView(source, R.id.gift_sender_attribution, "field 'senderAttributionView'"));
    target.senderName = ((FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.gift_sender_name, "field 'senderName'"), R.id.gift_sender_name, "field 'senderName'"));
    target.senderAvatar = ((FLImageView) finder.castView((View) finder.findRequiredView(source, R.id.gift_sender_avatar, "field 'senderAvatar'"), R.id.gift_sender_avatar, "field 'senderAvatar'"));
    target.tos = ((FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.gift_tos, "field 'tos'"), R.id.gift_tos, "field 'tos'"));
    // Resources are resolved from the context of the source the views were found in.
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    // getDimensionPixelSize turns the dimension into whole pixels, which GiftCover uses directly
    // as the gap between topic rows and columns.
    target.topicMargin = res.getDimensionPixelSize(R.dimen.home_feed_cover_side_padding);
    target.maxBottomMargin = res.getDimensionPixelSize(R.dimen.item_space);
  }

  @Override public void unbind(T target) {
    target.coverImageView = null;
    target.logoView = null;
    target.giftTopicView1 = null;
    target.giftTopicView2 = null;
    target.giftTopicView3 = null;
    target.ribbon = null;
    target.titleTextView = null;
    target.descriptionTextView = null;
    target.senderAttributionView = null;
    target.senderName = null;
    target.senderAvatar = null;
    target.tos = null;
  }
}
