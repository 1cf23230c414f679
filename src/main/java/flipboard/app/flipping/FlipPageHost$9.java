package flipboard.app.flipping;

import android.view.View;

import flipboard.toolbox.lifecycle.ResponseSubscriber;

/**
 * One-shot subscriber: on the first value it hands the view tagged "fake" to the host, then
 * unsubscribes, so later values are ignored.
 */
final class FlipPageHost$9 extends ResponseSubscriber {
    final FlipPageHost host;

    FlipPageHost$9(FlipPageHost host) {
        this.host = host;
    }

    @Override
    public final void onNext(Object o) {
        // findViewWithTag may return null when no such view is attached, so handleFakeView can
        // receive null.
        View fakeView = this.host.findViewWithTag("fake");
        this.host.handleFakeView(fakeView);
        unsubscribe();
    }
}
