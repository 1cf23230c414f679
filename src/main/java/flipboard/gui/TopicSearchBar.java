package flipboard.gui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import flipboard.service.FlipboardManager;

/**
 * The search field of the topic pickers. Half a second after the user stops typing it searches the
 * topics for the query in the background ({@link TopicSearchBar$2}) and reports to its
 * {@link SearchResultObserver}; closing the keyboard with back is told to the
 * {@link OnKeyboardCloseListener}.
 */
public class TopicSearchBar extends FLEditText implements View.OnTouchListener, TextWatcher {
    static final long SEARCH_DELAY_MILLIS = 500;

    SearchResultObserver searchResultObserver;
    private OnKeyboardCloseListener keyboardCloseListener;
    private Runnable pendingSearch;

    public TopicSearchBar(Context context) {
        super(context);
        addTextChangedListener(this);
    }

    public TopicSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(this);
    }

    public TopicSearchBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(this);
    }

    public void setSearchResultObserver(SearchResultObserver observer) {
        this.searchResultObserver = observer;
    }

    public void setKeyBoardCloseListener(OnKeyboardCloseListener listener) {
        this.keyboardCloseListener = listener;
    }

    /**
     * A tap puts the cursor here and opens the keyboard; the touch still goes on to the field.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
        return false;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && keyboardCloseListener != null) {
            keyboardCloseListener.onKeyboardClosed();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Each change restarts the wait; an empty query searches nothing.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (pendingSearch != null) {
            removeCallbacks(pendingSearch);
            pendingSearch = null;
        }
        String query = editable.toString().trim();
        if (query.length() > 0 && searchResultObserver != null) {
            searchResultObserver.hideTopicList();
            pendingSearch = new TopicSearchBar$1(this, query);
            postDelayed(pendingSearch, SEARCH_DELAY_MILLIS);
        }
    }

    /**
     * Runs the search for the query off the main thread.
     */
    void search(String query) {
        FlipboardManager.instance.runInBackground("topic search", new TopicSearchBar$2(this, query, System.currentTimeMillis()));
    }
}
