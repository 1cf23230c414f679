package flipboard.gui;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import flipboard.activities.MagazinePreferencesActivity;
import flipboard.activities.ShareActivity;
import flipboard.app.TestApplication;
import flipboard.service.FlipboardManager;
import flipboard.service.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MagazineFlipperTest {

    static String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestApplication.server.baseUrl() + path).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void flipsIntoNewThenExistingMagazine() throws Exception {
        User user = FlipboardManager.instance.user;
        user.setUid("3101");
        user.fetchUserInfo(null);
        TestApplication.settle();
        Intent share = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra(Intent.EXTRA_TEXT, "https://news.example/one");
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        TestApplication.settle();
        FlipUIView flipView = (FlipUIView) activity.getContentView();
        ListView list = (ListView) flipView.getChildAt(2);
        System.out.println("rows " + list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
        MagazinePreferencesActivity prefs = Robolectric.buildActivity(MagazinePreferencesActivity.class, create).setup().get();
        LinearLayout content = (LinearLayout) prefs.getContentView();
        ((EditText) content.getChildAt(0)).setText("My Finds");
        content.getChildAt(1).performClick();
        TestApplication.settle();
        Intent result = shadowOf(prefs).getResultIntent();
        System.out.println("result " + shadowOf(prefs).getResultCode() + " " + result.getExtras());
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, result);
        TestApplication.settle();
        System.out.println("finished " + activity.isFinishing());
        String id = result.getStringExtra("extra_created_magazine_id");
        System.out.println(get("v1/flipboard/updateFeed/3101?sections=" + java.net.URLEncoder.encode(id, "UTF-8")));

        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(4, 3, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) { bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out); }
        flipboard.model.FeedItem image = new flipboard.model.FeedItem("image");
        image.id = "local-1";
        image.sourceURL = android.net.Uri.fromFile(file).toString();
        ShareActivity host = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        flipboard.util.SocialActions.shareWithAnimation(host, null, null, image, "test");
        FlipUIView sheet = (FlipUIView) host.bottomSheetLayout.getChildAt(host.bottomSheetLayout.getChildCount() - 1);
        System.out.println("sheet " + sheet + " showing " + host.bottomSheetLayout.isSheetShowing());
        sheet.commentary.setText("a caption");
        ListView rows = (ListView) sheet.getChildAt(2);
        System.out.println("rows " + rows.getAdapter().getCount());
        rows.performItemClick(null, 1, 1);
        TestApplication.settle();
        System.out.println("showing " + host.bottomSheetLayout.isSheetShowing() + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        System.out.println(get("v1/flipboard/updateFeed/3101?sections=" + java.net.URLEncoder.encode(id, "UTF-8")));
    }
}
