/*
 * When the keyboard closes with a blank or whitespace-only query, the fragment leaves search mode;
 * a non-blank query keeps the results shown.
 */
package flipboard.activities;

import flipboard.gui.OnKeyboardCloseListener;

final class KeyboardCloseListener implements OnKeyboardCloseListener {
    final TopicPickerFragment owner;

    KeyboardCloseListener(TopicPickerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onKeyboardClosed() {
        if (owner.searchBar.getText().toString().trim().length() == 0) {
            owner.clearSearch();
        }
    }
}
