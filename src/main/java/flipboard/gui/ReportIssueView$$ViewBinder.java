/*
 * Fills the report form's view fields from the inflated layout. bind runs first, looking up each
 * id, casting the view to the field's type and assigning it. unbind later nulls the same eleven
 * fields so the target no longer holds the views.
 */
package flipboard.gui;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

/**
 * Binds the report form's fields, spinners and reporter lookup views. Every view is required.
 */
public class ReportIssueView$$ViewBinder<T extends ReportIssueView> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the source, and the quoted text names the
    // field in the error. The first missing view stops the binding, so any later fields stay
    // unset.
    view = finder.findRequiredView(source, R.id.debug_summary, "field 'summary'");
    target.summary = finder.castView(view, R.id.debug_summary, "field 'summary'");
    view = finder.findRequiredView(source, R.id.debug_description, "field 'description'");
    target.description = finder.castView(view, R.id.debug_description, "field 'description'");
    view = finder.findRequiredView(source, R.id.debug_attachment, "field 'attachment'");
    target.attachment = finder.castView(view, R.id.debug_attachment, "field 'attachment'");
    view = finder.findRequiredView(source, R.id.debug_type, "field 'type'");
    target.type = finder.castView(view, R.id.debug_type, "field 'type'");
    view = finder.findRequiredView(source, R.id.debug_priority, "field 'priority'");
    target.priority = finder.castView(view, R.id.debug_priority, "field 'priority'");
    view = finder.findRequiredView(source, R.id.debug_repro, "field 'repro'");
    target.repro = finder.castView(view, R.id.debug_repro, "field 'repro'");
    view = finder.findRequiredView(source, R.id.debug_area, "field 'area'");
    target.area = finder.castView(view, R.id.debug_area, "field 'area'");
    view = finder.findRequiredView(source, R.id.debug_reporter, "field 'reporter'");
    target.reporter = finder.castView(view, R.id.debug_reporter, "field 'reporter'");
    view = finder.findRequiredView(source, R.id.debug_locale, "field 'locale'");
    target.locale = finder.castView(view, R.id.debug_locale, "field 'locale'");
    // The field names and ids differ here: reporterImage takes the username status view, and
    // reporterLoading takes the username loading view.
    view = finder.findRequiredView(source, R.id.debug_username_status, "field 'reporterImage'");
    target.reporterImage = finder.castView(view, R.id.debug_username_status, "field 'reporterImage'");
    view = finder.findRequiredView(source, R.id.debug_username_loading, "field 'reporterLoading'");
    target.reporterLoading = finder.castView(view, R.id.debug_username_loading, "field 'reporterLoading'");
  }

  /**
   * After this call every bound field is null, so code in the target that runs after unbinding
   * must not use them.
   */
  @Override public void unbind(T target) {
    target.summary = null;
    target.description = null;
    target.attachment = null;
    target.type = null;
    target.priority = null;
    target.repro = null;
    target.area = null;
    target.reporter = null;
    target.locale = null;
    target.reporterImage = null;
    target.reporterLoading = null;
  }
}
