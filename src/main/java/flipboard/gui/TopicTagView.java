/*
 * Styles a single-line, centred text as a rounded, outlined tag. Colours come from two flags,
 * inverted and selected, and both setInverted and setSelected call applyColors again. The outline
 * drawable is the view's background, so recolouring the drawable recolours the tag.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import flipboard.model.FeedSectionLink;

/**
 * A topic's name in an outlined tag. Inverted, for use over images, it is light on dark.
 */
public class TopicTagView extends FLTextView {
    private final GradientDrawable outline = new GradientDrawable();
    private boolean inverted;

    public TopicTagView(Context context) {
        super(context);
        // Each constructor must run init, because padding, the background and the first colours
        // are set only there.
        init();
    }

    public TopicTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopicTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        outline.setCornerRadius(2 * density);
        int padding = Math.round(6 * density);
        // At density 2 the padding is 12 px at the sides and 6 px at the top and bottom.
        setPadding(padding, padding / 2, padding, padding / 2);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setBackground(outline);
        applyColors();
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
        applyColors();
    }

    /**
     * Shows the title of the topic's section.
     */
    public void setTopic(FeedSectionLink topic) {
        setTopic(topic.title);
    }

    public void setTopic(String title) {
        setText(title);
    }

    /**
     * Filled when selected, outlined when not.
     */
    void applyColors() {
        int foreground = inverted ? Color.WHITE : Color.DKGRAY;
        int background = inverted ? Color.argb(96, 0, 0, 0) : Color.TRANSPARENT;
        // The stroke is one dp, rounded but at least 1 px: density 0.75 gives 1 px, and density
        // 1.5 rounds to 2 px.
        outline.setStroke(Math.max(1, Math.round(getResources().getDisplayMetrics().density)), foreground);
        // A selected tag is filled with the outline colour, and its text takes the contrasting
        // colour, black when inverted and white otherwise.
        if (isSelected()) {
            outline.setColor(foreground);
            setTextColor(inverted ? Color.BLACK : Color.WHITE);
        } else {
            outline.setColor(background);
            setTextColor(foreground);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // The view's selected state is set first, because applyColors reads it back through
        // isSelected.
        super.setSelected(selected);
        applyColors();
    }
}
