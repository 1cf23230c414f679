package flipboard.gui.section;

import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * A child of a section page that is measured and laid out like a view.
 */
public interface SectionChildView {

    int getMeasuredWidth();
    int getMeasuredHeight();
    void measure(int widthMeasureSpec, int heightMeasureSpec);
    void layout(int l, int t, int r, int b);
    /**
     * Takes the same visibility constants as View.
     */
    void setVisibility(int gone);
    int getVisibility();
    void setInverted(boolean inverted);
    void setId(int id);
    void bind(Section section, FeedItem item);
}
