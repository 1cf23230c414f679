/*
 * Touching the topic cloud dismisses the keyboard and, when the query is empty, leaves search
 * mode.
 */
package flipboard.activities;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class CloudTouchListener implements View.OnTouchListener {
    final TopicPickerFragment owner;

    CloudTouchListener(TopicPickerFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Acts only on the initial press, and only while the fragment is attached, because the
        // input service comes from its activity.
        if (event.getAction() == MotionEvent.ACTION_DOWN && owner.getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) owner.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(owner.searchBar.getWindowToken(), 0);
            if (owner.searchBar.getText().length() == 0) {
                owner.clearSearch();
            }
        }
        // Returning false leaves the event unconsumed, so the cloud's own touch handling still
        // receives it.
        return false;
    }
}
