/*
 * Runs on the main thread to report a failed personas load by showing a failure toast with the
 * given string resource and then closing the hosting activity.
 */
package flipboard.activities;

import flipboard.app.R;

final class ErrorToastTask implements Runnable {
   final GiftPersonasCallback outer;
   final int messageResId;

    ErrorToastTask(GiftPersonasCallback outer, int res) {
        this.outer = outer;
        messageResId = res;
    }

    @Override
    public final void run() {
        FlipboardActivity activity = (FlipboardActivity)outer.fragment.getActivity();
        // The fragment may already be detached when this runs; getActivity() then returns null and
        // no toast is shown.
        if (activity != null) {
            String text = activity.getString(messageResId);
            activity.getToaster().show(R.drawable.progress_fail, text);
            activity.finish();
        }
    }
}
