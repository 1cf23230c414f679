/*
 * Touching the search bar with an empty query enters search mode: the picker list is hidden, and
 * the cancel button replaces the title and Next button.
 */
package flipboard.activities;

import android.view.MotionEvent;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.firstrun.PickerList;

final class SearchTouchListener implements View.OnTouchListener {
    final TopicPickerFragment owner;

    SearchTouchListener(TopicPickerFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (owner.searchBar.getText().length() == 0) {
            owner.topicCloud.pickerList.setDisplayState(PickerList.DisplayState.HIDE_ALL);
            owner.cancelButton.setVisibility(View.VISIBLE);
            owner.cancelButton.setText(owner.getResources().getString(R.string.cancel_button));
            owner.nextButton.setVisibility(View.GONE);
            owner.titleView.setVisibility(View.GONE);
        }
        // Every event is still passed on to the search bar's own touch handling, and its result is
        // returned.
        return owner.searchBar.onTouch(view, event);
    }
}
