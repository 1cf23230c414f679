package flipboard.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import flipboard.activities.LaunchActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user would, in Robolectric, against the stub server ({@link TestApplication}):
 * builds LaunchActivity, follows the screens it starts, lets the main looper settle, prints the
 * screen's visible text and writes its picture to target/start.png. Run with
 * {@code mvn -q test -Dtest=StartRunner}; the plain test run leaves it out. Options: {@code -Dstart.data=FOLDER} the stub server's data
 * folder (default stubs/data), {@code -Dstart.uid=UID} start as the returning user of that uid.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        TestApplication.settle();
        Intent next;
        // The loop follows each started screen until none starts another, and the last one built
        // is the one reported. A screen that keeps starting others never ends the loop.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            // asSubclass throws if the started component is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
            TestApplication.settle();
        }
        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        // A dialog draws in its own window, outside the activity's decor view, so its text is
        // collected separately.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            text.append("-- dialog --\n");
            collectText(dialog.getWindow().getDecorView(), text);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + "\n" + text);
        writePicture(root, new File("target/start.png"));
        System.out.println("Picture: target/start.png");
    }

    private static void collectText(View view, StringBuilder out) {
        // A view that is invisible or gone is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }

    private static void writePicture(View root, File file) throws Exception {
        // Before layout the size can be 0, which createBitmap rejects, so 480 by 800 stands in.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The folder is made so that a missing target folder does not fail the write.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
