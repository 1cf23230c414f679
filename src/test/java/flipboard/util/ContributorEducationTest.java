/*
 * Robolectric tests for the contributor education sheet and for accepting an invite to a group
 * magazine, run against the stub server through TestApplication. The first test builds a bare
 * FlipboardActivity and calls ContributorEducation directly. The others open a magazine through
 * AccountFlowLauncher.openMagazine with the "invite" argument, mostly by way of openFromInvite.
 * They then click the positive button of the latest dialog and check the server's and the
 * signed-in user's contributor lists. Each step that posts work is followed by
 * TestApplication.settle or an idle of the main looper, because the assertions read state that
 * exists only after that work has run.
 */
package flipboard.util;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.ItemActionSheetTest;
import flipboard.activities.MagazinePreferencesActivity;
import flipboard.activities.SectionActivity;
import flipboard.activities.SectionActivityTest;
import flipboard.app.R;
import flipboard.app.TestApplication;
import flipboard.gui.FlipUIView;
import flipboard.model.Magazine;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.service.UserTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Contributor education in the bottom sheet, and accepting an invite to contribute to a group
 * magazine (the stub server's "Shared Desk").
 */
@RunWith(RobolectricTestRunner.class)
public class ContributorEducationTest {

    @Test
    public void showsTheEducationPagesAndGetsStarted() {
        FlipboardActivity activity = Robolectric.buildActivity(FlipboardActivity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));
        // The sheet is not showing until the main looper runs the posted work, so the idle has to
        // come before any assertion on bottomSheetLayout.
        new ContributorEducation(activity).call(null);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.bottomSheetLayout.isSheetShowing());
        // Showing the education records that it was seen, which the later tests check again after
        // an accepted invite.
        assertTrue(FlipboardManager.instance.prefs.getBoolean("has_seen_contributor_education", false));
        ViewPager pager = activity.bottomSheetLayout.findViewById(R.id.education_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        // Jumping without animation to position 2 (the third of four pages) puts that page at the
        // pager's scroll offset at once. The loop below finds it by its left edge rather than by
        // child index, because the child order need not match page order. With page width w, page
        // 2 sits at left 2w once scrollX is 2w.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        View page = pager.getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                page = pager.getChildAt(i);
            }
        }
        assertEquals(activity.getString(R.string.group_mag_inspiration2),
                ((android.widget.TextView) page.findViewById(R.id.education_contributor_message)).getText().toString());

        // Get started must both start MagazinePreferencesActivity and close the sheet. The close
        // is only seen after settle.
        page.findViewById(R.id.education_contributor_get_started_button).performClick();
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(MagazinePreferencesActivity.class.getName(), create.getComponent().getClassName());
        TestApplication.settle();
        assertFalse(activity.bottomSheetLayout.isSheetShowing());
    }

    @Test
    public void acceptsAnInviteToContribute() {
        // The returned User is kept so the local contributor list can be checked after the
        // acceptance.
        User user = UserTest.signIn("2602");
        // the magazine opened from the invite's link
        FlipboardActivity link = Robolectric.buildActivity(FlipboardActivity.class).setup().get();
        AccountFlowLauncher.openMagazine(link, "auth/flipboard/magazine/300", "Shared Desk", "flipboard", null, "invite");
        // Robolectric records started activities without launching them, so the intent is replayed
        // into a SectionActivity built by hand.
        Intent intent = shadowOf(link).getNextStartedActivity();
        SectionActivity activity = Robolectric.buildActivity(SectionActivity.class, intent).setup().get();
        TestApplication.settle();

        // The invite dialog is the latest one shown and is hosted by the fragment tagged
        // accept_invite.
        AlertDialog invite = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("accept_invite"));
        invite.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApplication.settle();

        // Acceptance must reach both sides: the server stores the remote id, and the local user's
        // list must hold a magazine whose magazineTarget is "magazine-300".
        assertTrue(TestApplication.server.user("2602").contributorMagazines.contains("auth/flipboard/magazine/300"));
        boolean listed = false;
        for (Magazine magazine : user.contributorMagazines) {
            listed |= "magazine-300".equals(magazine.magazineTarget);
        }
        assertTrue(listed);
        AlertDialog success = (AlertDialog) ShadowDialog.getLatestDialog();
        // A second, showing dialog that is not the invite confirms the acceptance went through.
        assertTrue(success != invite && success.isShowing());
    }

    /** The group magazine opened from its invite's link, once its first page is in. */
    private static SectionActivity openFromInvite(FlipboardActivity from, String remoteId, String title) {
        AccountFlowLauncher.openMagazine(from, remoteId, title, "flipboard", null, "invite");
        // from must be the activity that called openMagazine, because the next started activity is
        // read from its shadow.
        SectionActivity magazine = Robolectric.buildActivity(SectionActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        TestApplication.settle();
        return magazine;
    }

    @Test
    public void startFlippingShowsANewContributorTheEducationAndStopContributingLeaves() {
        SectionActivity magazine = openFromInvite(SectionActivityTest.startHome().get(), "auth/flipboard/magazine/300", "Shared Desk");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApplication.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(magazine.bottomSheetLayout.isSheetShowing());
        assertNotNull(magazine.bottomSheetLayout.findViewById(R.id.education_viewpager));
        assertTrue(FlipboardManager.instance.prefs.getBoolean("has_seen_contributor_education", false));

        // the magazine has no cover; leaving it takes the user off and closes it
        SectionActivityTest.choose(magazine, "Stop contributing");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApplication.settle();
        assertFalse(TestApplication.server.user("1001").contributorMagazines.contains("auth/flipboard/magazine/300"));
        assertNull(FlipboardManager.instance.user.getMagazineByRemoteId("auth/flipboard/magazine/300"));
        assertTrue(magazine.isFinishing());
    }

    @Test
    public void anAcceptedInviteMakesAContributorAtOnceAndIsNotOfferedAgain() {
        SectionActivity magazine = openFromInvite(SectionActivityTest.startHome().get(), "auth/flipboard/magazine/400", "Team Notes");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApplication.settle();

        // the magazine is the user's to flip into and to leave
        assertNotNull(FlipboardManager.instance.user.getMagazineByRemoteId("auth/flipboard/magazine/400"));
        List<String> options = SectionActivityTest.options(magazine);
        // The options list is passed as the failure message, so a missing option shows what was
        // offered.
        assertTrue(options.toString(), options.containsAll(Arrays.asList("Compose", "Stop contributing")));
        SectionActivityTest.choose(magazine, "Flip into a magazine");
        FlipUIView.MagazinePicker picker = ((FlipUIView) ItemActionSheetTest.sheet(magazine)).magazinePicker;
        boolean listed = false;
        // The loop starts at 1, so the picker's first entry is never compared; Team Notes has to
        // appear among the others.
        for (int i = 1; i < picker.getCount(); i++) {
            listed |= "Team Notes".equals(picker.getItem(i).title);
        }
        assertTrue(listed);

        // at the app's next start, a while later, the magazine is fetched again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        SectionActivity again = openFromInvite(SectionActivityTest.startHome().get(), "auth/flipboard/magazine/400", "Team Notes");
        assertNull(again.getSupportFragmentManager().findFragmentByTag("accept_invite"));
    }
}
