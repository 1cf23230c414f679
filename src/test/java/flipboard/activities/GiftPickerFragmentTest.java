/*
 * Tests the gift picker shown inside ContentDrawerTabletActivity. The user picks a persona in the
 * grid, taps the bottom bar and picks a share target in the dialog, and a share intent carrying a
 * gift link is started. openPicker prepares the signed-in user, the storage permission and a
 * plain-text share target before building the activity, and picker reaches the view through the
 * fragment tagged content. The second test follows the link back: it reads the data the server
 * kept for it, lengthens it and hands the result to ShareLinkUtil, which opens the gifted magazine
 * on its gift cover.
 */
package flipboard.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.AdapterView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import flipboard.app.R;
import flipboard.app.TestApplication;
import flipboard.gui.GiftCover;
import flipboard.gui.GiftPickerView;
import flipboard.model.FeedItem;
import flipboard.model.GiftOfFlipboardObject;
import flipboard.model.LengthenURLResponse;
import flipboard.service.FlapService;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.service.UserTest;
import flipboard.util.ShareLinkUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GiftPickerFragmentTest {

    /**
     * Signs in, offers a chat app to share to and opens the gift picker.
     */
    private static ContentDrawerTabletActivity openPicker(String uid) {
        UserTest.signIn(uid);
        // The permission is granted before the activity is built, so the picker runs with it
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.name = "com.example.chat.Send";
        chat.nonLocalizedLabel = "Chat";
        // Registering this ResolveInfo makes the package manager list a Chat target for plain-text
        // ACTION_SEND. This gives the share dialog the row that clickOnItem(0) picks.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ContentDrawerTabletActivity.class)
                .putExtra(ContentDrawerTabletActivity.EXTRA_GIFT_PICKER, true);
        // The gift picker extra makes the activity show the picker; settle lets its persona list
        // load.
        ContentDrawerTabletActivity activity = Robolectric.buildActivity(ContentDrawerTabletActivity.class, open).setup().get();
        TestApplication.settle();
        return activity;
    }

    private static GiftPickerView picker(ContentDrawerTabletActivity activity) {
        // Casts the fragment tagged content to GiftPickerFragment, so this fails if the activity
        // shows something else there.
        return ((GiftPickerFragment) activity.getSupportFragmentManager().findFragmentByTag("content")).pickerView;
    }

    /**
     * Choosing another magazine while the link is being made still sends the magazine the link
     * was asked for.
     */
    @Test
    public void aChoiceChangedWhileTheLinkIsMadeSendsTheMagazineAskedFor() {
        ContentDrawerTabletActivity activity = openPicker("3302");
        GiftPickerView picker = picker(activity);
        AdapterView<?> grid = (AdapterView<?>) picker.findViewById(R.id.gift_grid);
        // Picks the first persona and asks for the link with the bottom bar, then picks the second
        // persona before settle lets the link request finish. The subject must still name Good
        // Reads, the first choice.
        grid.performItemClick(null, 0, 0);
        picker.findViewById(R.id.gift_bottom_bar).performClick();
        grid.performItemClick(null, 1, 1);
        TestApplication.settle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestApplication.settle();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("A Reader sent you a gift: Good Reads", sent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void sendsAGiftLinkThatOpensTheGiftCover() throws Exception {
        // The picker offers the personas of the config file; the first one is sent.
        ContentDrawerTabletActivity activity = openPicker("3301");
        User user = FlipboardManager.instance.user;
        GiftPickerView picker = picker(activity);
        AdapterView<?> grid = (AdapterView<?>) picker.findViewById(R.id.gift_grid);
        // The two entries are the personas of the config file, in its order.
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        picker.findViewById(R.id.gift_bottom_bar).performClick();
        TestApplication.settle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestApplication.settle();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.chat", sent.getComponent().getPackageName());
        assertEquals("A Reader sent you a gift: Good Reads", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The text is this prefix followed by the link alone, so cutting the prefix leaves a URL
        // the test can open.
        String prefix = "I picked Good Reads for you: ";
        assertTrue(text, text.startsWith(prefix));
        String link = text.substring(prefix.length());
        JsonNode kept;
        // Opening the link returns JSON whose branch_share.data holds what was stored with it: the
        // intent, the sharer's name and the topic tags joined by commas.
        try (InputStream in = new URL(link).openStream()) {
            kept = new ObjectMapper().readTree(in).path("branch_share").path("data");
        }
        assertEquals("gift_of_flipboard", kept.path("intent").asText());
        assertEquals("A Reader", kept.path("context").path("sharer_name").asText());
        assertEquals("Books,Writing,Ideas", kept.path("context").path("topic_tags").asText());

        // The one who gets the link opens it: the gifted magazine opens on its gift cover.
        LengthenURLResponse lengthened = FlapService.lengthenUrl(link).toBlocking().first();
        assertTrue(ShareLinkUtil.isSuccessfulResponse(lengthened));
        // Handling the lengthened result starts SectionActivity for magazine 100 with the gift
        // extra. It also leaves a gift cover on the user's section, with title, author and the
        // tags split into categories.
        ShareLinkUtil.handleLengthenedUrl(activity, lengthened.result, "gift", null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SectionActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("flipboard/magazine/100", opened.getStringExtra("sid"));
        assertNotNull(opened.getStringExtra(GiftOfFlipboardObject.EXTRA_GIFT_OF_FLIPBOARD));
        Section gifted = user.getSection("flipboard/magazine/100");
        FeedItem cover = gifted.giftCover;
        assertTrue(cover.isGift());
        assertEquals("Good Reads", cover.title);
        assertEquals("A Reader", cover.authorDisplayName);
        assertEquals(Arrays.asList("Books", "Writing", "Ideas"), cover.categories);
        // Building the section from that intent shows the gift cover as the first page, and its
        // text names the gift and the sender.
        SectionActivity section = Robolectric.buildActivity(SectionActivity.class, opened).setup().get();
        TestApplication.settle();
        GiftCover page = DetailActivityTest.find(section.sectionFragment.flipView.getViewAt(0), GiftCover.class);
        String shown = DetailActivityTest.text(page);
        assertTrue(shown, shown.contains("A gift for you: Good Reads"));
        assertTrue(shown, shown.contains("A Reader"));
    }
}
