package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.trello.rxlifecycle.ActivityEvent;

import flipboard.app.R;
import flipboard.app.flipping.FlipPage2;
import flipboard.app.flipping.FlipView;
import flipboard.gui.ToastUtil;
import flipboard.gui.dialog.BaseDialogFragment;
import flipboard.gui.dialog.ConfirmDialog;
import flipboard.gui.dialog.ProgressDialogFragment;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.lifecycle.ActivityLifecycleProvider;
import flipboard.toolbox.lifecycle.RxHelper;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.FlipboardViewFactory;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.AsyncSubject;
import rx.subjects.BehaviorSubject;

/**
 * The base of every screen. It sends its lifecycle as {@link ActivityEvent}s (streams bind to
 * them with {@code LifecycleTransformers.bindActivity}), keeps whether it is resumed
 * ({@link #isActive}) and can show dialogs ({@link #isRunning}), counts the time it is in front,
 * holds its content in a {@link #bottomSheetLayout} so any screen can show a bottom sheet, and
 * gives back presses first to an open sheet, then to the registered {@link BackPressHandler}s,
 * newest first. Results of {@link #startActivityForResult(Intent, int, ActivityResultListener)}
 * and of {@link #requestPermission(String)} come back to the caller. Its layouts are inflated
 * with the app's {@link FlipboardViewFactory}.
 */
public class FlipboardActivity extends FragmentActivity implements ActivityLifecycleProvider {
    public static final Log log = Log.getLog("activity");

    public final FlipboardManager flipboardManager = FlipboardManager.instance;
    /** False turns off the window animation when the screen closes. */
    public boolean animationEnabled = true;
    /** True when the system recreated this screen from its saved state. */
    public boolean recreated;
    /** True between onResume and onPause. */
    public boolean isActive;
    /** True while the screen is started and its state not yet saved, so dialogs can be shown. */
    public boolean isRunning;
    /** The milliseconds spent in front before the current stretch. */
    public long activeTime;
    /** When the current stretch in front began, or 0 while paused. */
    public long activeSince;
    /** Holds the content view; sheets are shown over it. */
    public BottomSheetLayout bottomSheetLayout;

    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();
    private final RxHelper rxHelper = new RxHelper(this);
    private final List<BackPressHandler> backPressHandlers = new ArrayList<>();
    private final SparseArray<ActivityResultListener> resultListeners = new SparseArray<>();
    private final SparseArray<AsyncSubject<Boolean>> permissionRequests = new SparseArray<>();
    private int nextPermissionRequest;
    private View contentView;
    private Toolbar toolbar;
    private FlipView flipView;
    private ToastUtil toaster;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The app's text views and buttons are built by its view factory, which reads their fonts.
        getLayoutInflater().setFactory2(new FlipboardViewFactory());
        // Comes after the factory is set, because an inflater takes a factory only once and views
        // inflated earlier would not get it.
        super.onCreate(savedInstanceState);
        // Any saved state, even an empty bundle, counts as recreated.
        recreated = savedInstanceState != null;
        lifecycleSubject.onNext(ActivityEvent.CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isRunning = true;
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        // Set again here because onSaveInstanceState can clear it and the screen can then come
        // back from a pause without being stopped.
        isRunning = true;
        activeSince = System.currentTimeMillis();
        lifecycleSubject.onNext(ActivityEvent.RESUME);
    }

    @Override
    protected void onPause() {
        // Closing events go out before the flags change and before the super call, so bound
        // streams stop while the screen is still whole. Opening events go out after the super
        // call.
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        isActive = false;
        long stretch = 0;
        // A value of 0 means no stretch is running, so a pause without a resume in between adds
        // nothing. Example: resumed at 10000 and paused at 13500 adds 3500 ms to activeTime and
        // sends 3500 as time_spent.
        if (activeSince > 0) {
            stretch = System.currentTimeMillis() - activeSince;
            activeTime += stretch;
            activeSince = 0;
        }
        // Sent on every pause, with a time of 0 when no stretch was counted.
        UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.general)
                .set(UsageEvent.CommonEventData.type, getPageName())
                .set(UsageEvent.CommonEventData.time_spent, stretch)
                .submit();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Once the state is saved, showing a dialog fragment would throw. Dialog code checks
        // isRunning first.
        isRunning = false;
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        isRunning = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public Observable<ActivityEvent> activityEvents() {
        // Callers can only observe, not push, events. A new subscriber first gets the latest
        // event.
        return lifecycleSubject.asObservable();
    }

    /**
     * Binds streams to this screen, with their results on the main thread.
     */
    public RxHelper getRxHelper() {
        return rxHelper;
    }

    @Override
    public void setContentView(int layoutResID) {
        // With no parent, the root's layout params in the layout file are dropped. The next
        // overload makes the content fill the window.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null, false));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Puts the view into the bottom sheet layout, which becomes the window's content.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentView = view;
        // Each call builds a new sheet layout, so the old content and any open sheet are dropped.
        bottomSheetLayout = new BottomSheetLayout(this);
        bottomSheetLayout.addView(view, params);
        super.setContentView(bottomSheetLayout);
    }

    /**
     * The view given to setContentView.
     */
    public View getContentView() {
        return contentView;
    }

    /**
     * The view that holds the content view as its first child.
     */
    public View getTopView() {
        return bottomSheetLayout;
    }

    /**
     * The view a share or flip started from the screen's own controls appears to come from: the
     * action bar when there is one, else the content.
     */
    public View getShareAnchorView() {
        return toolbar != null ? toolbar : contentView;
    }

    /**
     * Called once a sheet is shown; hides the keyboard, which would cover the sheet.
     */
    public void onBottomSheetShown() {
        View focus = getCurrentFocus();
        // With no focused view there is no keyboard to hide.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void addBackPressHandler(BackPressHandler handler) {
        // The same handler can be added twice. Each remove takes out only its first entry.
        backPressHandlers.add(handler);
    }

    public void removeBackPressHandler(BackPressHandler handler) {
        backPressHandlers.remove(handler);
    }

    @Override
    public void onBackPressed() {
        // An open sheet takes the press before any handler.
        if (bottomSheetLayout != null && bottomSheetLayout.isSheetShowing()) {
            bottomSheetLayout.dismissSheet();
            return;
        }
        // The newest handler is asked first, and the first one that returns true ends the press.
        for (int i = backPressHandlers.size() - 1; i >= 0; i--) {
            if (backPressHandlers.get(i).handleBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Closes the screen as a back press would.
     */
    public void requestClose() {
        // Does not close when a sheet or a handler takes the press.
        onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        if (!animationEnabled) {
            // Must follow super.finish for the closing animation to be replaced.
            overridePendingTransition(0, 0);
        }
    }

    /**
     * The name of this screen in usage events.
     */
    public String getPageName() {
        return getClass().getSimpleName();
    }

    /**
     * Starts an activity whose result goes to the listener rather than to onActivityResult.
     */
    public void startActivityForResult(Intent intent, int requestCode, ActivityResultListener listener) {
        // One listener per request code, so a second call with the same code replaces the first.
        // Listeners live only in this instance, so after a recreation the result reaches only
        // onActivityResult.
        resultListeners.put(requestCode, listener);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call comes first so fragments still get their results.
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultListener listener = resultListeners.get(requestCode);
        if (listener != null) {
            // Removed before the call so a listener that starts again with the same code keeps its
            // new entry.
            resultListeners.remove(requestCode);
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Emits whether the permission is granted, asking the user when it is not yet.
     */
    public Observable<Boolean> requestPermission(String permission) {
        // Below API 23, permissions are granted at install.
        if (Build.VERSION.SDK_INT < 23 || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return Observable.just(true);
        }
        // Codes run 1 to 255, then wrap: the 255th request gets 255 and the 256th gets 0. A code
        // reused while still pending replaces the earlier subject.
        int requestCode = ++nextPermissionRequest & 0xff;
        // Emits only when it completes, and replays that value to anyone who subscribes later.
        AsyncSubject<Boolean> result = AsyncSubject.create();
        permissionRequests.put(requestCode, result);
        requestPermissions(new String[]{permission}, requestCode);
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AsyncSubject<Boolean> result = permissionRequests.get(requestCode);
        // Codes this class did not issue go on to the super call, which passes them to fragments.
        if (result == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        permissionRequests.remove(requestCode);
        // An empty result counts as a refusal. Only the first permission is read, since exactly
        // one is asked for.
        result.onNext(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        result.onCompleted();
    }

    /**
     * The toast helper of this screen.
     */
    public ToastUtil getToaster() {
        // Made on first use, then the same one is kept for this screen.
        if (toaster == null) {
            toaster = new ToastUtil(this);
        }
        return toaster;
    }

    /**
     * A loading indicator for this screen: set its message and show() it; hideLoadingIndicator()
     * takes it down.
     */
    public ProgressDialogFragment progressDialog() {
        // A new fragment on each call. Nothing is shown until show() is called.
        return new ProgressDialogFragment(this);
    }

    public void hideLoadingIndicator() {
        // Only the first fragment found under the loading tag is dismissed.
        BaseDialogFragment shown = (BaseDialogFragment) getSupportFragmentManager()
                .findFragmentByTag(ProgressDialogFragment.LOADING_TAG);
        if (shown != null) {
            shown.dismiss();
        }
    }

    /**
     * Tells the user that content loads over the mobile network.
     */
    public void showDataUsageWarning() {
        // Once the state is saved the warning is dropped, not shown later.
        if (isRunning) {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setMessage(R.string.data_usage_warning);
            dialog.setPositiveButton(R.string.ok_button);
            dialog.show(this, "data_usage_warning");
        }
    }

    /**
     * Makes the toolbar this screen's action bar: the options menu goes into it.
     */
    public void setSupportActionBar(Toolbar toolbar) {
        this.toolbar = toolbar;
        setActionBar(toolbar);
    }

    /**
     * Shows the action bar when hidden and hides it when shown.
     */
    public void toggleActionBar() {
        if (toolbar != null) {
            // Does nothing when no toolbar has been set.
            toolbar.setVisibility(toolbar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Registers the flip view that shows this screen's pages.
     */
    public void setupFlipView(FlipView flipView) {
        this.flipView = flipView;
    }

    /**
     * A snapshot of the page in front, or null without a flip view of pages.
     */
    public FlipPage2 getCurrentFlipPage() {
        if (flipView != null && flipView.getNumberOfPages() > 0) {
            return flipView.getPage(flipView.getCurrentViewIndex());
        }
        return null;
    }
}
