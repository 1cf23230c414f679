/*
 * Looks up each view of the about screen in the given source, casts it to its field's type and
 * stores it on the target, then wires the logo tap; unbind drops the stored views. The quoted text
 * names the field or method in the error raised when a view is missing or has the wrong type.
 */
package flipboard.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;

/**
 * Binds the about screen's texts and the logo tap. Every view is required.
 */
public class AboutActivity$$ViewBinder<T extends AboutActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.about_userid, "field 'userId'");
    target.userId = finder.castView(view, R.id.about_userid, "field 'userId'");
    view = finder.findRequiredView(source, R.id.about_udid, "field 'udid'");
    target.udid = finder.castView(view, R.id.about_udid, "field 'udid'");
    view = finder.findRequiredView(source, R.id.about_build_date, "field 'buildDate'");
    target.buildDate = finder.castView(view, R.id.about_build_date, "field 'buildDate'");
    view = finder.findRequiredView(source, R.id.about_flipboard_version, "field 'flipboardVersion'");
    target.flipboardVersion = finder.castView(view, R.id.about_flipboard_version, "field 'flipboardVersion'");
    view = finder.findRequiredView(source, R.id.about_flipboard_copyright, "field 'flipboardCopyright'");
    target.flipboardCopyright = finder.castView(view, R.id.about_flipboard_copyright, "field 'flipboardCopyright'");
    // The logo is looked up only to take its listener, so no field holds it and unbind has nothing
    // of it to clear.
    view = finder.findRequiredView(source, R.id.about_flipboard_logo, "method 'onClickFlipboardLogo'");
    // DebouncingOnClickListener drops a tap that comes before it re-enables, so one quick double
    // tap runs onClickFlipboardLogo once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClickFlipboardLogo();
        }
      });
  }

  /**
   * After this the five fields stay null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.userId = null;
    target.udid = null;
    target.buildDate = null;
    target.flipboardVersion = null;
    target.flipboardCopyright = null;
  }
}
