package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import flipboard.model.ContentDrawerListItem;
import flipboard.service.Account;
import flipboard.toolbox.ViewUtils;

import java.util.List;

/**
 * A list of content rows (a service's sections, folders, headers, items), headed by the signed-in
 * account when one is set. Positions given to item clicks count the head row, so
 * {@code getItemAtPosition} gives the row's item.
 */
public class EditableListView extends ListView {
    private final EditableListView$1 adapter;
    private FLTextView accountView;

    public EditableListView(Context context) {
        super(context);
        adapter = new EditableListView$1(context);
        setAdapter(adapter);
    }

    public EditableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new EditableListView$1(context);
        setAdapter(adapter);
    }

    public EditableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        adapter = new EditableListView$1(context);
        setAdapter(adapter);
    }

    /**
     * Shows the account's name above the rows, with the count beside it when above 0; null takes
     * it away.
     */
    public void setAccount(Account account, int count) {
        if (account == null) {
            if (accountView != null) {
                removeHeaderView(accountView);
                accountView = null;
            }
            return;
        }
        if (accountView == null) {
            accountView = new FLTextView(getContext());
            int padding = ViewUtils.dpToPx(16, getContext());
            accountView.setPadding(padding, padding, padding, padding);
            addHeaderView(accountView, null, false);
        }
        String name = account.getName();
        accountView.setText(count > 0 ? name + " (" + count + ")" : name);
    }

    public void setItems(List<ContentDrawerListItem> items) {
        adapter.setItems(items);
    }
}
