package flipboard.activities;

import android.content.DialogInterface;

import flipboard.gui.ReportIssueView;
import flipboard.service.JiraClient;
import flipboard.toolbox.lifecycle.ResponseSubscriber;

/**
 * The send button of the issue report form the item sheet opens: files the report, with the form's
 * fields, in the issue tracker.
 */
final class ItemActionSheet$4 implements DialogInterface.OnClickListener {
    final ReportIssueView form;

    ItemActionSheet$4(ReportIssueView form) {
        this.form = form;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        JiraClient.getInstance().createIssue(form.summary.getText().toString(), form.description.getText().toString(),
                form.selectedType.name(), form.selectedPriority.name(), form.selectedArea.name(),
                form.selectedRepro.name(), form.reporter.getText().toString(), form.selectedLocale.code)
                .subscribe(new ResponseSubscriber<String>());
    }
}
