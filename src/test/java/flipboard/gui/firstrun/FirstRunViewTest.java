package flipboard.gui.firstrun;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import flipboard.activities.FirstLaunchTopicPickerActivity;
import flipboard.activities.LaunchActivity;
import flipboard.app.TestApplication;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstRunViewTest {

    @Test
    public void explore() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = shadowOf(launch).getNextStartedActivity();
        System.out.println("NEXT " + next);
        FirstLaunchTopicPickerActivity activity = Robolectric.buildActivity(FirstLaunchTopicPickerActivity.class, next).setup().get();
        TestApplication.settle();
        FirstRunView view = find(activity.getWindow().getDecorView(), FirstRunView.class);
        System.out.println("pages " + view.getNumberOfPages() + " idx " + view.getCurrentViewIndex() + " size " + view.getWidth() + "x" + view.getHeight());
        swipeUp(view);
        TestApplication.settle();
        System.out.println("after swipe idx " + view.getCurrentViewIndex());
        dump(activity.getWindow().getDecorView(), "");
    }

    @Test
    public void exploreTopicPicker() throws Exception {
        java.util.Locale.setDefault(java.util.Locale.UK);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = shadowOf(launch).getNextStartedActivity();
        FirstLaunchTopicPickerActivity activity = Robolectric.buildActivity(FirstLaunchTopicPickerActivity.class, next).setup().get();
        TestApplication.settle();
        FirstRunView view = find(activity.getWindow().getDecorView(), FirstRunView.class);
        swipeUp(view);
        TestApplication.settle();
        dump(activity.getWindow().getDecorView(), "");
        java.util.List<View> tags = new java.util.ArrayList<>();
        collect(activity.getWindow().getDecorView(), flipboard.gui.SelectableTopicTagView.class, tags);
        System.out.println("min " + FlipboardManager.instance.getConfigSetting().MinimumTopicPickerCount);
        View nextButton = activity.findViewById(flipboard.app.R.id.category_next_button);
        tags.get(0).performClick();
        tags.get(1).performClick();
        nextButton.performClick();
        System.out.println("toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        tags.get(2).performClick();
        dump(activity.getWindow().getDecorView(), "");
        nextButton.performClick();
        TestApplication.settle();
        System.out.println("sections " + FlipboardManager.instance.user.sections);
        System.out.println("next " + shadowOf(activity).getNextStartedActivity() + " finishing " + activity.isFinishing());
    }

    static void collect(View v, Class<?> type, java.util.List<View> out) {
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), type, out);
        }
    }

    static void swipeUp(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y0 = view.getHeight() * 0.8f;
        float y1 = view.getHeight() * 0.1f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y1, 0));
    }

    static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    static void dump(View v, String indent) {
        String text = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        System.out.println(indent + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
