/*
 * Binds the nine views of the promoted video card into their fields by id. Each lookup goes
 * through findRequiredView, which makes bind fail with a message naming the field when the layout
 * lacks that id. castView then gives the view the field's declared type. unbind sets all nine
 * fields back to null, so the target keeps no reference to the old layout.
 */
package flipboard.gui.item;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

/**
 * Binds the promoted video card's views. Every view is required.
 */
public class VideoAdItemView$$ViewBinder<T extends VideoAdItemView> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each quoted field name is used only in the failure message. The lookups are independent, so
    // their order does not matter.
    view = finder.findRequiredView(source, R.id.promoted_label, "field 'promotedLabel'");
    target.promotedLabel = finder.castView(view, R.id.promoted_label, "field 'promotedLabel'");
    view = finder.findRequiredView(source, R.id.promoted_video_frame, "field 'videoFrame'");
    target.videoFrame = finder.castView(view, R.id.promoted_video_frame, "field 'videoFrame'");
    view = finder.findRequiredView(source, R.id.promoted_video_video_view, "field 'videoView'");
    target.videoView = finder.castView(view, R.id.promoted_video_video_view, "field 'videoView'");
    view = finder.findRequiredView(source, R.id.promoted_video_text, "field 'videoText'");
    target.videoText = finder.castView(view, R.id.promoted_video_text, "field 'videoText'");
    view = finder.findRequiredView(source, R.id.promoted_video_title, "field 'title'");
    target.title = finder.castView(view, R.id.promoted_video_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.promoted_video_description, "field 'description'");
    target.description = finder.castView(view, R.id.promoted_video_description, "field 'description'");
    view = finder.findRequiredView(source, R.id.promoted_video_play_button, "field 'playButton'");
    target.playButton = finder.castView(view, R.id.promoted_video_play_button, "field 'playButton'");
    view = finder.findRequiredView(source, R.id.promoted_video_progress_bar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.promoted_video_progress_bar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.promoted_video_fallback_image, "field 'fallbackImage'");
    target.fallbackImage = finder.castView(view, R.id.promoted_video_fallback_image, "field 'fallbackImage'");
  }

  /**
   * This must clear every field set in bind; when a field is added there, clear it here too.
   */
  @Override public void unbind(T target) {
    target.promotedLabel = null;
    target.videoFrame = null;
    target.videoView = null;
    target.videoText = null;
    target.title = null;
    target.description = null;
    target.playButton = null;
    target.progressBar = null;
    target.fallbackImage = null;
  }
}
