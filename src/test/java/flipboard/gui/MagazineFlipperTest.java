/*
 * Drives flips into magazines through the share screen and the item action sheet, then reads the
 * magazine's feed from the stub server to check what was stored. fetch and magazineItems call the
 * stub server directly over HTTP, outside the app, so the test sees what the server kept. Uploaded
 * pictures are compared byte for byte with what the returned uploads URL serves. The second test
 * uses ItemActionSheetTest to open My Desk, whose magazine the server keeps under uid 1001. Both
 * tests read the confirmation toast through PinFragmentTest.toastText.
 */
package flipboard.gui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;

import flipboard.activities.ItemActionSheetTest;
import flipboard.activities.MagazinePreferencesActivity;
import flipboard.activities.SectionActivity;
import flipboard.activities.ShareActivity;
import flipboard.app.R;
import flipboard.app.TestApplication;
import flipboard.model.FeedItem;
import flipboard.service.User;
import flipboard.service.UserTest;
import flipboard.util.SocialActions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MagazineFlipperTest {

    /**
     * Reads the whole response body. A failing request throws, which fails the test.
     */
    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The items the server keeps in the magazine, newest first. */
    static JsonNode magazineItems(String uid, String remoteId) throws Exception {
        // baseUrl is expected to end in a slash. The section id is URL-encoded because magazine
        // ids hold slashes, so auth/flipboard/magazine/600 is sent as
        // auth%2Fflipboard%2Fmagazine%2F600.
        String url = TestApplication.server.baseUrl() + "v1/flipboard/updateFeed/" + uid + "?sections="
                + URLEncoder.encode(remoteId, "UTF-8");
        return new ObjectMapper().readTree(fetch(url)).path("items");
    }

    @Test
    public void flipsIntoANewMagazineThenALocalImageIntoIt() throws Exception {
        User user = UserTest.signIn("3101");

        // A link shared to the app goes into a magazine made on the way.
        Intent share = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra(Intent.EXTRA_TEXT, "https://news.example/one");
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        // The magazine list is the third child of the flip view.
        ListView magazines = (ListView) ((FlipUIView) activity.getContentView()).getChildAt(2);
        // User 3101's list is expected to hold a single row, and tapping it opens the
        // create-magazine form.
        assertEquals(1, magazines.getAdapter().getCount());
        magazines.performItemClick(null, 0, 0);
        Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The form's first child is the title field and its second is the create button.
        MagazinePreferencesActivity form = Robolectric.buildActivity(MagazinePreferencesActivity.class, create).setup().get();
        LinearLayout fields = (LinearLayout) form.getContentView();
        ((EditText) fields.getChildAt(0)).setText("My Finds");
        fields.getChildAt(1).performClick();
        TestApplication.settle();
        // Robolectric does not deliver the form's result by itself, so it is handed back to the
        // share screen here. The link is expected to land in the new magazine only after this.
        shadowOf(activity).receiveResult(create, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        TestApplication.settle();
        // The id of the new magazine comes from the form's result extra.
        String magazineId = shadowOf(form).getResultIntent().getStringExtra("extra_created_magazine_id");
        JsonNode items = magazineItems("3101", magazineId);
        assertEquals(1, items.size());
        assertEquals("https://news.example/one", items.get(0).path("sourceURL").asText());
        // The toast names the new magazine, and the share screen is expected to close itself.
        assertEquals("Flipped into My Finds", PinFragmentTest.toastText());
        assertTrue(activity.isFinishing());

        // A picture on the device is uploaded first; its caption goes with it.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 4×3 PNG is written to the cache directory. Its file URI becomes the item's
            // sourceURL.
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FeedItem picture = new FeedItem("image");
        picture.id = "local-picture";
        picture.sourceURL = Uri.fromFile(file).toString();
        ShareActivity host = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        SocialActions.shareWithAnimation(host, null, null, picture, "layout");
        // The sheet just opened is the last child of the host's bottom sheet layout.
        FlipUIView sheet = (FlipUIView) host.bottomSheetLayout.getChildAt(host.bottomSheetLayout.getChildCount() - 1);
        sheet.commentary.setText("a caption");
        ListView choices = (ListView) sheet.getChildAt(2);
        // There are now two rows, and position 1 is the magazine made above, since its feed grows
        // to two items.
        assertEquals(2, choices.getAdapter().getCount());
        choices.performItemClick(null, 1, 1);
        TestApplication.settle();
        items = magazineItems("3101", magazineId);
        assertEquals(2, items.size());
        // Items come newest first, so item 0 is the picture, titled with the caption typed into
        // the sheet.
        assertEquals("a caption", items.get(0).path("title").asText());
        String uploaded = items.get(0).path("sourceURL").asText();
        // The local file URI must be replaced by an upload URL on the server that serves the same
        // bytes.
        assertTrue(uploaded, uploaded.startsWith(TestApplication.server.baseUrl() + "uploads/"));
        assertTrue(Arrays.equals(Files.readAllBytes(file.toPath()), fetch(uploaded)));
    }

    @Test
    public void aPictureOnThePhoneIsUploadedThenFlippedAndSaysSo() throws Exception {
        // The phone's gallery holds the picture of the item, which the server has not seen yet.
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        Bitmap.createBitmap(5, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, picture);
        // The shadow content resolver serves this gallery URI from memory, so reading it yields
        // the 5×4 PNG.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(
                Uri.parse("content://media/external/images/media/61"), new ByteArrayInputStream(picture.toByteArray()));
        SectionActivity desk = ItemActionSheetTest.openMyDesk();
        // Long-pressing mydesk-1 opens its action sheet, and tapping add-to-magazine brings up the
        // flip view whose list is read next.
        ItemActionSheetTest.tap(ItemActionSheetTest.longPress(desk, "mydesk-1"), R.id.option_add_to_magazine);
        ListView choices = (ListView) ((FlipUIView) ItemActionSheetTest.sheet(desk)).getChildAt(2);
        // Position 1 is expected to be My Desk, which the toast below confirms.
        choices.performItemClick(null, 1, 1);
        TestApplication.settle();

        assertEquals("Flipped into My Desk", PinFragmentTest.toastText());
        // After the flip, the sheet is expected to be gone.
        assertNull(ItemActionSheetTest.sheet(desk));
        // The newest item of magazine 600 must carry an upload URL rather than the content URI.
        String uploaded = magazineItems("1001", "auth/flipboard/magazine/600").get(0).path("sourceURL").asText();
        assertTrue(uploaded, uploaded.startsWith(TestApplication.server.baseUrl() + "uploads/"));
        assertTrue(Arrays.equals(picture.toByteArray(), fetch(uploaded)));
    }
}
