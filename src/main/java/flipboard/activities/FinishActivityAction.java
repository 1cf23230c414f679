/*
 * Closes the host activity once the in-app topic save completes; the null check skips this when
 * the fragment is already detached.
 */
package flipboard.activities;

import android.support.v4.app.FragmentActivity;

import rx.functions.Action0;

final class FinishActivityAction implements Action0 {
    final NextClickListener owner;

    FinishActivityAction(NextClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void call() {
        FragmentActivity activity = owner.owner.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
