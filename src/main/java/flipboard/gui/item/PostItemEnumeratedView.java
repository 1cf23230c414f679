package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import flipboard.gui.section.item.PostItemView;

/**
 * A post in an enumerated section (a ranked list): the post card with its rank above the title.
 */
public class PostItemEnumeratedView extends PostItemView {
    private final TextView numberView;

    public PostItemEnumeratedView(Context context) {
        this(context, null);
    }

    public PostItemEnumeratedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        numberView = new TextView(context);
        numberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        // Index 0 puts the rank before the card's other content.
        contentView.addView(numberView, 0);
    }

    /**
     * Shows the post's rank in the section.
     */
    public void setNumber(int number) {
        // Shown exactly as given, so the caller decides whether ranks start at 0 or 1.
        numberView.setText(String.valueOf(number));
    }
}
