/*
 * Puts a web page's custom view over the activity's decor view and takes it down again.
 * onShowCustomView and onHideCustomView share customView and customViewCallback: a show is taken
 * only while nothing is shown, and a hide acts only after a show was taken, so calls must come in
 * show, hide order.
 */
package flipboard.gui;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import flipboard.toolbox.ViewUtils;

/**
 * A web page's video shown full screen: when the page asks for it, its video view covers the
 * screen until the page lets it go. A subclass that implements the player's completion, error or
 * info listener hears those of the video.
 */
public class BaseVideoClient extends WebChromeClient {
    private View customView;
    private CustomViewCallback customViewCallback;

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second request while a view is shown is refused at once, so the shown view and its
        // callback are not lost.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        Activity activity = ViewUtils.findActivity(view.getContext());
        // Without an activity there is no window to cover, so the request is refused.
        if (activity == null) {
            callback.onCustomViewHidden();
            return;
        }
        ViewGroup screen = (ViewGroup) activity.getWindow().getDecorView();
        screen.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        customView = view;
        customViewCallback = callback;
        // Only a FrameLayout whose focused child is a VideoView gets the listeners and is started;
        // any other view is only shown.
        if (view instanceof FrameLayout && ((FrameLayout) view).getFocusedChild() instanceof VideoView) {
            VideoView video = (VideoView) ((FrameLayout) view).getFocusedChild();
            if (this instanceof MediaPlayer.OnCompletionListener) {
                video.setOnCompletionListener((MediaPlayer.OnCompletionListener) this);
            }
            if (this instanceof MediaPlayer.OnErrorListener) {
                video.setOnErrorListener((MediaPlayer.OnErrorListener) this);
            }
            if (this instanceof MediaPlayer.OnInfoListener) {
                video.setOnInfoListener((MediaPlayer.OnInfoListener) this);
            }
            video.start();
        }
    }

    @Override
    public void onHideCustomView() {
        if (customView == null) {
            return;
        }
        if (customView.getParent() instanceof ViewGroup) {
            ((ViewGroup) customView.getParent()).removeView(customView);
        }
        // Cleared before the callback runs, so a hide that the callback itself sets off returns
        // early.
        customView = null;
        customViewCallback.onCustomViewHidden();
        customViewCallback = null;
    }
}
