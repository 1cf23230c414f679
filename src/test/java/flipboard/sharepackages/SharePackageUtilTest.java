/*
 * Shares a fetched feed item through SocialActions.share from a test screen, picks the only app
 * offered in the chooser dialog, and inspects the ACTION_SEND intents the screen started.
 * installShareTarget registers a fake app with the shadow package manager, and firstItem fetches a
 * section as a given uid. linkTargets resolves the stub server's short links found in the shared
 * text. One test grants storage permission and expects a picture attached; the other denies it
 * through onRequestPermissionsResult and expects text alone.
 */
package flipboard.sharepackages;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import flipboard.activities.FlipboardActivity;
import flipboard.app.TestApplication;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.util.ImageSaverTest;
import flipboard.util.SocialActions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SharePackageUtilTest {

    /** An app that takes shared text. */
    static void installShareTarget(String packageName) {
        // The ResolveInfo answers ACTION_SEND with type text/plain, so it is offered when plain
        // text is shared. Its label is the package name.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Send";
        info.nonLocalizedLabel = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    /**
     * The uid is set before the fetch so the server answers for that user. get(0) throws if the
     * section comes back empty.
     */
    static FeedItem firstItem(String uid, Section section) {
        User user = FlipboardManager.instance.user;
        user.setUid(uid);
        section.fetch(true, null, null);
        TestApplication.settle();
        return section.items.get(0);
    }

    /** Shares the item as a user does: the share button, then the only app offered. */
    static void share(FlipboardActivity activity, Section section, FeedItem item) {
        SocialActions.share(activity, section, item, "layout");
        // Runs the posted work so the chooser dialog exists before it is looked up. clickOnItem(0)
        // picks its first entry.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    /** The shares the screen handed to other apps. */
    static List<Intent> sent(FlipboardActivity activity) {
        List<Intent> sent = new ArrayList<>();
        Intent intent;
        // Drains the queue of started activities and keeps only ACTION_SEND ones. A second call
        // returns only what was started since.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (Intent.ACTION_SEND.equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        return sent;
    }

    /** What the server keeps behind each of its short links in the text, in order. */
    static List<String> linkTargets(String text) throws Exception {
        List<String> targets = new ArrayList<>();
        // The base URL is quoted so its dots and slashes match literally. Each match is opened,
        // and its JSON reply gives the stored url.
        Matcher links = Pattern.compile(Pattern.quote(TestApplication.server.baseUrl()) + "s/\\w+").matcher(text);
        while (links.find()) {
            try (InputStream in = new URL(links.group()).openStream()) {
                targets.add(new ObjectMapper().readTree(in).path("url").asText());
            }
        }
        return targets;
    }

    @Test
    public void sharesToAMessagingAppWithPictureAndShortLinks() throws Exception {
        Section section = new Section("flipboard/topic%2Ftechnology", "Technology", "flipboard", null, false);
        FeedItem item = firstItem("3201", section);
        installShareTarget("com.android.mms");
        // Granting before the share means no permission request comes up, so the picture path is
        // taken.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");

        FlipboardActivity activity = ImageSaverTest.screen();
        share(activity, section, item);
        TestApplication.settle();
        List<Intent> started = sent(activity);
        assertEquals(1, started.size());
        Intent sent = started.get(0);
        assertEquals("com.android.mms", sent.getPackage());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The text is passed as the assert message, so a failure shows what was shared.
        assertTrue(text, text.contains("Technology"));
        List<String> targets = linkTargets(text);
        // Two short links: one to the article's source URL and one to the section's page on the
        // server.
        assertEquals(2, targets.size());
        assertTrue(targets.contains(item.sourceURL));
        assertTrue(targets.contains(TestApplication.server.baseUrl() + "section/" + section.descriptor.remoteid));
        Uri picture = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream Uri points at a file, and a decodable, non-empty bitmap shows a real image
        // was written.
        Bitmap bitmap = BitmapFactory.decodeFile(picture.getPath());
        assertNotNull(bitmap);
        assertTrue(bitmap.getWidth() > 0 && bitmap.getHeight() > 0);
    }

    @Test
    public void withoutStoragePermissionSharesTextWithTheShortLink() throws Exception {
        Section section = new Section("flipboard/topic%2Fscience", "Science", "flipboard", null, false);
        FeedItem item = firstItem("3202", section);
        installShareTarget("com.example.chat");
        FlipboardActivity activity = ImageSaverTest.screen();

        share(activity, section, item);
        // The request code comes from the screen's last permission request, so the denial is
        // matched to that request.
        int request = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(request, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                new int[]{PackageManager.PERMISSION_DENIED});
        TestApplication.settle();

        List<Intent> started = sent(activity);
        assertEquals(1, started.size());
        Intent sent = started.get(0);
        // Here the target app is checked through the intent's component.
        assertEquals("com.example.chat", sent.getComponent().getPackageName());
        assertNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Article: " + item.title, sent.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The text starts with the title and a blank line, and holds a single short link, to the
        // article's source.
        assertTrue(text, text.startsWith(item.title + "\n\n"));
        assertEquals(List.of(item.sourceURL), linkTargets(text));
    }
}
