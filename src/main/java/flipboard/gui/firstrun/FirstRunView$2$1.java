package flipboard.gui.firstrun;

import android.view.View;

/**
 * One flip hint on the main thread: the cover, still untouched and in front, moves an eighth of
 * the way towards the next page and springs back.
 */
final class FirstRunView$2$1 implements Runnable {
    final FirstRunView$2 outer;

    FirstRunView$2$1(FirstRunView$2 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        final FirstRunView view = outer.view;
        if (outer.cancelled || view.userInteracted || view.getCurrentViewIndex() != 0 || view.getNumberOfPages() == 0) {
            return;
        }
        final View cover = view.getViewAt(0);
        final boolean vertical = view.isVertical();
        float nudge = -(vertical ? view.getHeight() : view.getWidth()) / 8f;
        (vertical ? cover.animate().translationY(nudge) : cover.animate().translationX(nudge))
                .setDuration(250L)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        cover.animate().translationX(0f).translationY(0f).setDuration(250L);
                    }
                });
    }
}
