/*
 * Handles taps on the picker's cancel button by leaving search mode: it hides the keyboard,
 * empties the query and restores the topic list. It also swaps the cancel button back for the
 * title and Next button.
 */
package flipboard.activities;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class CancelClickListener implements View.OnClickListener {
    final TopicPickerFragment owner;

    CancelClickListener(TopicPickerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Keyboard hiding and clearing the text are skipped when the search bar view is not set.
        if (owner.searchBar != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(owner.searchBar.getWindowToken(), 0);
            owner.searchBar.setText("");
        }
        owner.topicCloud.pickerList.exitSearch();
        view.setVisibility(View.GONE);
        owner.nextButton.setVisibility(View.VISIBLE);
        owner.titleView.setVisibility(View.VISIBLE);
    }
}
