/*
 * Abstract frame layout that inflates a shared education layout into itself and binds its
 * background image, header icon, title, body and button through ButterKnife. Clicks on the
 * background and on the button both go to the subclass's onClick. Subclasses receive their content
 * through setData and fill the bound views in onDataSet.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;

/**
 * Base view for education modules.
 */
public abstract class GenericEducationView<E> extends FrameLayout implements View.OnClickListener {
    @Bind(R.id.edu_module_background) public FLImageView backgroundImageView;
    @Bind(R.id.edu_module_header_icon) public ImageView headerIconView;
    @Bind(R.id.edu_module_title) public FLTextView titleTextView;
    @Bind(R.id.edu_module_body) public FLTextView bodyTextView;
    @Bind(R.id.edu_module_button) public FLButton buttonView;

    public E data;

    /**
     * Final, so the hook can't be bypassed: the value is stored first, and onDataSet can read data
     * when it runs.
     */
    public final void setData(E data) {
        this.data = data;
        onDataSet();
    }

    public abstract void onDataSet();

    public GenericEducationView(Context context) {
        this(context, null);
    }

    public GenericEducationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GenericEducationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
        View view = inflate(getContext(), R.layout.generic_education_view, this);
        ButterKnife.bind(view);

        backgroundImageView.setOnClickListener(this);
        buttonView.setOnClickListener(this);
    }
}
