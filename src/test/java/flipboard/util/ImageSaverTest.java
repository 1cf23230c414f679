/*
 * Tests for ImageSaver.saveImage and for BitmapUtil.loadUploadBitmap. screen and picture supply a
 * bare host activity and an image item served by the stub server. Each save test grants or denies
 * WRITE_EXTERNAL_STORAGE, runs the save and settles. It then inspects the public Downloads
 * directory, the posted notification, toasts and the fragments tagged saving_image and
 * save_failed. The last test writes a large bitmap and checks that it comes back sampled down.
 */
package flipboard.util;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.ItemActionSheetTest;
import flipboard.activities.SectionActivity;
import flipboard.app.R;
import flipboard.app.TestApplication;
import flipboard.gui.PinFragmentTest;
import flipboard.model.FeedItem;
import flipboard.model.Image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageSaverTest {

    public static FlipboardActivity screen() {
        // setup() runs the full start-up, and an empty FrameLayout as content is all the savers
        // need from their host.
        FlipboardActivity activity = Robolectric.buildActivity(FlipboardActivity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));
        return activity;
    }

    static FeedItem picture(String name) {
        // id and title are both the file name. largeURL is the server's base URL plus "images/"
        // plus the name, so "blue.png" is served from the stub data's images folder.
        FeedItem item = new FeedItem("image");
        item.id = name;
        item.title = name;
        item.image = new Image();
        item.image.largeURL = TestApplication.server.baseUrl() + "images/" + name;
        return item;
    }

    @Test
    public void savesTheImageToDownloadsAndNotifies() throws Exception {
        // With the permission granted up front, the save proceeds without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        FlipboardActivity activity = screen();
        FeedItem item = picture("blue.png");
        ImageSaver.saveImage(activity, item, null);
        TestApplication.settle();

        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        // Exactly one file is expected, so Downloads must start empty in each test. The saved
        // bytes are compared with a fresh fetch of the same URL.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName(), saved[0].getName().endsWith(".png"));
        byte[] served;
        try (InputStream in = new URL(item.image.largeURL).openStream()) {
            served = in.readAllBytes();
        }
        assertTrue(Arrays.equals(served, Files.readAllBytes(saved[0].toPath())));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the id the saver is expected to post under; null means
        // no notification was posted.
        Notification notification = shadowOf(notifications).getNotification(522592);
        assertNotNull(notification);
        assertEquals(activity.getString(R.string.save_image_success),
                String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(activity.getString(R.string.save_image_success), PinFragmentTest.toastText());
    }

    @Test
    public void refusedPermissionAndMissingImageFail() throws Exception {
        FlipboardActivity activity = screen();
        ImageSaver.saveImage(activity, picture("blue.png"), null);
        // Without a grant, the save asks for the permission. Its request code is replayed into
        // onRequestPermissionsResult with a denial, so the activity's callback path is exercised.
        int request = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(request, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.save_image_failed), PinFragmentTest.toastText());
        String[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).list();
        // File.list returns null when Downloads was never created, so both null and empty count as
        // nothing saved.
        assertTrue(saved == null || saved.length == 0);

        // The server has no such picture: the retry dialog replaces the progress, and a retry
        // asks again and, with the picture still missing, offers the retry again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        ImageSaver.saveImage(activity, picture("missing.png"), null);
        TestApplication.settle();
        // missing.png does not exist on the server, so the download fails and the failure dialog
        // is hosted under the tag save_failed.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("save_failed"));
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.save_image_failed), shadowOf(retry).getTitle().toString());
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApplication.settle();
        // After the retry, the progress fragment must be gone and a new failure alert shown, not
        // the one just clicked.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("saving_image"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != retry);
    }

    @Test
    public void aRetryAfterAMissingPictureSavesItOnceItIsThere() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        SectionActivity desk = ItemActionSheetTest.openMyDesk();
        // Saving from the long-press sheet on item mydesk-2 fails at first, because its large
        // image is not yet in the stub data.
        ItemActionSheetTest.tap(ItemActionSheetTest.longPress(desk, "mydesk-2"), R.id.option_save_image_to_disk);
        TestApplication.settle();
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(desk.getString(R.string.save_image_failed), shadowOf(retry).getTitle().toString());

        // The picture reaches the server, then the user retries.
        File large = new File(System.getProperty("start.data", "stubs/data"), "images/mydesk-2-large.png");
        Files.copy(new File(large.getParentFile(), "blue.png").toPath(), large.toPath());
        try {
            retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestApplication.settle();
        } finally {
            large.delete();
        }
        // The retry must end the progress, toast success and leave exactly one file.
        assertEquals(null, desk.getSupportFragmentManager().findFragmentByTag("saving_image"));
        assertEquals(desk.getString(R.string.save_image_success), PinFragmentTest.toastText());
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        assertEquals(1, saved.length);
    }

    @Test
    public void aLargePictureToUploadIsDecodedSampledDown() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "large.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 4096 by 3072 ARGB bitmap is written as PNG into the cache directory to serve as
            // the upload source.
            Bitmap.createBitmap(4096, 3072, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap bitmap = BitmapUtil.loadUploadBitmap(screen(), 0, null, file.getPath());
        // The result must fit within 2048 by 1536, half the source in each dimension or less. The
        // size is put in the message so a failure shows what came back.
        assertTrue(bitmap.getWidth() + "x" + bitmap.getHeight(), bitmap.getWidth() <= 2048 && bitmap.getHeight() <= 1536);
    }
}
