// Stand-in for MaterialEditText (com.rengwuxian.materialedittext.MaterialAutoCompleteTextView): the
// framework AutoCompleteTextView, without the material floating label.
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * A text field that offers completions from its adapter in a drop-down.
 */
public class MaterialAutoCompleteTextView extends AutoCompleteTextView {
    public MaterialAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
