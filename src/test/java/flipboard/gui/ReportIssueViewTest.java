package flipboard.gui;

import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import flipboard.app.R;
import flipboard.app.TestApplication;
import flipboard.service.FlipboardManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The issue report form: its spinners, and the reporter's address looked up in the issue tracker
 * (the stub server's Jira users).
 */
@RunWith(RobolectricTestRunner.class)
public class ReportIssueViewTest {

    @Test
    public void fillsSpinnersAndLooksUpTheReporter() {
        // apply() updates the in-memory preferences at once, so the form inflated next already
        // sees the saved address.
        FlipboardManager.instance.prefs.edit().putStringSet("report_issue_previously_used_email_addresses",
                Collections.singleton("editor@example.com")).apply();
        ReportIssueView form = (ReportIssueView) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.report_issue_view, null);

        // The type spinner has one entry per Types value.
        assertEquals(ReportIssueView.Types.values().length, form.type.getAdapter().getCount());
        form.type.setSelection(ReportIssueView.Types.Crash.ordinal());
        form.priority.setSelection(ReportIssueView.Priority.values().length - 1);
        // The settle lets the spinner callbacks and the reporter lookup finish.
        TestApplication.settle();
        assertEquals(ReportIssueView.Types.Crash, form.selectedType);
        assertEquals(ReportIssueView.Priority.values()[ReportIssueView.Priority.values().length - 1], form.selectedPriority);

        // the address used before is known to the tracker: it is marked as found
        assertEquals("editor@example.com", form.reporter.getText().toString());
        assertEquals(View.VISIBLE, form.reporterImage.getVisibility());
        assertEquals(R.drawable.vip_account, shadowOf(form.reporterImage.getDrawable()).getCreatedFromResId());

        // a part of an address offers the people it may name
        form.reporter.setText("tes");
        TestApplication.settle();
        assertEquals(1, form.reporter.getAdapter().getCount());
        assertEquals("tester@example.com", form.reporter.getAdapter().getItem(0));

        // no one by that name: red text
        form.reporter.setText("nobody@example.com");
        TestApplication.settle();
        assertEquals(R.drawable.actionsheet_votedown, shadowOf(form.reporterImage.getDrawable()).getCreatedFromResId());
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.red), form.reporter.getCurrentTextColor());
        assertEquals(0, form.reporter.getAdapter().getCount());
        // The loading indicator is hidden again once the lookup ends.
        assertEquals(View.GONE, form.reporterLoading.getVisibility());

        // while the tracker cannot be reached the address counts as unknown, and later lookups
        // still run
        String host = FlipboardManager.instance.getConfigSetting().JiraHost;
        // The host points at a path on the stub server that does not answer; it is restored below,
        // because the config is shared across tests.
        FlipboardManager.instance.getConfigSetting().JiraHost = TestApplication.server.baseUrl() + "unreachable/";
        form.reporter.setText("tester@example.com");
        TestApplication.settle();
        assertEquals(R.drawable.actionsheet_votedown, shadowOf(form.reporterImage.getDrawable()).getCreatedFromResId());
        FlipboardManager.instance.getConfigSetting().JiraHost = host;
        // The same text is set again to show that a lookup still runs after a failed one.
        form.reporter.setText("tester@example.com");
        TestApplication.settle();
        assertEquals(R.drawable.vip_account, shadowOf(form.reporterImage.getDrawable()).getCreatedFromResId());
    }
}
