/*
 * Builds TextView and Button views itself, in plain or FL form, when the layout inflater asks for
 * one of four exact tag names, and returns null for every other tag so the inflater creates that
 * view its usual way. Each view gets settings from the FLStaticTextView styleable: font, text
 * colour, padding, text size, gravity and text. A second attribute lookup then sets id, background
 * and an onClick handler found by reflection. When a parent is passed, layout params are generated
 * from the same attributes.
 */
package flipboard.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.lang.reflect.Method;

import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLTextView;
import flipboard.service.FlipboardManager;

/**
 * Adds font import support for {@code TextView} and its subclasses
 * and syntactical sugar for defining on click events using the
 * {@link android.R.attr#onClick} attribute
 * <p/>
 * Warning: You need to be careful about this technique when doing proguard
 * optimizations.
 */
public final class FlipboardViewFactory implements LayoutInflater.Factory2 {

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Passes a null parent, so views made through this overload never get layout params from
        // this factory.
        return onCreateView(null, name, context, attrs);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // view holds the created object, and either button or textView points at the same object.
        // Later setters pick the typed reference from that; when view is non-null, exactly one of
        // the two is non-null.
        View view = null;
        Button button = null;
        TextView textView = null;
        // Names must match exactly, so a tag written as android.widget.TextView falls through and
        // gets null.
        if (name.equals("flipboard.gui.FLTextView")) {
            view = textView = new FLTextView(context);
        } else if (name.equals("TextView")) {
            view = textView = new TextView(context);
        } else if (name.equals("flipboard.gui.FLButton")) {
            // FLButton takes the button branch, so the Button-typed setters below apply to it.
            view = button = new FLButton(context);
        } else if (name.equals("Button")) {
            view = button = new Button(context);
        }
        if (view != null) {
            // Only the first visibility attribute is read: 1 (invisible) and 2 (gone) apply.
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String attrName = attrs.getAttributeName(i);
                if (attrName.equals("visibility")) {
                    int visibility = attrs.getAttributeIntValue(i, 0);
                    if (visibility == 1) {
                        view.setVisibility(View.INVISIBLE);
                    } else if (visibility == 2) {
                        view.setVisibility(View.GONE);
                    }
                    break;
                }
            }
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                    R.styleable.FLStaticTextView,
                    R.style.FLStaticTextView,
                    R.style.FLStaticTextView);
            String fontNameOrPath = null;
            // Every side defaults to 0, and setPadding below always runs, so sides not given in
            // XML end up with zero padding.
            int topPadding = 0, leftPadding = 0, rightPadding = 0, bottomPadding = 0, size = 0;
            CharSequence text = null;
            int gravity = Gravity.LEFT;
            int numAttributes = a.length();
            // Attributes are applied in the order the array reports them, so a combination like
            // android:padding plus android:paddingTop gives a top value that depends on which
            // entry is processed last.
            for (int i = 0; i < numAttributes; i++) {
                int attr = a.getIndex(i);

                // indices into the FLStaticTextView styleable
                switch (attr) {
                    case R.styleable.FLStaticTextView_font:
                        fontNameOrPath = a.getString(attr);
                        break;
                    case R.styleable.FLStaticTextView_android_textColor:
                        // Colour is applied at once, unlike the other attributes, which are
                        // collected first and applied after the loop.
                        int color = a.getColor(attr, Color.TRANSPARENT);
                        if (button != null) {
                            button.setTextColor(color);
                        } else if (textView != null) {
                            textView.setTextColor(color);
                        }
                        break;
                    case R.styleable.FLStaticTextView_android_padding:
                        // Sets all four sides from one value; a side-specific entry handled later
                        // overwrites only its own side.
                        leftPadding = rightPadding = topPadding = bottomPadding = a.getDimensionPixelSize(attr, 0);
                        break;
                    case R.styleable.FLStaticTextView_android_paddingTop:
                        topPadding = a.getDimensionPixelSize(attr, 0);
                        break;
                    case R.styleable.FLStaticTextView_android_paddingBottom:
                        bottomPadding = a.getDimensionPixelSize(attr, 0);
                        break;
                    case R.styleable.FLStaticTextView_android_paddingRight:
                        rightPadding = a.getDimensionPixelSize(attr, 0);
                        break;
                    case R.styleable.FLStaticTextView_android_paddingLeft:
                        leftPadding = a.getDimensionPixelSize(attr, 0);
                        break;
                    case R.styleable.FLStaticTextView_android_textSize:
                        // The size is read in pixels and applied as pixels. A size of 0 keeps the
                        // default.
                        size = a.getDimensionPixelSize(attr, size);
                        break;
                    case R.styleable.FLStaticTextView_android_gravity:
                        // Without this attribute, gravity stays Gravity.LEFT, and setGravity below
                        // runs in every case, so the view's gravity is always overwritten.
                        gravity = a.getInt(attr, 0);
                        break;
                    case R.styleable.FLStaticTextView_android_text:
                        text = a.getText(attr);
                        break;
                }
            }
            view.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
            if (size > 0) {
                if (button != null) {
                    button.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                } else if (textView != null) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                }
            }
            if (button != null) {
                button.setGravity(gravity);
            } else if (textView != null) {
                textView.setGravity(gravity);
            }
            if (fontNameOrPath != null) {
                // The font string is resolved through FlipboardManager.getTypeface, and the
                // typeface applies only when a font attribute was present.
                Typeface typeface = FlipboardManager.instance.getTypeface(fontNameOrPath);
                if (button != null) {
                    button.setTypeface(typeface);
                } else if (textView != null) {
                    textView.setTypeface(typeface);
                }
            }
            if (text != null) {
                if (button != null) {
                    button.setText(text);
                } else if (textView != null) {
                    textView.setText(text);
                }
            }

            // id, background and onClick are not in the FLStaticTextView styleable, so they need
            // this separate lookup.
            int[] viewAttrs = {
                    android.R.attr.id,
                    android.R.attr.background,
                    android.R.attr.onClick
            };

            // Index 0 is id, 1 is background and 2 is onClick, matching the order of viewAttrs.
            a.recycle();
            a = context.obtainStyledAttributes(attrs, viewAttrs);
            context.getTheme().obtainStyledAttributes(viewAttrs).recycle();

            if (a.hasValue(0)) {
                // With no id given, setId is skipped and the view keeps whatever id it had.
                view.setId(a.getResourceId(0, 0));
            }

            if (a.hasValue(1)) {
                view.setBackgroundResource(a.getResourceId(1, 0));
            }

            if (parent != null) {
                // The parent is cast to ViewGroup, and its generateLayoutParams reads
                // layout_width, layout_height and similar attributes from the same set.
                view.setLayoutParams(((ViewGroup) parent).generateLayoutParams(attrs));
            }

            // getString returns null when the layout has no onClick, and then no listener is set.
            final String onClickName = a.getString(2);
            if (onClickName != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The method is looked up on each click, on the class of the view's
                            // context. getMethod finds only public methods that take exactly one
                            // View. Any lookup or call failure is logged, and the click otherwise
                            // does nothing.
                            Method method = view.getContext().getClass().getMethod(onClickName, View.class);
                            method.invoke(view.getContext(), view);
                        } catch (Exception e) {
                            Log.main.log("%-e", e);
                        }
                    }
                });
            }

            a.recycle();
        }
        // A null return for unhandled names hands creation back to the inflater.
        return view;
    }
}
